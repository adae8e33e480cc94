/*
 * Keys two engine instances once in Initialize, so encryption and decryption can alternate without
 * rekeying; Encrypt and Decrypt each transform exactly one block at offset zero.
 */
package com.brasalia.module.security.damo;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

// BlockAlg over a BouncyCastle block cipher engine: one engine encrypts, the other decrypts
public abstract class EngineAlg
        implements BlockAlg {
    private BlockCipher encEngine = null;
    private BlockCipher decEngine = null;


    protected EngineAlg(BlockCipher encEngine, BlockCipher decEngine) {
        this.encEngine = encEngine;
        this.decEngine = decEngine;
    }


    /**
     * Must run before Encrypt or Decrypt, which otherwise throw.
     */
    public void Initialize(byte[] key) {
        this.encEngine.init(true, new KeyParameter(key));
        this.decEngine.init(false, new KeyParameter(key));
    }


    /**
     * Returns the processed length, one block, for example 16 for ARIA.
     */
    public int Encrypt(byte[] out, byte[] in) {
        return this.encEngine.processBlock(in, 0, out, 0);
    }


    public int Decrypt(byte[] out, byte[] in) {
        return this.decEngine.processBlock(in, 0, out, 0);
    }


    public int getBlockSize() {
        return this.encEngine.getBlockSize();
    }
}
