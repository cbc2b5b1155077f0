package com.torvifen.data.chart;

/**
 * Holds the date cursor of the history charts. The charts, the database queries and the exports
 * all take a {@link ChartDatum} to select the year, month, day or hour they work on.
 */
public final class ChartEngine {

    private ChartEngine() {
    }

    /**
     * The selected date of a chart. The year counts from 2010 (2024 is 14), so it can index the
     * chart pages and the database, which stores the two-digit year, gets year + 10. Month runs
     * from 1 to 12, day from 1 to 31 and hour from 0 to 23. Nothing is checked here; callers keep
     * the values inside these ranges.
     */
    public static class ChartDatum {

        private int year;
        private int month;
        private int day;
        private int hour;

        public int getYear() {
            return year;
        }

        public void setYear(int year) {
            this.year = year;
        }

        public int getMonth() {
            return month;
        }

        public void setMonth(int month) {
            this.month = month;
        }

        public int getDay() {
            return day;
        }

        public void setDay(int day) {
            this.day = day;
        }

        public int getHour() {
            return hour;
        }

        public void setHour(int hour) {
            this.hour = hour;
        }
    }
}
