/**
 * Picks a block cipher and a mode from numeric codes, checks the key and IV, then encrypts or
 * decrypts through the chosen mode. Initialize must succeed first, or Encrypt and Decrypt return
 * -15. For ECB and CBC it can add or strip padding so any length works, while the other modes take
 * any length directly. Failures come back as negative codes.
 */
public class POPBcipher{
	private Mode mode=null;
	private BlockAlg alg=null;
	private int modeNum=0;
	private boolean initflag=false;
	
	public int Initialize(byte[] mk, int algNum, int modeNum, byte iv[])
	{	
		// Cleared first so that a failed re-initialization leaves the object unusable instead of
		// keeping a stale mode.
		this.initflag=false;
		
		if (algNum == 10)		// ARIA
		{
			alg=new ARIA();
		} 
		else if(algNum == 11)	// SEED
		{
			alg = new SEED();					
		} 						
		else if(algNum == 12)	// AES
		{
			alg = new AES();
		} 
		else
			return -11;		
		
		if (modeNum == 20)		// ECB
		{
			mode=new ECBmode();				
		} 
		else if(modeNum == 21)	// CBC
		{
			mode=new CBCmode();					
		} 
		else if(modeNum == 22)	// CFB
		{
			mode=new CFBmode();					
		} 
		else if(modeNum == 23)	// OFB
		{
			mode=new OFBmode();					
		} 						
		else if(modeNum == 24)	// CTR
		{
			mode=new CTRmode();					
		}
		else
			return -12;
		
		if (mk.length != 16)
		{
			return -13;
		}
		
		// ECB takes no IV, so only the other modes need at least 16 bytes.
		if (modeNum != 20 && iv.length < 16)
		{
			return -14;
		}

		this.mode.Initialize(mk, alg, iv);
		this.modeNum=modeNum;
	    this.initflag=true;
		
		return 0;		
	}
	
	public int Encrypt(byte[] out, byte[] in, int inLen, boolean padflag)
	{
		int Len=0;
		
		if(this.initflag==false)	return -15;
		if(inLen==0)	return -16;
		
		// This leaves room for the input plus up to one full block of padding, e.g. 20 bytes pad
		// to 32 and 32 bytes pad to 48.
		byte [] padData = new byte[inLen+this.alg.getBlockSize()];
		
		if (this.modeNum == 20 || this.modeNum==21)
		{
			if(padflag == true)
			{
				Len = Padding.AddPadding(padData, in, inLen, this.alg.getBlockSize());
				Len = this.mode.Encrypt(out, padData, Len);
			}
			else if(inLen % this.alg.getBlockSize() == 0)
				Len = this.mode.Encrypt(out, in, inLen);
			else
				return -17;
		}
		else
		{					
			Len = this.mode.Encrypt(out, in, inLen);
		}
		
		return Len;
	}
	
	public int Decrypt(byte[] out, byte[] in, int inLen, boolean padflag)
	{
		byte [] padData = new byte[inLen];
		int Len;
		
		if(this.initflag==false)	return -15;
		if(inLen==0)	return -16;
		
		if (this.modeNum == 20 || this.modeNum==21)
		{
			if(padflag == true)
			{
				Len = this.mode.Decrypt(padData, in, inLen);
				Len = Padding.RemovePadding(out, padData, Len);
			}
			else
				Len = this.mode.Decrypt(out, in, inLen);
		}
		else
			Len = this.mode.Decrypt(out, in, inLen);
		
		return Len;
	}
}
