package com.brasalia.module.security.damo;

/**
 * Every implementation restarts from the Initialize iv on each Encrypt or Decrypt call.
 */
public interface Mode
{
  public void Initialize(byte[] mk, BlockAlg alg, byte[] iv);
  
  public int Encrypt(byte[] out, byte[] in, int inLen);
  
  public int Decrypt(byte[] out, byte[] in, int inLen);
}
