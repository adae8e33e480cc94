/*
 * Contract for a block cipher: key setup, then single-block encryption and decryption.
 */
package com.brasalia.module.security.damo;

public interface BlockAlg
{
  public void Initialize(byte[] key);
  
  public int Encrypt(byte[] out, byte[] in);
  
  public int Decrypt(byte[] out, byte[] in);
  
  public int getBlockSize();
}
