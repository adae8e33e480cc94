/**
 * One block cipher; every mode here assumes 16-byte blocks.
 */
public interface BlockAlg {
	public void Initialize(byte [] key);
	// message length = block size
	public int Encrypt(byte [] out, byte [] in);
	// ciphertext length = block size
	public int Decrypt(byte [] out, byte [] in);
	
	public int getBlockSize();
}
