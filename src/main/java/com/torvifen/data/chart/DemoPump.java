package com.torvifen.data.chart;

/**
 * Fixed data of the demo pumps. The charts and the dashboard show it in place of the database
 * values when the pump_is_demo_pump extra is not 0.
 *
 * <p>Everything is computed from one clear day: the sun rises at 6:00, sets at 19:00 and follows
 * a sine in between, and the pump runs while the sun is above 15 % of its peak. Speed, flow and
 * current grow with the sun above that level. Single days vary by a fixed weather factor and
 * months by a season factor (northern summer), so every call gives the same data.
 *
 * <p>Mode 4 is the PSK2 SmartSolution demo: a large system with speed in Hz and a DC voltage of
 * about 600 V. Every other mode gets the PS2 demo: a small system with speed in rpm.
 *
 * <p>Units, as the callers read them: running time in hours, output in m³ and energy in Wh. The
 * hour series hold one value per second, in m³/h, rpm or Hz, A, V and bar.
 */
public class DemoPump {

    private static final double SUNRISE_HOUR = 6.0;
    private static final double SUNSET_HOUR = 19.0;
    /** Share of the peak sun above which the pump runs. */
    private static final double START_SUN = 0.15;
    private static final double DAYS_PER_MONTH = 365.0 / 12.0;
    private static final int SECONDS_PER_HOUR = 3600;
    /** The demo hour is a noon hour in which a cloud passes around minute 35. */
    private static final double NOON_SUN = 0.95;
    private static final double CLOUD_DEPTH = 0.55;
    private static final double CLOUD_AT_SECOND = 35 * 60;
    private static final double CLOUD_WIDTH_SECONDS = 240;
    /** Enough entries for the longest month, as queryOneMonthArray indexes them by day - 1. */
    private static final int THIRTY_DAYS_LENGTH = 31;

    private final double peakPower;     // W
    private final double peakFlow;      // m³/h
    private final double minSpeed;      // rpm or Hz
    private final double maxSpeed;      // rpm or Hz
    private final double mppVoltage;    // V
    private final double head;          // bar

    // one clear day, one entry per hour
    private final double[] dayRunningTime = new double[24];
    private final double[] dayOutput = new double[24];
    private final double[] dayEnergy = new double[24];
    private final double dayRunningTotal;
    private final double dayOutputTotal;
    private final double dayEnergyTotal;

    public DemoPump(int mode) {
        if (mode == 4) {
            peakPower = 7500;
            peakFlow = 18;
            minSpeed = 25;
            maxSpeed = 50;
            mppVoltage = 620;
            head = 4.5;
        } else {
            peakPower = 1200;
            peakFlow = 2;
            minSpeed = 1000;
            maxSpeed = 2400;
            mppVoltage = 140;
            head = 3;
        }

        // each hour is summed minute by minute
        double running = 0;
        double output = 0;
        double energy = 0;
        for (int h = 0; h < 24; h++) {
            int runningMinutes = 0;
            for (int m = 0; m < 60; m++) {
                double sun = daySun(h + (m + 0.5) / 60);
                if (sun > START_SUN) {
                    runningMinutes++;
                    dayOutput[h] += peakFlow * load(sun) / 60;
                    dayEnergy[h] += peakPower * sun / 60;
                }
            }
            dayRunningTime[h] = runningMinutes / 60.0;
            running += dayRunningTime[h];
            output += dayOutput[h];
            energy += dayEnergy[h];
        }
        dayRunningTotal = running;
        dayOutputTotal = output;
        dayEnergyTotal = energy;
    }

    /** Running hours of each hour of the day (24 entries, 0 to 1). */
    public double[] getDayRunningTime() {
        return dayRunningTime.clone();
    }

    /** Output of each hour of the day (24 entries). */
    public double[] getDayOutput() {
        return dayOutput.clone();
    }

    /** Energy of each hour of the day (24 entries). */
    public double[] getDayEnergy() {
        return dayEnergy.clone();
    }

    /** Running hours of each day of a month (31 entries). */
    public double[] getMonthRunningTime() {
        return days(dayRunningTotal, 31);
    }

    /** Output of each day of a month (31 entries). */
    public double[] getMonthOutput() {
        return days(dayOutputTotal, 31);
    }

    /** Running hours of each month of a year (12 entries, January first). */
    public double[] getYearRunningTime() {
        return months(dayRunningTotal);
    }

    /** Output of each month of a year (12 entries, January first). */
    public double[] getYearOutput() {
        return months(dayOutputTotal);
    }

    public double[] getSevenDaysEnergy() {
        return days(dayEnergyTotal, 7);
    }

    public double[] getSevenDaysOutput() {
        return days(dayOutputTotal, 7);
    }

    public double[] getThirtyDaysEnergy() {
        return days(dayEnergyTotal, THIRTY_DAYS_LENGTH);
    }

    public double[] getThirtyDaysOutput() {
        return days(dayOutputTotal, THIRTY_DAYS_LENGTH);
    }

    /** Flow of each second of the demo hour (3600 entries). */
    public double[] getFlow() {
        double[] values = new double[SECONDS_PER_HOUR];
        for (int s = 0; s < SECONDS_PER_HOUR; s++) {
            values[s] = peakFlow * load(hourSun(s));
        }
        return values;
    }

    /** Motor speed of each second of the demo hour (3600 entries). */
    public double[] getSpeed() {
        double[] values = new double[SECONDS_PER_HOUR];
        for (int s = 0; s < SECONDS_PER_HOUR; s++) {
            double sun = hourSun(s);
            values[s] = sun > START_SUN ? minSpeed + (maxSpeed - minSpeed) * load(sun) : 0;
        }
        return values;
    }

    /** Input voltage of each second of the demo hour (3600 entries). */
    public double[] getVoltage() {
        double[] values = new double[SECONDS_PER_HOUR];
        for (int s = 0; s < SECONDS_PER_HOUR; s++) {
            values[s] = voltage(hourSun(s));
        }
        return values;
    }

    /** Current of each second of the demo hour (3600 entries): the power drawn at the voltage. */
    public double[] getCurrent() {
        double[] values = new double[SECONDS_PER_HOUR];
        for (int s = 0; s < SECONDS_PER_HOUR; s++) {
            double sun = hourSun(s);
            values[s] = sun > START_SUN ? peakPower * sun / voltage(sun) : 0;
        }
        return values;
    }

    /** Pressure of each second of the demo hour (3600 entries); it rises a little with the flow. */
    public double[] getPressure() {
        double[] values = new double[SECONDS_PER_HOUR];
        for (int s = 0; s < SECONDS_PER_HOUR; s++) {
            values[s] = head * (0.85 + 0.15 * load(hourSun(s)));
        }
        return values;
    }

    /** Share of the peak sun at an hour of the day (fractions allowed); 0 at night. */
    private static double daySun(double hourOfDay) {
        if (hourOfDay <= SUNRISE_HOUR || hourOfDay >= SUNSET_HOUR) {
            return 0;
        }
        return Math.sin(Math.PI * (hourOfDay - SUNRISE_HOUR) / (SUNSET_HOUR - SUNRISE_HOUR));
    }

    /** Share of the peak sun at a second of the demo hour. */
    private static double hourSun(int second) {
        double x = (second - CLOUD_AT_SECOND) / CLOUD_WIDTH_SECONDS;
        return NOON_SUN * (1 - CLOUD_DEPTH * Math.exp(-x * x));
    }

    /** Share of the peak flow: 0 up to the start level, 1 in full sun. */
    private static double load(double sun) {
        return sun > START_SUN ? (sun - START_SUN) / (1 - START_SUN) : 0;
    }

    /** The solar generator voltage rises a little with the sun. */
    private double voltage(double sun) {
        return mppVoltage * (0.9 + 0.1 * sun);
    }

    /** Fixed weather of the n-th day, between 0.6 (overcast) and 1 (clear). */
    private static double weather(int day) {
        return 0.8 + 0.2 * Math.sin(2.3 * day + 0.7);
    }

    /** Fixed season of a month (0 = January), between 0.5 in winter and 1 in summer. */
    private static double season(int month) {
        return 0.75 - 0.25 * Math.cos(2 * Math.PI * (month + 0.5) / 12);
    }

    private static double[] days(double clearDayTotal, int count) {
        double[] values = new double[count];
        for (int d = 0; d < count; d++) {
            values[d] = clearDayTotal * weather(d);
        }
        return values;
    }

    private static double[] months(double clearDayTotal) {
        double[] values = new double[12];
        for (int m = 0; m < 12; m++) {
            values[m] = clearDayTotal * DAYS_PER_MONTH * season(m);
        }
        return values;
    }
}
