/*
 * Shows a date picker preset to the installation date taken from a server response. newInstance
 * packs year, month, day and the response JSON string into the fragment arguments, onCreate
 * unpacks them, and onCreateDialog builds the DatePickerDialog. The arguments survive fragment
 * recreation, but the listener field does not, so setListener must be called before the dialog is
 * created.
 */
package com.torvifen.base.utils;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.json.JSONObject;

public class DatePickerDialogFragment extends DialogFragment {
    private static final String ARGUMENT_YEAR = "ARGUMENT_YEAR";
    private static final String ARGUMENT_MONTH = "ARGUMENT_MONTH";
    private static final String ARGUMENT_DAY = "ARGUMENT_DAY";
    private static final String ARGUMENT_SYSTEM_JSON_OBJECT = "ARGUMENT_SYSTEM_JSON_OBJECT";

    /**
     * Passed straight to the DatePickerDialog; it stays null until setListener is called.
     */
    private DatePickerDialog.OnDateSetListener listener;
    private int year;
    private int month;
    private int day;
    private JSONObject response;

    public static DatePickerDialogFragment newInstance(int year, int month, int day, String response) {
        DatePickerDialogFragment fragment = new DatePickerDialogFragment();

        Bundle args = new Bundle();
        args.putInt(DatePickerDialogFragment.ARGUMENT_YEAR, year);
        args.putInt(DatePickerDialogFragment.ARGUMENT_MONTH, month);
        args.putInt(DatePickerDialogFragment.ARGUMENT_DAY, day);
        args.putString(DatePickerDialogFragment.ARGUMENT_SYSTEM_JSON_OBJECT, response);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        retrieveArguments();
    }

    private void retrieveArguments() {
        Bundle args = getArguments();
        if (args != null) {
            year = args.getInt(DatePickerDialogFragment.ARGUMENT_YEAR);
            month = args.getInt(DatePickerDialogFragment.ARGUMENT_MONTH);
            day = args.getInt(DatePickerDialogFragment.ARGUMENT_DAY);

            String systemJsonObject = args.getString(DatePickerDialogFragment.ARGUMENT_SYSTEM_JSON_OBJECT);
            // Gson returns null for a null string, leaving response null; onCreateDialog then
            // falls back to today's date.
            response = new Gson().fromJson(systemJsonObject, JSONObject.class);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Every path below calls updateDate, so the year, month and day from the arguments are
        // replaced by the response date or, when that is absent or unreadable, by today.
        DatePickerDialog dialog = new DatePickerDialog(requireContext(), listener, year, month, day);
        GregorianCalendar calendar = new GregorianCalendar();
        try {
            final String systemDateOfInstallationServerResponse = response.getString("systemDateOfInstallation");
            try {
                // The value is split on "-" into year, month and day. One is subtracted from the
                // month because the dialog counts months from 0, so a month part of 07 becomes
                // index 6.
                dialog.updateDate(
                        Integer.parseInt(systemDateOfInstallationServerResponse.split("-")[0]),
                        Integer.parseInt(systemDateOfInstallationServerResponse.split("-")[1]) - 1,
                        Integer.parseInt(systemDateOfInstallationServerResponse.split("-")[2])
                );
            } catch (Exception e) {
                dialog.updateDate(
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)
                );
            }
        } catch (Exception e) {
            // Reached when response is null or has no "systemDateOfInstallation" string.
            dialog.updateDate(
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)
            );
        }
        return dialog;
    }

    public void setListener(DatePickerDialog.OnDateSetListener listener) {
        this.listener = listener;
    }

}
