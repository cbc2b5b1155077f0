/*
 * Loads an encrypted pump database from a raw resource once and offers its records by profile id,
 * along with flat lists of selected fields. The constructor goes through loadData, which calls
 * parse to read the bytes, decrypt them with SecurityUtils and split the text into records. parse
 * hands each record to parseLine, which builds a PumpDatabase from it. As a side effect, parseLine
 * appends to the five static lists, so those lists fill in record order during parsing. The
 * records end up in an unmodifiable map keyed by profile id, reached through getInstance or
 * getProfile.
 */
package com.torvifen.pump.db;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.torvifen.application.LorentzApplication;
import com.torvifen.base.utils.SecurityUtils;

import de.lorentz.pumpscanner.R;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PumpDatabases {
    private static PumpDatabases INSTANCE = null;
    private static final String TAG = PumpDatabases.class.getSimpleName();

    /**
     * Parallel lists with one entry per successfully parsed record, so index i in each list refers
     * to the same record.
     */
    private static List<String> pumpNumbers, deviceClass, pumpControllers, pumpUnits, pumpStates;
    /**
     * Stays null when loading throws, and later lookups then go through the exception path in get.
     */
    private Map<Integer, PumpDatabase> profiles;

    /**
     * An IOException is logged and the static lists are emptied, leaving profiles null. get then catches the resulting
     * exception and returns null.
     */
    private PumpDatabases() {
        try {
            pumpNumbers = new ArrayList<>();
            deviceClass = new ArrayList<>();
            pumpControllers = new ArrayList<>();
            pumpUnits = new ArrayList<>();
            pumpStates = new ArrayList<>();

            InputStream input = LorentzApplication.getAppContext().getResources().openRawResource(R.raw.e_pumps);
            profiles = loadData(input);

        } catch (IOException e) {
            Log.e(TAG, "Error on loading the pump db from /raw: e_pumps: ", e);
            pumpNumbers.clear();
            deviceClass.clear();
            pumpControllers.clear();
            pumpUnits.clear();
            pumpStates.clear();
            e.printStackTrace();
        }
    }
    // loads the pump databases
    private static Map<Integer, PumpDatabase> loadData(InputStream input) throws IOException {
        PumpDatabase[] profs = parse(input);
        final Map<Integer, PumpDatabase> profiles = new HashMap<>();
        for (PumpDatabase prof : profs) {
            // With duplicate profile ids, the later record replaces the earlier one in the map
            // while the lists keep both entries, so the list sizes can exceed the map size.
            profiles.put(prof.getProfileId(), prof);
        }

        return Collections.unmodifiableMap(profiles);
    }
    /**
     * Synchronized, so concurrent first calls still build only one instance.
     */
    public synchronized static PumpDatabases getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new PumpDatabases();
        }
        return INSTANCE;
    }

    /**
     * The static getters return the live lists. Before getInstance has run once, they return null.
     */
    public static List<String> getPumpNumbers() {
        return pumpNumbers;
    }
    public static List<String> getDeviceClass() {
        return deviceClass;
    }
    public static List<String> getPumpControllers() {
        return pumpControllers;
    }
    public static List<String> getPumpUnits() {
        return pumpUnits;
    }
    public static List<String> getPumpStates() {
        return pumpStates;
    }
    public static PumpDatabase getProfile(int profileId) {
        return getInstance().get(profileId);
    }

    /**
     * Returns null for an unknown id. When profiles is null, the NullPointerException is logged to
     * Crashlytics and null is returned as well.
     */
    public PumpDatabase get(int profileId) {
        try {
            return this.profiles.get(profileId);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log("PumpDatabase get: crash on get profile for profileId: " + profileId + ": " + e);
            Log.e(TAG, "crash on get profile for profileId: " + profileId, e);
            return null;
        }
    }

    private static PumpDatabase[] parse(InputStream input) throws IOException {
        final List<PumpDatabase> pumpDatabaseList = new ArrayList<>(512);
        // Only one read call is made, into a buffer of 400 * 1024 = 409600 bytes. Any data beyond
        // what that call returns is never read.
        byte[] data = new byte[400 * 1024];
        int read;
        try {
            read = new BufferedInputStream(input).read(data);
        } finally {
            input.close();
        }

        // Copies exactly the bytes read, so decryption does not see the unused tail of the buffer.
        byte[] readBytes = new byte[read];
        System.arraycopy(data, 0, readBytes, 0, read);

        byte[] decryptedDatabaseData = null;
        try {
            // A failed decryption is logged, not thrown. That leaves decryptedDatabaseData null,
            // so parse returns an empty array.
            decryptedDatabaseData = SecurityUtils.firmwareAESDecryption(readBytes);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log("PumpDatabases: PumpDatabase[] parse: Exception: on parse pump db: " + e);
            Log.e(TAG, "PumpDatabases: PumpDatabase[] parse: Exception: on parse pump db: ", e);
        }

        if (decryptedDatabaseData != null) {
            // Decodes with the platform default charset, which is UTF-8 on Android.
            final String databaseData = new String(decryptedDatabaseData);
            // split into lines
            final String[] lines = databaseData.split("\r");

            // The last element of the split is never parsed. split also drops trailing empty
            // strings, so "A\rB\r" gives {A, B} and only A is parsed.
            for (int i = 0; i < lines.length - 1; i++) {
                final String line = lines[i];
                if (line == null || line.equals("")) {
                    // we got to the end
                    break;
                }

                try {
                    final PumpDatabase pumpDatabase = parseLine(line);
                    pumpDatabaseList.add(pumpDatabase);
                } catch (Exception e) {
                    // One bad record aborts the whole load, and the constructor then clears the
                    // lists. The count in the message equals the zero-based index of the failing
                    // record, because each earlier record was added.
                    throw new IOException("PumpDatabases: PumpDatabase[] parse: Error in line " + pumpDatabaseList.size() + ": " + e.getMessage(), e);
                }
            }
        } else {
            FirebaseCrashlytics.getInstance().log("PumpDatabases: PumpDatabase[] parse: decryptedDatabaseData is null");
            Log.e(TAG, "PumpDatabases: PumpDatabase[] parse: decryptedDatabaseData is null");
        }

        return pumpDatabaseList.toArray(new PumpDatabase[pumpDatabaseList.size()]);
    }

    private static PumpDatabase parseLine(String line) throws IOException {
        if (line == null || line.equals("")) {
            return null;
        }

        // split drops trailing empty fields, so a record whose last fields are empty has fewer
        // elements and fails with "Not enough fields".
        final String[] tmp = line.split(";");

        // clean and prepare all data
        for (int i = 0; i < tmp.length; i++) {
            final String str = tmp[i];

            if (str != null) {
                tmp[i] = str.trim();
            } else {
                tmp[i] = "";
            }
        }

        PumpDatabase pumpDatabase;

        // A record needs at least 36 fields, indices 0 to 35. Fields 0, 1, 6 and 7 are parsed as
        // ints, 2 to 5 stay as text, and 8 to 26 and 33 to 35 are parsed as doubles.
        try {
            // fields 27 to 32 are not used
            pumpDatabase = new PumpDatabase(Integer.parseInt(tmp[0]), Integer.parseInt(tmp[1]), tmp[2], tmp[3],
                    tmp[4], tmp[5], Integer.parseInt(tmp[6]), Integer.parseInt(tmp[7]), Double.parseDouble(tmp[8]),
                    Double.parseDouble(tmp[9]), Double.parseDouble(tmp[10]), Double.parseDouble(tmp[11]),
                    Double.parseDouble(tmp[12]), Double.parseDouble(tmp[13]), Double.parseDouble(tmp[14]),
                    Double.parseDouble(tmp[15]), Double.parseDouble(tmp[16]), Double.parseDouble(tmp[17]),
                    Double.parseDouble(tmp[18]), Double.parseDouble(tmp[19]), Double.parseDouble(tmp[20]),
                    Double.parseDouble(tmp[21]), Double.parseDouble(tmp[22]), Double.parseDouble(tmp[23]),
                    Double.parseDouble(tmp[24]), Double.parseDouble(tmp[25]), Double.parseDouble(tmp[26]),
                    Double.parseDouble(tmp[33]), Double.parseDouble(tmp[34]), Double.parseDouble(tmp[35]));

            // The lists are appended only after the constructor call succeeds, so a record that
            // fails to parse adds nothing to them.
            pumpNumbers.add(tmp[0]);
            PumpDatabases.deviceClass.add(tmp[1]);
            pumpControllers.add(tmp[2]);
            // The unit entry joins fields 3 and 4 with a hyphen; for example, "A" and "B" give
            // "A-B".
            pumpUnits.add(tmp[3] + "-" + tmp[4]);
            pumpStates.add(tmp[5]);

            return pumpDatabase;
        } catch (NumberFormatException e) {
            throw new IOException("Invalid number value", e);
        } catch (IndexOutOfBoundsException e) {
            throw new IOException("Not enough fields", e);
        } catch (Exception e) {
            // Wraps any other failure, for example one thrown by the PumpDatabase constructor, so
            // callers only ever see IOException.
            throw new IOException(e);
        }
    }

}
