/*
 * AES block cipher from BouncyCastle, with separate instances for encryption and decryption.
 */
package com.brasalia.module.security.damo;

import org.bouncycastle.crypto.engines.AESEngine;

public class AES
        extends EngineAlg {

    public AES() {
        super(AESEngine.newInstance(), AESEngine.newInstance());
    }
}
