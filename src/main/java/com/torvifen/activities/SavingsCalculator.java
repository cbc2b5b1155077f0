/*
 * Edits and stores the savings-calculator inputs: power source, currency, price per unit and
 * efficiency, all kept through SharedPreferencesHelper. The two spinners write their position to
 * preferences as soon as an item is selected, while the two text fields are written only when Save
 * is pressed. Choosing the power source also switches the price unit label and shows or hides the
 * efficiency row. Cancel and back close the screen without writing the text fields, but any
 * spinner change already made stays stored.
 */
package com.torvifen.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.DialogHelper;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.pump.db.CurrencyDatabases;

import de.lorentz.pumpscanner.R;

import java.util.ArrayList;

public class SavingsCalculator extends AppCompatActivity {

    private static final String TAG = "SavingsCalculator";

    private SharedPreferencesHelper sharedPreferencesHelper;
    private TextView priceUnit;
    private LinearLayout efficiency_title;
    private LinearLayout efficiency_value_line;
    private EditText priceValue;
    private EditText efficiencyValue;

    /**
     * Blank fields are reset to the same defaults that onCreate reads, "1.2" and "30", so a value
     * is always written. Values are stored as raw text and are not parsed or range-checked here.
     */
    private View.OnClickListener SaveClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (priceValue.getText().toString().equals(""))
                priceValue.setText("1.2");
            if (efficiencyValue.getText().toString().equals(""))
                efficiencyValue.setText("30");

            sharedPreferencesHelper.putString("price_per_unit", priceValue.getText().toString());
            sharedPreferencesHelper.putString("efficiency", efficiencyValue.getText().toString());
            // Clears this flag on every save, so it stays false until some other code sets it
            // again.
            sharedPreferencesHelper.putBoolean("open_savings_calculator", false);
            finish();
        }
    };

    /**
     * Closes the screen without writing the price or efficiency text.
     */
    private View.OnClickListener CancelOnClickListener = view -> finish();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.saving_calculator);

        sharedPreferencesHelper = SharedPreferencesHelper.getInstance(getApplicationContext());

        TextView title_add_tv = findViewById(R.id.title_add_tv);
        title_add_tv.setText("3.65");

        //Power Source

        Spinner power_source_spinner = findViewById(R.id.power_source_value);
        ArrayAdapter<String> power_source_dataAdapter = getPowerSource();
        power_source_spinner.setAdapter(power_source_dataAdapter);
        power_source_spinner.setOnItemSelectedListener(new PowerSourceOnItemSelectedListener());
        // The stored index, or 0 when none is stored, picks the row. The listener then runs and
        // writes that value back. It uses priceUnit and the efficiency rows, which are looked up
        // further down in onCreate.
        power_source_spinner.setSelection(sharedPreferencesHelper.getInt("power_source", 0));

        //Currency Source

        Spinner currency_spinner = findViewById(R.id.currency_value);
        ArrayAdapter<String> currency_dataAdapter = getCurrencySource();
        currency_spinner.setAdapter(currency_dataAdapter);
        currency_spinner.setOnItemSelectedListener(new CurrencyOnItemSelectedListener());
        // The stored position indexes the list built in getCurrencySource, so it only matches
        // while that list keeps its order.
        currency_spinner.setSelection(sharedPreferencesHelper.getInt("currency", 234));

        priceValue = findViewById(R.id.price_value);
        priceValue.setText(sharedPreferencesHelper.getString("price_per_unit", "1.2"));
        priceUnit = findViewById(R.id.price_unit);

        efficiency_title = findViewById(R.id.efficiency_title);
        efficiency_value_line = findViewById(R.id.efficiency_value_line);
        efficiencyValue = findViewById(R.id.efficiency_value);
        efficiencyValue.setText(sharedPreferencesHelper.getString("efficiency", "30"));

        TextView savingTitle = findViewById(R.id.saving_title);
        // Moves the first focus to the title rather than to either text field.
        savingTitle.requestFocus();

        Button saveButton = findViewById(R.id.save_button);
        saveButton.setOnClickListener(SaveClickListener);
        BaseUtils.enableButton(this, saveButton);

        Button cancel = findViewById(R.id.cancel_button);
        cancel.setOnClickListener(CancelOnClickListener);
        BaseUtils.enableButton(this, cancel);
    }

    /**
     * Builds a two-row list. Row 0 and row 1 are the only positions
     * PowerSourceOnItemSelectedListener tells apart.
     */
    private ArrayAdapter<String> getPowerSource() {

        ArrayList<String> list = new ArrayList<>();

        list.add(getString(R.string.settings_hint57));
        list.add(getString(R.string.settings_hint58));

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        return dataAdapter;
    }

    /**
     * Each row joins a name and a unit that share the same index, for example "Euro" and "EUR"
     * become "Euro EUR". The unit list must be at least as long as the name list, or get(i)
     * throws.
     */
    private ArrayAdapter<String> getCurrencySource() {

        CurrencyDatabases currencyDatabases = CurrencyDatabases.getInstance();

        ArrayList<String> currencyName = currencyDatabases.getCurrencyName();
        ArrayList<String> currencyUnit = currencyDatabases.getCurrencyUnit();

        ArrayList<String> list = new ArrayList<>();

        // The size of the name list bounds the loop, so extra units are ignored.
        for (int i = 0; i < currencyName.size(); i++)
            list.add(currencyName.get(i) + " " + currencyUnit.get(i));

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        return dataAdapter;
    }

    @Override
    public void onBackPressed() {
        // Behaves like Cancel and leaves the text fields unsaved.
        finish();
    }

    /**
     * Takes a View so it can serve as a click handler, and opens a help dialog built from two
     * string resources.
     */
    public void OnCostHelpClick(View view) {

        DialogHelper.showDialog(this,
                getString(R.string.settings_hint59),
                getString(R.string.settings_hint60),
                false, true, null);

    }

    public void OnEfficiencyHelpClick(View view) {

        DialogHelper.showDialog(this,
                getString(R.string.settings_hint61),
                getString(R.string.settings_hint62),
                false, true, null);

    }

    public class PowerSourceOnItemSelectedListener implements android.widget.AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            // Row 0 prices per volume and uses efficiency. The volume unit follows the
            // settingsUseUsUnits preference, which is read on each selection.
            if (position == 0) {

                if (sharedPreferencesHelper.getBoolean("settingsUseUsUnits", false))
                    priceUnit.setText("/USG");
                else
                    priceUnit.setText("/liter");

                efficiency_title.setVisibility(View.VISIBLE);
                efficiency_value_line.setVisibility(View.VISIBLE);

                sharedPreferencesHelper.putInt("power_source", 0);

            } else {

                // Every position other than 0 is stored as 1, prices per kWh and hides the
                // efficiency title and input.
                priceUnit.setText("/kWh");

                efficiency_title.setVisibility(View.GONE);
                efficiency_value_line.setVisibility(View.GONE);

                sharedPreferencesHelper.putInt("power_source", 1);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    public class CurrencyOnItemSelectedListener implements android.widget.AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            // Stores the raw adapter position, not a currency code, so onCreate can restore the
            // selection directly.
            sharedPreferencesHelper.putInt("currency", position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }
}
