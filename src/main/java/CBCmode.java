/**
 * Chains 16-byte blocks: each plaintext block is XORed with the previous ciphertext block (the
 * stored IV for the first) before encryption, and decryption reverses this. Each call restarts
 * from the stored IV, and bytes past the last full block are neither read nor written.
 */
public class CBCmode implements Mode {
	private BlockAlg alg = null;
	private byte [] input = new byte[16];
	private byte [] output = new byte[16];
	private byte [] iv = new byte[16]; 
						
	@Override
	public void Initialize(byte[] mk, BlockAlg alg, byte[] iv) {
		this.alg = alg;
		this.alg.Initialize(mk);
		for(int i=0; i<16; i++)
			this.iv[i] = iv[i];
	}

	@Override
	public int Encrypt(byte[] out, byte[] in, int inLen) {
		for(int i=0; i<16; i++)
			this.output[i] = this.iv[i];
				
		for(int j=0; j<inLen/16; j++)
		{
			for(int i=0; i<16; i++)
				this.input[i] = (byte)(in[16*j+i]^output[i]);
			this.alg.Encrypt(output, input);
			for(int i=0; i<16; i++)
				out[16*j+i] = this.output[i];
		}

		return inLen;
	}

	@Override
	public int Decrypt(byte[] out, byte[] in, int inLen) {
		byte [] iv = new byte[16];
		for(int i=0; i<16; i++)
			iv[i] = this.iv[i];
		for(int j=0; j<inLen/16; j++)
		{
			for(int i=0; i<16; i++)
				this.input[i] = in[16*j+i];
			this.alg.Decrypt(output, input);
			for(int i=0; i<16; i++)
			{
				out[16*j+i] = (byte)(output[i]^iv[i]);
				// Keeps this ciphertext block as the next chaining value, while the local copy
				// leaves the stored IV intact for later calls.
				iv[i] = input[i];				
			}
		}
		return inLen;
	}
}
