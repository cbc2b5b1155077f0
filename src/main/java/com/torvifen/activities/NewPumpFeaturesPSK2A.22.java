package com.torvifen.activities;

import android.app.TimePickerDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import androidx.appcompat.app.AppCompatActivity;
import com.torvifen.pump.messages.DeviceSettings;

/**
 * Pump feature screen that also acts as the callback for its time pickers.
 */
public class NewPumpFeaturesPSK2A extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener {

    /**
     * Detail rows toggled by the restart-condition spinners. They must be found before the
     * listeners run.
     */
    private LinearLayout min_restart_condition_flow_layout;
    private LinearLayout min_restart_condition_l1_layout;

    private LinearLayout min_restart_condition_l2_layout;
    private LinearLayout max_restart_condition_flow_layout;
    private LinearLayout max_restart_condition_l1_layout;
    private LinearLayout max_restart_condition_l2_layout;
    private LinearLayout max_restart_condition_l3_layout;

    /**
     * Must be assigned before any of these listeners is attached, because each callback writes to
     * it without a null check.
     */
    private DeviceSettings deviceSettings;

    /**
     * Inner, not static, so each listener reads the enclosing activity's layouts and settings. It
     * can only be created from an activity instance.
     */
    public class min_restart_l1OnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int spinnerPosition, long l) {

            // Writes the same min-restart setting as the l2 and flow listeners, so whichever of
            // the three spinners was changed last decides the stored value.
            deviceSettings.setConstantMinRestartSettings(spinnerPosition);

            // Position 0 is the only choice that shows this condition's detail row; every other
            // position hides it with GONE, so it takes no space.
            if (spinnerPosition == 0) {
                min_restart_condition_l1_layout.setVisibility(View.VISIBLE);
            } else {
                min_restart_condition_l1_layout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    }

    public class min_restart_l2OnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int spinnerPosition, long l) {

            deviceSettings.setConstantMinRestartSettings(spinnerPosition);

            if (spinnerPosition == 0) {
                min_restart_condition_l2_layout.setVisibility(View.VISIBLE);
            } else {
                min_restart_condition_l2_layout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    }

    public class min_restart_flowOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int spinnerPosition, long l) {

            deviceSettings.setConstantMinRestartSettings(spinnerPosition);

            if (spinnerPosition == 0) {
                min_restart_condition_flow_layout.setVisibility(View.VISIBLE);
            } else {
                min_restart_condition_flow_layout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    }

    public class max_restart_flowOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int spinnerPosition, long l) {


            // Writes the same max-restart setting as the l1, l2 and l3 listeners, so the last
            // spinner changed among the four wins.
            deviceSettings.setConstantMaxRestartSettings(spinnerPosition);

            if (spinnerPosition == 0) {
                max_restart_condition_flow_layout.setVisibility(View.VISIBLE);
            } else {
                max_restart_condition_flow_layout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    }

    public class max_restart_l1OnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int spinnerPosition, long l) {

            deviceSettings.setConstantMaxRestartSettings(spinnerPosition);

            if (spinnerPosition == 0) {
                max_restart_condition_l1_layout.setVisibility(View.VISIBLE);
            } else {
                max_restart_condition_l1_layout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    }

    public class max_restart_l2OnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int spinnerPosition, long l) {

            deviceSettings.setConstantMaxRestartSettings(spinnerPosition);

            if (spinnerPosition == 0) {
                max_restart_condition_l2_layout.setVisibility(View.VISIBLE);
            } else {
                max_restart_condition_l2_layout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    }

    public class max_restart_l3OnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int spinnerPosition, long l) {

            deviceSettings.setConstantMaxRestartSettings(spinnerPosition);

            if (spinnerPosition == 0) {
                max_restart_condition_l3_layout.setVisibility(View.VISIBLE);
            } else {
                max_restart_condition_l3_layout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    }
}
