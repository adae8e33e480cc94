/**
 * Encrypts or decrypts each 16-byte block on its own with the cipher, with no chaining, and
 * ignores the IV argument. Only whole blocks are processed, and the return value is inLen even
 * when trailing bytes were skipped.
 */
public class ECBmode implements Mode {
	private BlockAlg alg = null;
	private byte [] input = new byte[16];
	private byte [] output = new byte[16];

	public void Initialize(byte[] mk, BlockAlg alg, byte[] iv) {
		this.alg = alg;
		this.alg.Initialize(mk);
	}

	@Override
	public int Encrypt(byte[] out, byte[] in, int inLen) {
		for(int j=0; j<inLen/16; j++)
		{
			for(int i=0; i<16; i++)
				input[i] = in[16*j+i];
			this.alg.Encrypt(output, input);
			for(int i=0; i<16; i++)
				out[16*j+i] = output[i];
		}

		return inLen;
	}

	@Override
	public int Decrypt(byte[] out, byte[] in, int inLen) {
		for(int j=0; j<inLen/16; j++)
		{
			for(int i=0; i<16; i++)
				input[i] = in[16*j+i];
			this.alg.Decrypt(output, input);
			for(int i=0; i<16; i++)
				out[16*j+i] = output[i];
		}
		return inLen;
	}


}
