/*
 * Reads a currency list from a raw resource once and exposes it as two parallel lists, names and
 * units, where the same index refers to the same currency. The private constructor creates fresh
 * lists and fills them through loadData. loadData reads the resource into text, splits it into
 * lines and splits each line on semicolons, taking field 0 as the name and field 2 as the unit.
 * getInstance builds the instance on first use and returns the same one afterwards.
 */
package com.torvifen.pump.db;

import android.util.Log;

import com.torvifen.application.LorentzApplication;

import de.lorentz.pumpscanner.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class CurrencyDatabases {
    private static volatile CurrencyDatabases INSTANCE = null;
    private static final String TAG = CurrencyDatabases.class.getSimpleName();

    private static ArrayList<String> currencyName;
    private static ArrayList<String> currencyUnit;

    private CurrencyDatabases() {
        try {
            currencyName = new ArrayList<>();
            currencyUnit = new ArrayList<>();

            InputStream input = LorentzApplication.getAppContext().getResources().openRawResource(R.raw.currency);
            loadData(input);
        } catch (IOException e) {
            // A read failure becomes an unchecked exception, so the first getInstance call throws
            // and no instance is stored.
            throw new RuntimeException("Error on loading the /raw currency: ", e);
        }
    }

    public static CurrencyDatabases getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new CurrencyDatabases();
        }
        return INSTANCE;
    }

    // loads the currency database
    private static void loadData(InputStream input) throws IOException {
        StringBuilder fileData = new StringBuilder();
        if (input != null) {
            try {
                InputStreamReader inputStreamReader = new InputStreamReader(input);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                String line = bufferedReader.readLine();
                while (line != null) {
                    fileData.append(line);
                    fileData.append("\n");
                    line = bufferedReader.readLine();
                }

            } catch (IOException e) {
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            } finally {
                try {
                    input.close();
                } catch (IOException e) {
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }

        final String data = fileData.toString();
        final String[] lines = data.split("\n");

        // The bound lines.length - 1 skips the last element of the split. An empty line stops the
        // loop early, so only lines before the first blank one are read.
        for (int i = 0; i < lines.length - 1; i++) {
            final String line = lines[i];
            if (line == null || line.equals("")) {
                // we got to the end
                break;
            }

            // A line with only two fields, such as "Name;X", throws at index 2 after its name was
            // already added. From that point the name list is one longer than the unit list.
            try {
                currencyName.add(line.split(";")[0]);
                currencyUnit.add(line.split(";")[2]);
            } catch (Exception e) {
                Log.e(TAG, "Error in line " + i + ": " + e.getMessage(), e);
            }
        }
    }

    /**
     * Both getters return the shared lists themselves, so any change a caller makes is seen by
     * every other user.
     */
    public ArrayList<String> getCurrencyName() {
        return currencyName;
    }
    public ArrayList<String> getCurrencyUnit() {
        return currencyUnit;
    }
}
