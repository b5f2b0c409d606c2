/*
 * C.onlyNumbers keeps only digits, leading zeros included, and gives "24" when none remain, even
 * for empty input.
 */
package com.raldatro.notes;

import org.junit.Test;

import static org.junit.Assert.*;

public class CTest {

    @Test
    public void onlyNumbersKeepsDigitsOr24() {
        assertEquals("123", C.onlyNumbers("a1-b23"));
        assertEquals("007", C.onlyNumbers("007"));
        assertEquals("24", C.onlyNumbers("big"));
        assertEquals("24", C.onlyNumbers(""));
    }
}
