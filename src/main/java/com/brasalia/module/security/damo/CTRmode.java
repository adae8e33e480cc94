/*
 * Turns a BlockAlg into a stream cipher by encrypting a 16-byte counter block and XORing the
 * result into the data. The counter starts at the stored IV and rises by one per block. Decrypt is
 * the same operation, and every call restarts the counter from the IV.
 */
package com.brasalia.module.security.damo;

public class CTRmode
        implements Mode {
    private BlockAlg alg = null;
    private byte[] input = new byte[16];
    private byte[] output = new byte[16];
    private byte[] iv = new byte[16];


    public void Initialize(byte[] mk, BlockAlg alg, byte[] iv) {
        this.alg = alg;
        this.alg.Initialize(mk);

        for (int i = 0; i < 16; i++) {
            this.iv[i] = iv[i];
        }

    }


    public int Encrypt(byte[] out, byte[] in, int inLen) {
        for (int i = 0; i < 16; i++) {
            this.input[i] = iv[i];
        }

        int j;

        for (j = 0; j < inLen / 16; j++) {
            this.alg.Encrypt(this.output, this.input);
            for (int i = 0; i < 16; i++) {
                out[(16 * j + i)] = (byte) (this.output[i] ^ in[(16 * j + i)]);
            }

            // increment the big-endian counter block, carrying into higher bytes
            int i = 15;
            this.input[15]++;
            // The byte increment wraps 0xFF to 0, which signals a carry, so ...05 FF becomes ...06
            // 00. The i > 0 bound stops at byte 0, so an all-0xFF block wraps to all zeros.
            while ((this.input[i] == 0) && (i > 0)) {
                this.input[--i]++;
            }
        }

        if (inLen % 16 != 0) {
            this.alg.Encrypt(this.output, this.input);
            for (int i = 0; i < inLen % 16; i++) {
                out[(16 * j + i)] = (byte) (this.output[i] ^ in[(16 * j + i)]);
            }
            return inLen;
        }

        return inLen;
    }


    public int Decrypt(byte[] out, byte[] in, int inLen) {
        return Encrypt(out, in, inLen);
    }
}
