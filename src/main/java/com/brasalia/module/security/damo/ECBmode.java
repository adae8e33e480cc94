/*
 * Encrypts or decrypts each 16-byte block on its own with the BlockAlg, with no IV and no
 * chaining, so identical input blocks give identical output blocks.
 */
package com.brasalia.module.security.damo;

public class ECBmode
        implements Mode {
    private BlockAlg alg = null;
    private byte[] input = new byte[16];
    private byte[] output = new byte[16];


    /**
     * The iv argument is not used, which is why POPBcipher skips the IV length check for this
     * mode.
     */
    public void Initialize(byte[] mk, BlockAlg alg, byte[] iv) {
        this.alg = alg;
        this.alg.Initialize(mk);
    }


    public int Encrypt(byte[] out, byte[] in, int inLen) {
        // Handles inLen / 16 whole blocks. POPBcipher either pads the input or requires a block
        // multiple before encrypting.
        for (int j = 0; j < inLen / 16; j++) {
            for (int i = 0; i < 16; i++) {
                this.input[i] = in[(16 * j + i)];
            }

            this.alg.Encrypt(this.output, this.input);

            for (int i = 0; i < 16; i++) {
                out[(16 * j + i)] = this.output[i];
            }
        }

        return inLen;
    }


    public int Decrypt(byte[] out, byte[] in, int inLen) {
        for (int j = 0; j < inLen / 16; j++) {
            for (int i = 0; i < 16; i++) {
                this.input[i] = in[(16 * j + i)];
            }

            this.alg.Decrypt(this.output, this.input);

            for (int i = 0; i < 16; i++) {
                out[(16 * j + i)] = this.output[i];
            }
        }

        return inLen;
    }
}
