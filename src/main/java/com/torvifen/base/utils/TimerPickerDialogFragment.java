/*
 * Shows a time picker dialog in 24-hour mode, seeded with an hour, a minute and a title string
 * resource id. newInstance stores the three values in the fragment arguments, and onCreate copies
 * them into fields. onCreateDialog then builds the TimePickerDialog from those fields and from the
 * listener given to setListener.
 */
package com.torvifen.base.utils;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.util.Objects;

public class TimerPickerDialogFragment extends DialogFragment {

    private static final String ARGUMENT_HOUR = "ARGUMENT_HOUR";
    private static final String ARGUMENT_MINUTE = "ARGUMENT_MINUTE";
    private static final String ARGUMENT_TITLE = "ARGUMENT_TITLE";

    private int hour;
    private int minute;
    /**
     * String resource id that onCreateDialog passes to getString. It stays 0 when the fragment has
     * no arguments.
     */
    private int title;
    /**
     * Kept only in this field and not in the arguments. setListener must therefore be called
     * before onCreateDialog runs, or the chosen time is not delivered.
     */
    private TimePickerDialog.OnTimeSetListener listener;

    public static TimerPickerDialogFragment newInstance(int hour, int minute, int title) {
        TimerPickerDialogFragment timerPickerDialogFragment = new TimerPickerDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARGUMENT_HOUR, hour);
        args.putInt(ARGUMENT_MINUTE, minute);
        args.putInt(ARGUMENT_TITLE, title);
        timerPickerDialogFragment.setArguments(args);
        return timerPickerDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        retrieveArguments();
    }

    private void retrieveArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            hour = arguments.getInt(ARGUMENT_HOUR);
            minute = arguments.getInt(ARGUMENT_MINUTE);
            title = arguments.getInt(ARGUMENT_TITLE);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        TimePickerDialog dialog = new TimePickerDialog(requireContext(), listener, hour, minute,
                true) {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog instanceof TimePickerDialog) {
                    Objects.requireNonNull(((TimePickerDialog) dialog).getWindow()).getDecorView().clearFocus();
                }
                super.onClick(dialog, which);
            }
        };

        dialog.setTitle(getString(title));
        return dialog;
    }

    public void setListener(TimePickerDialog.OnTimeSetListener listener) {
        this.listener = listener;
    }
}
