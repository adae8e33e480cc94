/*
 * Tests the packaged POPBcipher through Initialize, Encrypt and Decrypt. It checks known answers
 * for three algorithm codes in mode 20 and for four other mode codes with algorithm 12, a padded
 * round trip, and the negative return codes for bad set-up and bad lengths. It also checks that
 * padded decryption refuses a bad pad length. The helper encrypt runs each unpadded case on a
 * fresh cipher and checks the decryption too, so each known answer tests both directions.
 */
package com.brasalia.module.security.damo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HexFormat;
import org.junit.jupiter.api.Test;

class POPBcipherTest {
    private static final HexFormat HEX = HexFormat.of();
    // NIST SP 800-38A, AES-128
    private static final String KEY = "2b7e151628aed2a6abf7158809cf4f3c";
    private static final String IV = "000102030405060708090a0b0c0d0e0f";
    private static final String PLAIN = "6bc1bee22e409f96e93d7e117393172aae2d8a571e03ac9c9eb76fac45af8e51";

    // encrypts without padding, checks that decryption gives the plain text back, returns the cipher text
    private static String encrypt(int alg, int mode, String key, String iv, String plain) {
        POPBcipher cipher = new POPBcipher();
        // An empty IV string parses to an empty array, which mode 20 accepts.
        assertEquals(0, cipher.Initialize(HEX.parseHex(key), alg, mode, HEX.parseHex(iv)));
        byte[] in = HEX.parseHex(plain);
        byte[] out = new byte[in.length];
        assertEquals(in.length, cipher.Encrypt(out, in, in.length, false));
        byte[] back = new byte[in.length];
        assertEquals(in.length, cipher.Decrypt(back, out, out.length, false));
        assertArrayEquals(in, back);
        return HEX.formatHex(out);
    }

    @Test
    void algorithmsMatchKnownAnswers() {
        // One 16-byte block per algorithm code, so no padding is needed.
        assertEquals("d718fbd6ab644c739da95f3be6451778",
                encrypt(10, 20, "000102030405060708090a0b0c0d0e0f", "", "00112233445566778899aabbccddeeff"));
        assertEquals("5ebac6e0054e166819aff1cc6d346cdb",
                encrypt(11, 20, "00000000000000000000000000000000", "", "000102030405060708090a0b0c0d0e0f"));
        assertEquals("69c4e0d86a7b0430d8cdb78070b4c55a",
                encrypt(12, 20, "000102030405060708090a0b0c0d0e0f", "", "00112233445566778899aabbccddeeff"));
    }

    @Test
    void modesMatchKnownAnswers() {
        // Mode 21 chains the two blocks from IV; 22, 23 and 24 are the modes the test calls cfb,
        // ofb and ctr, and 24 starts from its own counter block ctrIv.
        assertEquals("7649abac8119b246cee98e9b12e9197d5086cb9b507219ee95db113a917678b2", encrypt(12, 21, KEY, IV, PLAIN));
        String cfb = "3b3fd92eb72dad20333449f8e83cfb4ac8a64537a0b3a93fcde3cdad9f1ce58b";
        String ofb = "3b3fd92eb72dad20333449f8e83cfb4a7789508d16918f03f53c52dac54ed825";
        String ctr = "874d6191b620e3261bef6864990db6ce9806f66b7970fdff8617187bb9fffdff";
        String ctrIv = "f0f1f2f3f4f5f6f7f8f9fafbfcfdfeff";
        assertEquals(cfb, encrypt(12, 22, KEY, IV, PLAIN));
        assertEquals(ofb, encrypt(12, 23, KEY, IV, PLAIN));
        assertEquals(ctr, encrypt(12, 24, KEY, ctrIv, PLAIN));
        // the stream modes take a last partial block: 20 bytes give the first 20 bytes
        assertEquals(cfb.substring(0, 40), encrypt(12, 22, KEY, IV, PLAIN.substring(0, 40)));
        assertEquals(ofb.substring(0, 40), encrypt(12, 23, KEY, IV, PLAIN.substring(0, 40)));
        assertEquals(ctr.substring(0, 40), encrypt(12, 24, KEY, ctrIv, PLAIN.substring(0, 40)));
    }

    @Test
    void paddedCbcRoundTrip() {
        POPBcipher cipher = new POPBcipher();
        assertEquals(0, cipher.Initialize(HEX.parseHex(KEY), 10, 21, HEX.parseHex(IV)));
        byte[] text = "a column value of 27 bytes.".getBytes(StandardCharsets.UTF_8);
        byte[] enc = new byte[32];
        // 27 bytes fill two blocks with padding, the last 5 bytes being pad, so Encrypt returns
        // 32.
        assertEquals(32, cipher.Encrypt(enc, text, text.length, true));
        byte[] dec = new byte[32];
        // Decrypt returns the length without padding, which copyOf uses to trim dec to the text.
        assertArrayEquals(text, Arrays.copyOf(dec, cipher.Decrypt(dec, enc, enc.length, true)));
        // a whole block gets a whole block of padding
        assertEquals(32, cipher.Encrypt(new byte[32], new byte[16], 16, true));
    }

    @Test
    void errorCodes() {
        byte[] key = new byte[16];
        byte[] out = new byte[32];
        POPBcipher cipher = new POPBcipher();
        // Encrypt before any Initialize returns -15.
        assertEquals(-15, cipher.Encrypt(out, key, 16, false));
        // Algorithm 13 is refused with -11, and the failed set-up leaves the cipher unusable, so
        // Encrypt and Decrypt still return -15.
        assertEquals(-11, cipher.Initialize(key, 13, 21, key));
        assertEquals(-15, cipher.Encrypt(out, key, 16, false));
        assertEquals(-15, cipher.Decrypt(out, key, 16, false));
        // Mode 25 gives -12, a 15-byte key -13, and a 15-byte IV in mode 21 -14.
        assertEquals(-12, cipher.Initialize(key, 12, 25, key));
        assertEquals(-13, cipher.Initialize(new byte[15], 12, 21, key));
        assertEquals(-14, cipher.Initialize(key, 12, 21, new byte[15]));
        assertEquals(0, cipher.Initialize(key, 12, 20, null)); // ECB takes no IV
        // A zero length gives -16 both ways; 15 unpadded bytes in mode 20, not a whole block, give
        // -17.
        assertEquals(-16, cipher.Encrypt(out, key, 0, false));
        assertEquals(-16, cipher.Decrypt(out, key, 0, false));
        assertEquals(-17, cipher.Encrypt(out, key, 15, false));
    }

    @Test
    void paddedDecryptionRejectsABadPadLength() {
        POPBcipher cipher = new POPBcipher();
        assertEquals(0, cipher.Initialize(new byte[16], 12, 20, null));
        // two plain blocks whose last byte is no pad length: past a block, past the input, zero, negative
        byte[] plain = new byte[32];
        // Unpadded Encrypt in mode 20 makes each value the last decrypted byte, which padded
        // Decrypt reads as its pad length, returning 0 instead of a length each time.
        for (byte last : new byte[] {20, 40, 0, -16}) {
            plain[31] = last;
            byte[] enc = new byte[32];
            cipher.Encrypt(enc, plain, 32, false);
            assertEquals(0, cipher.Decrypt(new byte[64], enc, 32, true));
        }
    }
}
