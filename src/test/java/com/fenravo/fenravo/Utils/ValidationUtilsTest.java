/*
 * Pins the edge cases of the ValidationUtils checks, each of which answers false for null rather
 * than throwing.
 */
package com.fenravo.fenravo.Utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ValidationUtilsTest {

    @Test
    public void email() {
        assertTrue(ValidationUtils.isEmailValid("student@example.com"));
        assertFalse(ValidationUtils.isEmailValid("student@"));
        assertFalse(ValidationUtils.isEmailValid(null));
    }

    @Test
    public void passwordNeedsEightCharactersBesidesOuterSpaces() {
        assertTrue(ValidationUtils.ValidPassword("12345678"));
        assertFalse(ValidationUtils.ValidPassword("1234567"));
        // This is eleven characters with the spaces but seven after trimming, so the outer spaces
        // do not count toward the eight.
        assertFalse(ValidationUtils.ValidPassword("  1234567  "));
        assertFalse(ValidationUtils.ValidPassword(null));
    }

    @Test
    public void confirmationMustMatchExactly() {
        assertTrue(ValidationUtils.MatchText("Secret12", "Secret12"));
        assertFalse(ValidationUtils.MatchText("Secret12", "secret12"));
        // Two nulls count as no match rather than as equal.
        assertFalse(ValidationUtils.MatchText(null, null));
    }

    @Test
    public void userNameIsThreeOrMoreLatinLettersDigitsDotsOrUnderscores() {
        assertTrue(ValidationUtils.validusername("ali.k_9"));
        assertFalse(ValidationUtils.validusername("al"));
        assertFalse(ValidationUtils.validusername("ali k"));
        // Three characters but Arabic letters, so the rule accepts only Latin letters, not any
        // letter.
        assertFalse(ValidationUtils.validusername("علي"));
        assertFalse(ValidationUtils.validusername(null));
    }

    @Test
    public void blankTextIsEmpty() {
        assertTrue(ValidationUtils.isNotEmpty(" a "));
        // Whitespace alone counts as empty, while text with surrounding spaces does not.
        assertFalse(ValidationUtils.isNotEmpty("   "));
        assertFalse(ValidationUtils.isNotEmpty(null));
    }
}
