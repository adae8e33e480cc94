/*
 * Tests StringOperator: StringToASCIIHex turns each pair of hex digits, in either case, into one
 * byte, so values above 0x7f come out as negative bytes; StrToInt parses a decimal string and
 * throws NumberFormatException on a non-digit.
 */
package com.brasalia.module.security;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class StringOperatorTest {

    @Test
    void hexToBytesAndStringToInt() throws Exception {
        assertArrayEquals(new byte[] {0x00, (byte) 0xff, 0x7f, (byte) 0xa0, (byte) 0x9b}, StringOperator.StringToASCIIHex("00ff7Fa09B"));
        assertEquals(42, StringOperator.StrToInt("42"));
        assertThrows(NumberFormatException.class, () -> StringOperator.StrToInt("4x2"));
    }
}
