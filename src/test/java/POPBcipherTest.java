/*
 * Tests the default-package POPBcipher. One instance gets a known answer and then, after being set
 * up again, a padded round trip; three more modes are checked against known answers, each on a
 * fresh instance; and padded decryption refuses a last byte that is no valid pad length. Each
 * cipher goes through Initialize(key, algorithm code, mode code, IV) before Encrypt and Decrypt,
 * whose fourth argument turns padding on.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HexFormat;
import org.junit.jupiter.api.Test;

// the default-package copy of the cipher
class POPBcipherTest {
    private static final HexFormat HEX = HexFormat.of();

    @Test
    void knownAnswerAndPaddedRoundTrip() {
        POPBcipher cipher = new POPBcipher();
        // Mode 20 is set up here with a null IV, and 16 unpadded bytes in give exactly 16 bytes
        // out.
        assertEquals(0, cipher.Initialize(HEX.parseHex("000102030405060708090a0b0c0d0e0f"), 10, 20, null));
        byte[] out = new byte[16];
        assertEquals(16, cipher.Encrypt(out, HEX.parseHex("00112233445566778899aabbccddeeff"), 16, false));
        assertEquals("d718fbd6ab644c739da95f3be6451778", HEX.formatHex(out));

        // Initialize is called again on the same instance with other codes and an all-zero IV, so
        // this half also checks that a cipher can be set up anew.
        assertEquals(0, cipher.Initialize(new byte[16], 11, 21, new byte[16]));
        byte[] text = "a column value of 27 bytes.".getBytes(StandardCharsets.UTF_8);
        byte[] enc = new byte[32];
        // 27 bytes with padding round up to two blocks, 32 bytes, the last 5 of them padding.
        assertEquals(32, cipher.Encrypt(enc, text, text.length, true));
        byte[] dec = new byte[32];
        // Decrypt returns the length without padding, 27, and copyOf trims the 32-byte buffer to
        // that before comparing.
        assertArrayEquals(text, Arrays.copyOf(dec, cipher.Decrypt(dec, enc, enc.length, true)));
    }

    @Test
    void streamModesMatchKnownAnswers() {
        // NIST SP 800-38A, AES-128; CTR's second block checks the counter's carry
        String[][] vectors = {
            {"22", "000102030405060708090a0b0c0d0e0f", "3b3fd92eb72dad20333449f8e83cfb4ac8a64537a0b3a93fcde3cdad9f1ce58b"},
            {"23", "000102030405060708090a0b0c0d0e0f", "3b3fd92eb72dad20333449f8e83cfb4a7789508d16918f03f53c52dac54ed825"},
            {"24", "f0f1f2f3f4f5f6f7f8f9fafbfcfdfeff", "874d6191b620e3261bef6864990db6ce9806f66b7970fdff8617187bb9fffdff"}};
        byte[] plain = HEX.parseHex("6bc1bee22e409f96e93d7e117393172aae2d8a571e03ac9c9eb76fac45af8e51");
        for (String[] v : vectors) {
            POPBcipher cipher = new POPBcipher();
            assertEquals(0, cipher.Initialize(HEX.parseHex("2b7e151628aed2a6abf7158809cf4f3c"), 12, Integer.parseInt(v[0]), HEX.parseHex(v[1])));
            byte[] out = new byte[plain.length];
            assertEquals(plain.length, cipher.Encrypt(out, plain, plain.length, false));
            assertEquals(v[2], HEX.formatHex(out));
            byte[] back = new byte[plain.length];
            // Decrypt's return value is not checked here; only the recovered bytes are compared.
            cipher.Decrypt(back, out, out.length, false);
            assertArrayEquals(plain, back);
        }
    }

    @Test
    void paddedDecryptionRejectsABadPadLength() {
        POPBcipher cipher = new POPBcipher();
        assertEquals(0, cipher.Initialize(new byte[16], 12, 20, null));
        // two plain blocks whose last byte is no pad length: past a block, past the input, zero, negative
        byte[] plain = new byte[32];
        // Encrypting unpadded in mode 20 and decrypting padded makes each value the last decrypted
        // byte, so padded Decrypt reads it as the pad length and returns 0 instead of a length.
        for (byte last : new byte[] {20, 40, 0, -16}) {
            plain[31] = last;
            byte[] enc = new byte[32];
            cipher.Encrypt(enc, plain, 32, false);
            assertEquals(0, cipher.Decrypt(new byte[64], enc, 32, true));
        }
    }
}
