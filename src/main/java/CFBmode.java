/**
 * Turns the block cipher into a stream by encrypting the previous ciphertext block, starting from
 * the stored IV, and XORing the result with the data. Decryption also calls the cipher's Encrypt,
 * so only the forward direction is used. A trailing partial block XORs just its bytes with one
 * more keystream block, so any length is accepted.
 */
public class CFBmode implements Mode {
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
			this.input[i] = this.iv[i];
		
		int j;
		
		for(j=0; j<inLen/16; j++)
		{
			this.alg.Encrypt(output, input);
			for(int i=0; i<16; i++)
			{
				// The ciphertext block feeds back as the next cipher input.
				input[i] = out[16*j+i] = (byte)(output[i]^in[16*j+i]);
			}
		}
		if(inLen%16 !=0 )		// Not Multiple of 16
		{
			this.alg.Encrypt(output, input);
			for(int i=0; i<inLen%16; i++)
				out[16*j+i] = (byte)(output[i]^in[16*j+i]);					
			return inLen;
		} 
		else
			return inLen;
								
	}

	@Override
	public int Decrypt(byte[] out, byte[] in, int inLen) {
		for(int i=0; i<16; i++)
			this.input[i] = this.iv[i];
		
		int j;
		
		for(j=0; j<inLen/16; j++)
		{
			this.alg.Encrypt(output, input);
			for(int i=0; i<16; i++)
			{
				input[i] = in[16*j+i];
				out[16*j+i] = (byte)(output[i]^in[16*j+i]);
			}
		}
		if(inLen%16 !=0 )
		{
			this.alg.Encrypt(output, input);
			for(int i=0; i<inLen%16; i++)
				out[16*j+i] = (byte)(output[i]^in[16*j+i]);											
			return inLen;
		} 
		else
			return inLen;
						
	}
}
