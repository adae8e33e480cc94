/*
 * SEED block cipher, 16-byte blocks, over two BouncyCastle engines.
 */
package com.brasalia.module.security.damo;

import org.bouncycastle.crypto.engines.SEEDEngine;

public class SEED
        extends EngineAlg {

    public SEED() {
        super(new SEEDEngine(), new SEEDEngine());
    }
}
