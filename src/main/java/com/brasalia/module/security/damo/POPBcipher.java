/*
 * Picks a block algorithm and a mode by number, checks the key and IV sizes, and adds or strips
 * padding for ECB (20) and CBC (21). Initialize must succeed before Encrypt or Decrypt, which
 * otherwise return -15. Errors come back as negative codes, and success as a length or 0.
 */
package com.brasalia.module.security.damo;

public class POPBcipher {
    private Mode mode = null;
    private BlockAlg alg = null;
    private int modeNum = 0;
    private boolean initflag = false;


    public int Initialize(byte[] mk, int algNum, int modeNum, byte[] iv) {
        // Cleared first, so a failed reinitialisation leaves the object unusable rather than
        // half-configured.
        initflag = false;
        if (algNum == 10) {
            this.alg = new ARIA();
        } else if (algNum == 11) {
            this.alg = new SEED();
        } else if (algNum == 12) {
            this.alg = new AES();
        } else {
            return -11;
        }

        if (modeNum == 20) {
            this.mode = new ECBmode();
        } else if (modeNum == 21) {
            this.mode = new CBCmode();
        } else if (modeNum == 22) {
            this.mode = new CFBmode();
        } else if (modeNum == 23) {
            this.mode = new OFBmode();
        } else if (modeNum == 24) {
            this.mode = new CTRmode();
        } else {
            return -12;
        }

        if (mk.length != 16) {
            return -13;
        }

        // Because of short-circuiting, ECB never reads iv, so iv may be null there. Other modes
        // need at least 16 bytes.
        if ((modeNum != 20) &&
                (iv.length < 16)) {
            return -14;
        }


        this.mode.Initialize(mk, this.alg, iv);

        this.modeNum = modeNum;
        initflag = true;
        return 0;
    }


    public int Encrypt(byte[] out, byte[] in, int inLen, boolean padflag) {
        if (!initflag) {
            return -15;
        }

        if (inLen == 0) {
            return -16;
        }

        // Holds inLen plus one full block, the most AddPadding can add. For example, inLen 20 with
        // a 16-byte block pads to 32.
        byte[] padData = new byte[inLen + this.alg.getBlockSize()];

        int Len;
        // only ECB and CBC work on whole blocks and need padding
        if ((this.modeNum == 20) || (this.modeNum == 21)) {
            if (padflag) {
                Len = Padding.AddPadding(padData, in, inLen, this.alg.getBlockSize());
                Len = this.mode.Encrypt(out, padData, Len);
            } else {
                if (inLen % this.alg.getBlockSize() != 0) {
                    return -17;
                }

                Len = this.mode.Encrypt(out, in, inLen);
            }
        } else {
            // CFB, OFB and CTR accept any length, so padflag is ignored and inLen is returned.
            Len = this.mode.Encrypt(out, in, inLen);
        }
        return Len;
    }


    public int Decrypt(byte[] out, byte[] in, int inLen, boolean padflag) {
        byte[] padData = new byte[inLen];

        if (!initflag) {
            return -15;
        }

        if (inLen == 0) {
            return -16;
        }

        int Len;
        if ((this.modeNum == 20) || (this.modeNum == 21)) {
            if (padflag) {
                Len = this.mode.Decrypt(padData, in, inLen);
                // Returns 0 when the last byte is not a valid pad count.
                Len = Padding.RemovePadding(out, padData, Len);
            } else {
                Len = this.mode.Decrypt(out, in, inLen);
            }
        } else {
            Len = this.mode.Decrypt(out, in, inLen);
        }
        return Len;
    }
}
