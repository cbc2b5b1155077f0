/*
 * Pins what LeasingInputValidator.checkIsInputValid accepts: lower-case letters and digits, up to
 * twelve characters. An upper-case letter, punctuation, a non-ASCII letter or a thirteenth
 * character each makes the input invalid.
 */
package com.torvifen.base.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LeasingInputValidatorTest {

    private final LeasingInputValidator validator = LeasingInputValidator.getInstance();

    @Test
    public void prefixesUpToTwelveLettersOrDigitsAreValid() {
        assertTrue(validator.checkIsInputValid("a"));
        assertTrue(validator.checkIsInputValid("abcd3f"));
        assertTrue(validator.checkIsInputValid("abcd3fgh9jkl"));
    }

    @Test
    public void badCharactersAreRefused() {
        assertFalse(validator.checkIsInputValid("abc!"));
        assertFalse(validator.checkIsInputValid("abcD"));
        assertFalse(validator.checkIsInputValid("abcä"));
    }

    @Test
    public void inputLongerThanACodeIsRefused() {
        // Thirteen characters, one more than the longest input accepted above.
        assertFalse(validator.checkIsInputValid("abcd3fgh9jklm"));
    }
}
