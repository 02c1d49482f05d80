/*
 * Checks that truncateText cuts longer text to the length, leaves shorter text whole and turns
 * null into an empty string.
 */
package com.renvenex.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class textFuncsTest {

    @Test
    public void truncateTextCutsToTheLengthAndBlanksNull() {
        textFuncs text = new textFuncs();
        assertEquals("Sunday", text.truncateText("Sunday Morning", 6));
        assertEquals("Sunday", text.truncateText("Sunday", 25));
        assertEquals("", text.truncateText(null, 25));
    }
}
