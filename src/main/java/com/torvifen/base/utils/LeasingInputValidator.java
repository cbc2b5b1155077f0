package com.torvifen.base.utils;

/**
 * Checks the leasing code while it is typed. The caller passes the input lower-cased, with dashes
 * and whitespace removed, so a full code is 12 characters of a-z and 0-9 and every shorter input
 * is a prefix of one.
 */
public class LeasingInputValidator {

    private static final int CODE_LENGTH = 12;

    /**
     * Created on first call to getInstance() and reused after that.
     */
    private static LeasingInputValidator instance;

    public static LeasingInputValidator getInstance() {
        if (instance == null) {
            instance = new LeasingInputValidator();
        }
        return instance;
    }

    /**
     * True for an empty input and for any prefix of a code: at most 12 characters, each a
     * lower-case letter or a digit. Upper-case letters are refused, because the input is expected
     * lower-cased already.
     */
    public boolean checkIsInputValid(String input) {
        if (input == null || input.length() > CODE_LENGTH) {
            return false;
        }
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (!((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9'))) {
                return false;
            }
        }
        return true;
    }
}
