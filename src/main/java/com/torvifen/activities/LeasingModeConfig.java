/*
 * Screen for entering a twelve-character leasing code, grouping it as it is typed into the form
 * xxxx-xxxx-xxxx, and sending it through ProtocolOutputStreamV2, encrypted together with the key
 * id from DeviceSettings. Typing flows from the lower-casing InputFilter to the TextWatcher, which
 * validates the stripped text, re-pads it and enables send only at the full padded length of
 * fourteen. Sending goes through a confirmation dialog. The answer arrives as a "leasingCode"
 * broadcast whose result and content bytes drive the message text, the button states and the
 * stored leasing mode value. Other broadcasts update the days-left display or close the screen
 * when the device goes offline.
 */
package com.torvifen.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.DialogHelper;
import com.torvifen.base.utils.LeasingCodeResultCreator;
import com.torvifen.base.utils.LeasingInputValidator;
import com.torvifen.base.utils.Output;
import com.torvifen.base.utils.SecurityUtils;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.v2protocol.ProtocolOutputStreamV2;

import de.lorentz.pumpscanner.R;

public class LeasingModeConfig extends AppCompatActivity {

    private static final String TAG = LeasingModeConfig.class.getSimpleName();
    /**
     * Value of the result byte in a "leasingCode" broadcast that changeLeasingModeState treats as
     * accepted; the three content values below select deactivation, activation with stop at 0, or
     * plain activation.
     */
    private static final int CODE_RESULT_ACCEPTED = 1;
    private static final int CODE_CONTENT_APM_DEACTIVATED = 4;
    private static final int CODE_CONTENT_APM_ACTIVATED_STOP_AT_0 = 6;
    private static final int CODE_CONTENT_APM_ACTIVATED = 7;
    /**
     * A full code with delimiters: 12 characters plus two '-' gives 14; both the send button and
     * the input cap use it.
     */
    private static final int VALID_CODE_LENGTH_PADDED = 14;
    private static final String CODE_DELIMITER = "-";

    private ProtocolOutputStreamV2 protocolOutputStreamV2;
    private EditText leasingCodeEt;
    private Button sendCodeButton;
    private Button cancelButton;
    private Button okButton;
    private DeviceSettings deviceSettings;
    private TextView leasingModeMessageTv;
    private ProgressBar leasingProgressBar;
    private Output output;
    private LinearLayout daysLeftLinearLayout;
    private TextView leasingInfoTextView;
    private TextView daysLeftTextView;
    private TextView daysLeftLabelTextView;
    /**
     * Starts as whether DeviceSettings holds a non-zero leasing mode, decides whether the
     * days-left row is shown, and is updated after an accepted code.
     */
    private boolean isLeasingModeActivated;
    /**
     * True when the last padded text ended in '-'; generatePaddedString reads it on the next
     * keystroke, splitting a five- or ten-character input only when the previous result did not
     * end in a delimiter.
     */
    private boolean wasLastBackCharacterDelimiter;
    /**
     * Length of the text last written back to the field; comparing against it tells
     * generatePaddedString whether the user is deleting. It is only updated for valid input.
     */
    private int previousInputLength = 0;

    /**
     * Refreshes the days-left value and label from the "leasingTimeLeftInSecond" extra, giving
     * both the same colour from Output.
     */
    private final BroadcastReceiver actualDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null != intent && null != intent.getExtras()) {
                // Bundle.getInt yields 0 when the extra is absent, so such a broadcast is shown as
                // zero seconds left.
                final int leasingTimeLeftSeconds = intent.getExtras().getInt("leasingTimeLeftInSecond");
                daysLeftTextView.setText(output.getDayLeftString(leasingTimeLeftSeconds));
                daysLeftLabelTextView.setText(output.getDayLeftTitleString(LeasingModeConfig.this, leasingTimeLeftSeconds));
                int textColor = output.getTextColorForLeasingTimeLeft(LeasingModeConfig.this, leasingTimeLeftSeconds);
                daysLeftTextView.setTextColor(textColor);
                daysLeftLabelTextView.setTextColor(textColor);
            } else {
                Log.w(TAG, "onReceive: intent or intent.getExtras() are null");
            }
        }
    };

    /**
     * Converts all entered characters to lower case
     */
    private final InputFilter inputFilter = (source, start, end, dest, dstart, dend) -> {
        // Returning null keeps the change as typed, which covers deletions where source is empty.
        if (TextUtils.isEmpty(source)) {
            return null;
        }
        return source.toString().toLowerCase();
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.leasing_mode_config);

        // The launching intent's extras and the Bluetooth service held by Dashboard go to
        // ProtocolOutputStreamV2, which sendLeasingCode later uses to transmit.
        Bundle bundle = getIntent().getExtras();
        Bluetooth bluetooth = Dashboard.getService();
        protocolOutputStreamV2 = new ProtocolOutputStreamV2(bluetooth, bundle);
        deviceSettings = DeviceSettings.getInstance();

        SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(getApplicationContext());
        // Output formats the days-left strings; its first flag comes from the US units setting,
        // which defaults to false.
        output = new Output(sharedPreferencesHelper.getBoolean("settingsUseUsUnits", false), false);
        leasingProgressBar = findViewById(R.id.leasing_pb);
        daysLeftLinearLayout = findViewById(R.id.daysLeftLl);
        leasingInfoTextView = findViewById(R.id.leasingInfoTv);
        daysLeftTextView = findViewById(R.id.leasing_time_left_tv);
        daysLeftLabelTextView = findViewById(R.id.leasing_time_left_label_tv);
        leasingModeMessageTv = findViewById(R.id.leasing_mode_message_tv);
        // Any non-zero stored leasing mode value counts as activated; changeLeasingModeState
        // writes 0, 1 or 2 to it.
        isLeasingModeActivated = 0 != deviceSettings.getLeasingModeValue();
        Log.i(TAG, "onCreate: isLeasingModeActivated " + isLeasingModeActivated);

        // The views looked up above must exist before these helpers use them, and the receivers
        // are registered last so their callbacks find every view in place.
        initInfoMessage();
        initButtons();
        initLeasingCodeEditText();
        initClearImageView();
        registerReceiver();
    }

    private void initInfoMessage() {
        daysLeftLinearLayout.setVisibility(isLeasingModeActivated ? View.VISIBLE : View.GONE);
        leasingInfoTextView.setText(getString(R.string.leasing_please_enter_a_sac));
    }

    private void initButtons() {
        sendCodeButton = findViewById(R.id.leasing_send_code_btn);
        sendCodeButton.setOnClickListener(sendCodeOnClickListener);
        // Send stays disabled until the watcher sees a full padded code; OK is enabled only by
        // setUiToSuccess, and cancel starts enabled.
        BaseUtils.disableButton(this, sendCodeButton);

        cancelButton = findViewById(R.id.leasing_cancel_button);
        // Cancel and OK share one listener that just finishes the activity.
        cancelButton.setOnClickListener(backOnClickListener);
        BaseUtils.enableButton(this, cancelButton);

        okButton = findViewById(R.id.ok_button);
        okButton.setOnClickListener(backOnClickListener);
        BaseUtils.disableButton(this, okButton);
    }

    private void registerReceiver() {
        final IntentFilter onlineFilter = new IntentFilter();
        onlineFilter.addAction("onlineStatus");
        // All three receivers are registered not exported, so broadcasts from other apps do not
        // reach them; onDestroy unregisters them.
        ContextCompat.registerReceiver(this, connectStateReceiver, onlineFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        final IntentFilter leasingCodeFilter = new IntentFilter();
        leasingCodeFilter.addAction("leasingCode");
        ContextCompat.registerReceiver(this, leasingCodeResultReceiver, leasingCodeFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        final IntentFilter actualDataFilter = new IntentFilter();
        actualDataFilter.addAction("actualData");
        ContextCompat.registerReceiver(this, actualDataReceiver, actualDataFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private void initClearImageView() {
        final ImageView leasingClearImageView = findViewById(R.id.leasing_clear_iv);
        leasingClearImageView.setOnClickListener(v -> {
            // Clearing runs the watcher, but empty text skips its validation, so the error is
            // cleared here directly.
            leasingCodeEt.setText("");
            leasingCodeEt.setError(null);
            leasingModeMessageTv.setText("");
        });
    }

    private void initLeasingCodeEditText() {
        leasingCodeEt = findViewById(R.id.leasingCodeEt);
        // Focus is requested before the focus listener is attached, so this first focus does not
        // run resetButtonStates.
        leasingCodeEt.requestFocus();
        leasingCodeEt.setFilters(new InputFilter[]{inputFilter});
        addOnFocusChangedListener();
        addTextChangedListener();
    }

    private void addTextChangedListener() {
        leasingCodeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // DO NOTHING
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // DO NOTHING
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit first returns to the unconfirmed state: OK off, cancel on.
                BaseUtils.disableButton(LeasingModeConfig.this, okButton);
                BaseUtils.enableButton(LeasingModeConfig.this, cancelButton);
                // Empty text skips validation and padding entirely and leaves the send button as
                // it was.
                if (s.length() > 0) {

                    // The watcher is detached while the text is rewritten, since setText inside
                    // handleAfterTextChanged would otherwise call afterTextChanged again and
                    // recurse.
                    leasingCodeEt.removeTextChangedListener(this);

                    handleAfterTextChanged(s);

                    leasingCodeEt.addTextChangedListener(this);
                }
            }
        });
    }

    private void handleAfterTextChanged(Editable s) {
        // Lower-cases and caps the text at 14 characters, writing the cut text back to the field
        // when it was longer.
        String processedInput = getProcessedInputString(s.toString());

        leasingCodeEt.setTextColor(Color.BLACK);

        // Check if input is valid
        if (!LeasingInputValidator.getInstance().checkIsInputValid(getTrimmedString(processedInput))) {
            leasingCodeEt.setTextColor(Color.RED);
            BaseUtils.disableButton(LeasingModeConfig.this, sendCodeButton);
            leasingCodeEt.setError(getString(R.string.leasing_invalid_code_input));

        } else {
            leasingCodeEt.setError(null);
            int currentInputLength = processedInput.length();
            // A shorter result than last time means a deletion; going from 'abcd-' (5) to 'abcd'
            // (4) counts as removal, so no dash is re-added and backspace can remove it.
            boolean isRemovingCharacter = previousInputLength > currentInputLength;

            String inputTextForValidLength = generatePaddedString(processedInput, isRemovingCharacter);

            enableButtonWithValidLength(inputTextForValidLength);

            // Writing the padded text back and moving the cursor to its end means editing always
            // continues at the end of the code.
            leasingCodeEt.setText(inputTextForValidLength);
            int currentLength = leasingCodeEt.getText().length();
            leasingCodeEt.setSelection(currentLength);

            // Stored after the rewrite, so the next comparison uses the padded length including
            // delimiters.
            previousInputLength = currentLength;
        }
    }

    /**
     * Method that creates a padded representation of an activation code
     *
     * @param s                 - the non padded String (raw input)
     * @param isRemovingCharcter = true when characters are deleted, false when adding characters
     * @return - the padded String to be displayed
     */
    private String generatePaddedString(final String s, final boolean isRemovingCharcter) {
        String inputTextForValidLength = s;

        // Characters are being added
        if (!isRemovingCharcter) {

            // Insert the delimiter after each group of four characters
            if (4 == s.length()) {
                // Typing the fourth character appends a dash at once: 'abcd' becomes 'abcd-'.
                inputTextForValidLength += CODE_DELIMITER;

            } else if (5 == s.length() && !wasLastBackCharacterDelimiter) {
                // After the dash was deleted, typing a fifth character gives 'abcde', which is
                // split into 'abcd-e'.
                String firstPartString = s.substring(0, 4);
                String afterDelimiterString = s.substring(4, 5);
                inputTextForValidLength = firstPartString + CODE_DELIMITER + afterDelimiterString;

            } else if (9 == s.length()) {
                // Same at the second group: 'abcd-efgh' (nine characters) gains a trailing dash.
                inputTextForValidLength += CODE_DELIMITER;

            } else if (10 == s.length() && !wasLastBackCharacterDelimiter) {
                // Ten characters without the second dash, e.g. 'abcd-efghi', become 'abcd-efgh-i'.
                String firstPartString = s.substring(0, 9);
                String afterDelimiterString = s.substring(9, 10);
                inputTextForValidLength = firstPartString + CODE_DELIMITER + afterDelimiterString;

            } else if (12 == s.length() && !s.contains(CODE_DELIMITER)) {
                // Twelve characters without any dash, e.g. a pasted 'abcdefghijkl', are regrouped
                // into 'abcd-efgh-ijkl'.
                inputTextForValidLength = getPaddedFullString(s);

            } else if (VALID_CODE_LENGTH_PADDED == s.length() && s.contains(" ")) {
                // Fourteen characters containing spaces are stripped of spaces and dashes and
                // regrouped; if fewer than twelve remain, getPaddedFullString returns the stripped
                // text.
                inputTextForValidLength = getPaddedFullString(getTrimmedString(s));
            }

        } else {
            // Check if a delete action is performed

            // If the input is the full 12 character code without delimiters
            if (12 == s.length() && !s.contains(CODE_DELIMITER)) {
                // Deletions never add delimiters; only a dash-free twelve-character text or a
                // fourteen-character text with spaces is regrouped.
                inputTextForValidLength = getPaddedFullString(s);

            } else if (VALID_CODE_LENGTH_PADDED == s.length() && s.contains(" ")) {
                inputTextForValidLength = getPaddedFullString(getTrimmedString(s));
            }
        }

        // If the string at the last position is a delimiter the status is set accordingly
        wasLastBackCharacterDelimiter = CODE_DELIMITER.equals(inputTextForValidLength.substring(inputTextForValidLength.length() - 1));

        return inputTextForValidLength;
    }

    /**
     * Resets the buttons and the message when the edit field gains focus
     */
    private void addOnFocusChangedListener() {
        leasingCodeEt.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                resetButtonStates();
                leasingModeMessageTv.setText("");
            }
        });
    }

    /**
     * @param s = String passed
     * @return - the first 12 characters split into groups of four separated by '-'
     */
    private String getPaddedFullString(final String s) {

        String inputTextForValidLength = s;

        try {
            // Text shorter than 12 characters makes substring throw; the exception is logged and
            // the input returned unchanged. Characters past the twelfth are dropped.
            inputTextForValidLength = inputTextForValidLength.substring(0, 4) + CODE_DELIMITER + inputTextForValidLength.substring(4, 8)
                    + CODE_DELIMITER + inputTextForValidLength.substring(8, 12);

        } catch (Exception e) {
            Log.e(TAG, "getPaddedFullString:", e);
        }

        return inputTextForValidLength;
    }

    private void enableButtonWithValidLength(String currentInputText) {
        // Only the exact padded length enables send: 'abcd-efgh-ijkl' (14) does, 'abcd-efgh-ijk'
        // (13) does not.
        if (VALID_CODE_LENGTH_PADDED == currentInputText.length()) {
            BaseUtils.enableButton(LeasingModeConfig.this, sendCodeButton);
        } else {
            BaseUtils.disableButton(LeasingModeConfig.this, sendCodeButton);
        }
    }

    /**
     * @param inputText
     * @return the lower case input, cut to the padded code length
     */
    private String getProcessedInputString(String inputText) {
        String inputTextForValidLength = inputText.toLowerCase();

        // Longer input, e.g. a 15-character paste, keeps its first 14 characters, and the field is
        // set to that cut text straight away.
        if (inputTextForValidLength.length() > VALID_CODE_LENGTH_PADDED) {
            inputTextForValidLength = inputTextForValidLength.substring(0, 14);
            leasingCodeEt.setText(inputTextForValidLength);
        }

        return inputTextForValidLength;
    }

    /**
     * Show the send code message dialog
     */
    private void showSendLeasingCodeDialog() {
        final AlertDialog.Builder dialogSendLeasingCode = new AlertDialog.Builder(this);
        dialogSendLeasingCode.setTitle(getString(R.string.leasing_dialog_title));
        // Not cancelable, so the user must pick send or cancel; only send transmits and shows the
        // progress bar, which leasingCodeResultReceiver hides again.
        dialogSendLeasingCode.setCancelable(false);
        dialogSendLeasingCode.setPositiveButton(R.string.button_send,
                (dialog, id) -> {
                    sendLeasingCode();
                    leasingProgressBar.setVisibility(View.VISIBLE);
                });
        dialogSendLeasingCode.setNegativeButton(R.string.button_cancel,
                (dialog, id) -> {
                    // DO NOTHING
                });

        dialogSendLeasingCode.setMessage(getString(R.string.leasing_dialog_message));
        DialogHelper.showDialogWithCheck(this, dialogSendLeasingCode.create());
    }

    /**
     * Builds, encrypts and sends the leasing code message
     */
    private void sendLeasingCode() {

        try {
            // Bytes 0 to 3 hold the key id and bytes 4 onward the stripped code; a 12-character
            // ASCII code ends at byte 15.
            byte[] leasingCodeMessage = new byte[20];

            // add the keyId to the message
            leasingCodeMessage[0] = deviceSettings.getkeyId()[0];
            leasingCodeMessage[1] = deviceSettings.getkeyId()[1];
            leasingCodeMessage[2] = deviceSettings.getkeyId()[2];
            leasingCodeMessage[3] = deviceSettings.getkeyId()[3];

            String rawLeasingCode = leasingCodeEt.getText().toString();
            // Spaces and dashes are removed, so 'abcd-efgh-ijkl' is sent as 'abcdefghijkl'.
            rawLeasingCode = getTrimmedString(rawLeasingCode);

            Log.i(TAG, "sendLeasingCode >> length " + rawLeasingCode.length());

            // copy the leasing code into the message byte array
            for (int i = 0; i < rawLeasingCode.getBytes().length; i++) {
                // A code longer than 16 bytes would index past the array; the exception is caught
                // below and nothing is sent.
                leasingCodeMessage[4 + i] = rawLeasingCode.getBytes()[i];
            }

            // encrypt the whole message
            byte[] encryptedLeasingCode = SecurityUtils.messageAESEncryption(leasingCodeMessage);
            if (null != encryptedLeasingCode) {
                // Sent only when encryption produced a result; the CRC16 is appended after
                // encryption, so it covers the encrypted bytes.
                protocolOutputStreamV2.sendLongMessageBluetooth(
                        105,
                        SecurityUtils.appendCRC16(encryptedLeasingCode));

                // Move the focus away from the edit field
                okButton.requestFocus();

            } else {
                Log.w(TAG, "sendLeasingCode: encryptedLeasingCode is null");
            }

        } catch (Exception e) {
            Log.e(TAG, "sendLeasingCode: " + e.getMessage(), e);
        }
    }

    /**
     * Method that returns the input string with whitespaces and CODE_DELIMITER "-" removed, in lower case
     *
     * @param s - Initial contents as a string
     * @return Trimmed String
     */
    private String getTrimmedString(String s) {
        // \s covers spaces, tabs and line breaks; e.g. ' ABcd-efgh ' becomes 'abcdefgh'.
        return s.replaceAll("\\s", "").replace(CODE_DELIMITER, "").toLowerCase();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregisters the three receivers registered in onCreate; all are final fields assigned at
        // construction.
        if (null != connectStateReceiver) {
            unregisterReceiver(connectStateReceiver);
        }

        if (null != leasingCodeResultReceiver) {
            unregisterReceiver(leasingCodeResultReceiver);
        }

        if (null != actualDataReceiver) {
            unregisterReceiver(actualDataReceiver);
        }
    }

    private final View.OnClickListener sendCodeOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Hides the soft keyboard, then only asks for confirmation; nothing is sent from here
            // directly.
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (null != inputMethodManager) {
                inputMethodManager.hideSoftInputFromWindow(leasingCodeEt.getWindowToken(), 0);
            }
            showSendLeasingCodeDialog();
        }
    };

    private final View.OnClickListener backOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * Closes the screen when the device goes offline
     */
    private final BroadcastReceiver connectStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing intent or extras counts as offline; getBoolean gives false for an absent
            // extra, which also closes the screen.
            if (null != intent && null != intent.getExtras()) {
                final boolean connectStatus = intent.getExtras().getBoolean("onlineStatus");
                if (!connectStatus) {
                    finish();
                }
            } else {
                Log.w(TAG, "onReceive: intent or extras are null");
                finish();
            }
        }
    };

    private final BroadcastReceiver leasingCodeResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The progress bar is hidden on every result broadcast, even one without extras.
            leasingProgressBar.setVisibility(View.GONE);
            if (null != intent && null != intent.getExtras()) {
                final int leasingCodeResultByte = intent.getExtras().getInt("leasingCodeResultByte");
                // Missing extras read as 0 from getInt.
                final int leasingContentOfCodeByte = intent.getExtras().getInt("leasingContentofCodeByte");

                // UI feedback is applied first, then the stored mode; both read the same two
                // bytes.
                handleResponseForUi(leasingCodeResultByte, leasingContentOfCodeByte);
                changeLeasingModeState(leasingCodeResultByte, leasingContentOfCodeByte);

            } else {
                Log.w(TAG, "onReceive: intent or extras are null");
            }
        }
    };

    private void handleResponseForUi(int leasingCodeResultByte, int leasingContentOfCodeByte) {
        // The raw bytes are appended to the message, e.g. result 1 with content 7 gives ' (1-7)'.
        String resultCodeString = " (" + leasingCodeResultByte + "-" + leasingContentOfCodeByte + ")";
        LeasingCodeResultCreator.CodeResponse codeResponse = LeasingCodeResultCreator.getInstance().getCodeResponse(this, leasingCodeResultByte, leasingContentOfCodeByte);

        String message = codeResponse.getMessage() + resultCodeString;
        leasingModeMessageTv.setText(message);

        // Success or failure comes from LeasingCodeResultCreator, not from the constants in this
        // class.
        if (codeResponse.isSuccess()) {
            setUiToSuccess();
        } else {
            setUiToError();
        }
    }

    private void setUiToError() {
        leasingModeMessageTv.setTextColor(ContextCompat.getColor(this, R.color.lorentz_red));
        // With send disabled again, the code must be edited back to full length before a retry.
        resetButtonStates();
    }

    private void setUiToSuccess() {
        leasingModeMessageTv.setTextColor(ContextCompat.getColor(this, R.color.black));
        // The field is cleared before the buttons are set, because the watcher run by setText
        // disables OK and enables cancel and would otherwise undo them.
        leasingCodeEt.setText("");
        BaseUtils.enableButton(this, okButton);
        BaseUtils.disableButton(this, cancelButton);
    }

    private void resetButtonStates() {
        BaseUtils.enableButton(LeasingModeConfig.this, cancelButton);
        BaseUtils.disableButton(LeasingModeConfig.this, okButton);
        BaseUtils.disableButton(LeasingModeConfig.this, sendCodeButton);
    }

    private void changeLeasingModeState(int leasingCodeResultByte, int leasingContentOfCodeByte) {
        // Only an accepted result changes state: content 6 or 7 activates, content 4 deactivates,
        // and any other pair leaves the mode and the days-left row unchanged.
        if (CODE_RESULT_ACCEPTED == leasingCodeResultByte
                && (CODE_CONTENT_APM_ACTIVATED_STOP_AT_0 == leasingContentOfCodeByte
                || CODE_CONTENT_APM_ACTIVATED == leasingContentOfCodeByte)) {

            isLeasingModeActivated = true;
            daysLeftLinearLayout.setVisibility(View.VISIBLE);
            leasingInfoTextView.setText(getString(R.string.leasing_please_enter_a_sac));
            // leasing mode value: 1 = stop at 0, 2 = activated
            if (CODE_CONTENT_APM_ACTIVATED_STOP_AT_0 == leasingContentOfCodeByte) {
                deviceSettings.setLeasingModeValue(1);
            } else {
                deviceSettings.setLeasingModeValue(2);
            }

        } else if (CODE_RESULT_ACCEPTED == leasingCodeResultByte && CODE_CONTENT_APM_DEACTIVATED == leasingContentOfCodeByte) {
            deviceSettings.setLeasingModeValue(0);
            isLeasingModeActivated = false;
            daysLeftLinearLayout.setVisibility(View.GONE);
            leasingInfoTextView.setText(getString(R.string.leasing_please_enter_a_sac));
        }
    }
}
