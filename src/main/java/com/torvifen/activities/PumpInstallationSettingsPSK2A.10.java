package com.torvifen.activities;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import androidx.appcompat.app.AppCompatActivity;
import com.torvifen.pump.messages.DeviceSettings;

public class PumpInstallationSettingsPSK2A extends AppCompatActivity {

    private DeviceSettings deviceSettings;
    /**
     * Stays false until the first controller selection arrives and never resets here.
     */
    private boolean controllerActive=false;
    private CheckBox sunswitchCheckbox;
    private LinearLayout IrrLimitLabelLine1;
    private LinearLayout ActualIrr1valueLl;
    private LinearLayout IrrLimitLabelLine2;
    private LinearLayout IrrLimitValueLine1;

    /*
     * Toggles the irradiation limit rows according to the sun switch and reloads the
     * pump list on every controller selection except the first one.
     */
    public class ControllerOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            // Visibility is refreshed on every selection, including the first one that skips the
            // reload.
            if(sunswitchCheckbox.isChecked())
            {
                IrrLimitLabelLine1.setVisibility(View.VISIBLE);
                ActualIrr1valueLl.setVisibility(View.VISIBLE);
                IrrLimitLabelLine2.setVisibility(View.VISIBLE);
                IrrLimitValueLine1.setVisibility(View.VISIBLE);
            }
            else
            {
                // GONE also frees the rows' layout space.
                IrrLimitLabelLine1.setVisibility(View.GONE);
                ActualIrr1valueLl.setVisibility(View.GONE);
                IrrLimitLabelLine2.setVisibility(View.GONE);
                IrrLimitValueLine1.setVisibility(View.GONE);
            }
            // The first selection callback only arms the flag, so the pump list is reloaded from
            // the second selection onward; clearing the flag would skip the next reload again.
            if(controllerActive) {
                loadPumps(deviceSettings.getPumpNo(), true);
            }
            else
                controllerActive=true;
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {}
    }
}
