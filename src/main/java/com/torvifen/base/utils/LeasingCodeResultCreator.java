/*
 * Turns a two-part result code (major and minor) into a CodeResponse holding a success flag and a
 * localized message taken from the given Context. Only major 1 can succeed, and then only for
 * minors 1 to 7. Majors 2 to 7 each map to one failure message, whatever the minor. Any other
 * major yields the unknown_error message. A single lazily created instance serves all callers and
 * keeps no per-call state.
 */
package com.torvifen.base.utils;

import android.content.Context;

import de.lorentz.pumpscanner.R;

public class LeasingCodeResultCreator {
    private static final String TAG = "LeasingCodeResultCreator";

    private static LeasingCodeResultCreator instance;

    private LeasingCodeResultCreator() {}

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static LeasingCodeResultCreator getInstance() {
        if (instance == null) {
            instance = new LeasingCodeResultCreator();
        }

        return instance;
    }

    /**
     * Examples: (5, 9) returns failure with leasing_result_5_all, ignoring the minor. (1, 3) goes
     * through getCodeResponseForResult1 to success with leasing_result_1_3. (0, 1) falls to the
     * default and returns unknown_error.
     */
    public CodeResponse getCodeResponse(Context context, int resultMajor, int resultMinor) {
        switch (resultMajor) {
            case 1:
                return getCodeResponseForResult1(context, resultMinor);
            case 2:
                return new CodeResponse(false, context.getString(R.string.leasing_result_2_all));
            case 3:
                return new CodeResponse(false, context.getString(R.string.leasing_result_3_all));
            case 4:
                return new CodeResponse(false, context.getString(R.string.leasing_result_4_all));
            case 5:
                return new CodeResponse(false, context.getString(R.string.leasing_result_5_all));
            case 6:
                return new CodeResponse(false, context.getString(R.string.leasing_result_6_all));
            case 7:
                return new CodeResponse(false, context.getString(R.string.leasing_result_7_all));
            default:
                return new CodeResponse(false, context.getString(R.string.unknown_error));
        }
    }
    /**
     * Any minor outside 1 to 7, such as 8, is reported as a failure with unknown_error, the same
     * as an unknown major.
     */
    private CodeResponse getCodeResponseForResult1(Context context, int resultMinor) {
        switch (resultMinor) {
            case 1:
                return new CodeResponse(true, context.getString(R.string.leasing_result_1_1));
            case 2:
                return new CodeResponse(true, context.getString(R.string.leasing_result_1_2));
            case 3:
                return new CodeResponse(true, context.getString(R.string.leasing_result_1_3));
            case 4:
                return new CodeResponse(true, context.getString(R.string.leasing_result_1_4));
            case 5:
                return new CodeResponse(true, context.getString(R.string.leasing_result_1_5));
            case 6:
                return new CodeResponse(true, context.getString(R.string.leasing_result_1_6));
            case 7:
                return new CodeResponse(true, context.getString(R.string.leasing_result_1_7));
            default:
                return new CodeResponse(false, context.getString(R.string.unknown_error));
        }
    }

    /**
     * Fields are set only in the constructor and have no setters. As a non-static inner class,
     * each instance keeps a reference to its creating LeasingCodeResultCreator. The
     * package-private constructor limits creation to this package.
     */
    public class CodeResponse {
        private boolean isSuccess;

        private String message;

        CodeResponse(boolean isSuccess, String message) {
            this.isSuccess = isSuccess;
            this.message = message;
        }

        public boolean isSuccess() {
            return isSuccess;
        }

        public String getMessage() {
            return message;
        }
    }
}
