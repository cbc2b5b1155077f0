/*
 * Holds one pump profile as an immutable value. The constructor stores each record value in a
 * final field, and the getters hand those values back unchanged. getPumpUnit is the only getter
 * that builds a new value from the fields.
 */
package com.torvifen.pump.db;

/**
 * One pump profile of res/raw/e_pumps, built by PumpDatabases from one record. The record fields
 * are, in order: profile id (pump number); appended pump (ordinal of Global.appendedPump);
 * controller; pump type; pump; states; min and max lift (m); min, min set and max speed (rpm);
 * voltage factor, current factor, current offset; the twelve flow coefficients in
 * Global.coefficients order (maq ... nci); correction factor; fields 27 to 32, not read; min, min
 * set and max speed (Hz).
 */
public class PumpDatabase {

    /**
     * Every field is final and is set only in the constructor, so a profile cannot change after
     * PumpDatabases builds it, and callers can keep and share the object.
     */
    private final int profileId;
    private final int appendedPump;
    private final String pumpController;
    private final String pumpType;
    private final String pump;
    private final String states;
    /**
     * Lifts are whole metres (int), while every speed, factor and coefficient is a double, so the
     * caller must convert each record value to the matching type.
     */
    private final int minLift;
    private final int maxLift;
    private final double minSpeed;
    private final double minSetSpeed;
    private final double maxSpeed;
    private final double voltageFactor;
    private final double currentFactor;
    private final double currentOffset;
    /**
     * The twelve flow coefficients are declared in the record's order. The constructor parameters
     * and the getters below follow that same order, so a new coefficient must be added at the same
     * place in all three.
     */
    private final double maq, naq, mbq, nbq, mcq, ncq, mdq, ndq, mbi, nbi, mci, nci;
    private final double corrFactor;
    private final double minSpeedHz;
    private final double minSetSpeedHz;
    private final double maxSpeedHz;

    /**
     * Parameters run in record order, skipping the unread fields 27 to 32, so corrFactor is
     * followed directly by the three Hz speeds. Most neighbouring parameters are doubles, so
     * swapped arguments still compile and silently land in the wrong field; a caller must keep
     * this order exactly.
     */
    public PumpDatabase(int profileId, int appendedPump, String pumpController, String pumpType, String pump,
                        String states, int minLift, int maxLift, double minSpeed, double minSetSpeed,
                        double maxSpeed, double voltageFactor, double currentFactor, double currentOffset,
                        double maq, double naq, double mbq, double nbq, double mcq, double ncq, double mdq,
                        double ndq, double mbi, double nbi, double mci, double nci, double corrFactor,
                        double minSpeedHz, double minSetSpeedHz, double maxSpeedHz) {
        this.profileId = profileId;
        this.appendedPump = appendedPump;
        this.pumpController = pumpController;
        this.pumpType = pumpType;
        this.pump = pump;
        this.states = states;
        this.minLift = minLift;
        this.maxLift = maxLift;
        this.minSpeed = minSpeed;
        this.minSetSpeed = minSetSpeed;
        this.maxSpeed = maxSpeed;
        this.voltageFactor = voltageFactor;
        this.currentFactor = currentFactor;
        this.currentOffset = currentOffset;
        this.maq = maq;
        this.naq = naq;
        this.mbq = mbq;
        this.nbq = nbq;
        this.mcq = mcq;
        this.ncq = ncq;
        this.mdq = mdq;
        this.ndq = ndq;
        this.mbi = mbi;
        this.nbi = nbi;
        this.mci = mci;
        this.nci = nci;
        this.corrFactor = corrFactor;
        this.minSpeedHz = minSpeedHz;
        this.minSetSpeedHz = minSetSpeedHz;
        this.maxSpeedHz = maxSpeedHz;
    }

    public int getProfileId() {
        return profileId;
    }

    public int getAppendedPump() {
        return appendedPump;
    }

    public String getPumpController() {
        return pumpController;
    }

    public String getPumpType() {
        return pumpType;
    }

    public String getPump() {
        return pump;
    }

    /**
     * Same form as the entries of PumpDatabases.getPumpUnits(), e.g. "HR-04".
     */
    public String getPumpUnit() {
        // Joins the two fields with a hyphen: pumpType "HR" and pump "04" give "HR-04". Java
        // string concatenation turns a null field into the text "null", so a null pumpType gives
        // "null-04".
        return pumpType + "-" + pump;
    }

    public String getStates() {
        return states;
    }

    public int getMinLift() {
        return minLift;
    }

    public int getMaxLift() {
        return maxLift;
    }

    /**
     * Returns the set minimum, the second of the three rpm values, not minSpeed.
     */
    public double getMinSetSpeed() {
        return minSetSpeed;
    }

    public double getMaxSpeed() {
        return maxSpeed;
    }

    /**
     * Returns the Hz counterpart of getMinSetSpeed, read from the second-to-last record field.
     */
    public double getMinSetSpeedHz() {
        return minSetSpeedHz;
    }

    public double getMaxSpeedHz() {
        return maxSpeedHz;
    }

    public double getVoltageFactor() {
        return voltageFactor;
    }

    public double getCurrentFactor() {
        return currentFactor;
    }

    public double getCurrentOffset() {
        return currentOffset;
    }

    public double getMaq() {
        return maq;
    }

    public double getNaq() {
        return naq;
    }

    public double getMbq() {
        return mbq;
    }

    public double getNbq() {
        return nbq;
    }

    public double getMcq() {
        return mcq;
    }

    public double getNcq() {
        return ncq;
    }

    public double getMdq() {
        return mdq;
    }

    public double getNdq() {
        return ndq;
    }

    public double getMbi() {
        return mbi;
    }

    public double getNbi() {
        return nbi;
    }

    public double getMci() {
        return mci;
    }

    public double getNci() {
        return nci;
    }

    public double getCorrFactor() {
        return corrFactor;
    }
}
