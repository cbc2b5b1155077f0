package com.torvifen.activities;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.db.PumpDatabases;
import com.torvifen.pump.messages.DeviceSettings;

import de.lorentz.pumpscanner.R;

public class PumpInstallationSettingsPS2 extends AppCompatActivity {

    private PumpDatabase pumpDatabase;
    private DeviceSettings deviceSettings;

    private Spinner controllerSpinner;
    private Spinner pumpSpinner;
    private LinearLayout irrLimitLabelLine1Ll;
    private LinearLayout actIrr1ValueLl;
    private LinearLayout irrLimitLabelLine2Ll;
    private LinearLayout irrLimitValueLine1Ll;
    private LinearLayout tdhValueLine;
    private LinearLayout tdhTypeHintLine;
    private EditText tdhText;
    private TextView tdhTypeHintText;

    private boolean controllerActive = false;
    private boolean pumpActive = false;

    private CheckBox sunswitchCheckbox;

    public class PumpOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            String pumpName = pumpSpinner.getSelectedItem().toString();

            // Every pump name must contain a "-". The text before the first "-" is compared as the
            // family, so "HRE-03" is matched as "HRE". These families hide the manual TDH entry.
            if ((pumpName.substring(0, pumpName.indexOf("-")).equals("HR"))
                    || (pumpName.substring(0, pumpName.indexOf("-")).equals("AHR"))
                    || (pumpName.substring(0, pumpName.indexOf("-")).equals("AHRE"))
                    || (pumpName.substring(0, pumpName.indexOf("-")).equals("HRE"))
                    || (pumpName.substring(0, pumpName.indexOf("-")).equals("SHRE"))
                    || (pumpName.substring(0, pumpName.indexOf("-")).equals("BOOST"))) {
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_calculated));
            }
            else {
                tdhValueLine.setVisibility(View.VISIBLE);
                tdhTypeHintLine.setVisibility(View.GONE);
                tdhText.requestFocus();
            }

            // These checks run after the family check and override it. The pressure override runs
            // last, so its "measured" hint wins over "calculated" when both flags are set.
            if (deviceSettings.isFlowMeterFlag()) {
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_calculated));
            }

            if (deviceSettings.isPressureTDHOverrideFlag()) {
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_measured));
            }

            // The first selection event only sets the flag. The pump number and profile change
            // only on later selections.
            if(pumpActive) {
                // Falls back to pump number 1 when no controller and unit pair matches.
                int pumpNo = 1;
                String[] controllerStringArray = PumpDatabases.getPumpControllers().toArray(new String[PumpDatabases.getPumpControllers().size()]);
                String[] pumpUnitStringArray = PumpDatabases.getPumpUnits().toArray(new String[PumpDatabases.getPumpUnits().size()]);
                String[] pumpNumberStringArray = PumpDatabases.getPumpNumbers().toArray(new String[PumpDatabases.getPumpNumbers().size()]);

                // The three lists are read in parallel by index, and the loop is bounded by the
                // pump-number list. The controller and unit lists must therefore be at least that
                // long.
                for(int i=0; i<pumpNumberStringArray.length; i++){
                    if(controllerSpinner.getSelectedItem().toString().equals(controllerStringArray[i])
                            && pumpName.equals(pumpUnitStringArray[i])){
                        pumpNo = Integer.parseInt(pumpNumberStringArray[i]);
                        break;
                    }
                }

                // The pump number is stored before its profile is fetched and the lift is reloaded
                // from it.
                deviceSettings.setPumpNo(pumpNo);
                pumpDatabase = PumpDatabases.getProfile(pumpNo);
                loadLift(0); //set the Lift value for the selected pump
            }
            else{
                pumpActive = true;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    public class IntervalOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Spinner position n stores sample rate n + 1, so position 3 gives 4. Positions above
            // 6 leave the stored value unchanged.
            switch(position) {
                case 0:
                    deviceSettings.setSampleRateValue(1);
                    break;
                case 1:
                    deviceSettings.setSampleRateValue(2);
                    break;
                case 2:
                    deviceSettings.setSampleRateValue(3);
                    break;
                case 3:
                    deviceSettings.setSampleRateValue(4);
                    break;
                case 4:
                    deviceSettings.setSampleRateValue(5);
                    break;
                case 5:
                    deviceSettings.setSampleRateValue(6);
                    break;
                case 6:
                    deviceSettings.setSampleRateValue(7);
                    break;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    public class ControllerOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The four irrLimit and actIrr rows follow the sunswitch checkbox. They are refreshed
            // on every controller selection, including the first.
            if (sunswitchCheckbox.isChecked()) {
                irrLimitLabelLine1Ll.setVisibility(View.VISIBLE);
                actIrr1ValueLl.setVisibility(View.VISIBLE);
                irrLimitLabelLine2Ll.setVisibility(View.VISIBLE);
                irrLimitValueLine1Ll.setVisibility(View.VISIBLE);
            } else {
                irrLimitLabelLine1Ll.setVisibility(View.GONE);
                actIrr1ValueLl.setVisibility(View.GONE);
                irrLimitLabelLine2Ll.setVisibility(View.GONE);
                irrLimitValueLine1Ll.setVisibility(View.GONE);
            }

            // As with the pump spinner, the first event only sets the flag. Later events call
            // loadPumps with the currently stored pump number.
            if(controllerActive) {
                loadPumps(deviceSettings.getPumpNo(), true);
            }
            else{
                controllerActive = true;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }
}
