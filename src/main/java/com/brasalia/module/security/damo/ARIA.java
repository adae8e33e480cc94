/*
 * ARIA block cipher over two BouncyCastle engines, one per direction.
 */
package com.brasalia.module.security.damo;

import org.bouncycastle.crypto.engines.ARIAEngine;

public class ARIA
        extends EngineAlg {

    public ARIA() {
        super(new ARIAEngine(), new ARIAEngine());
    }
}
