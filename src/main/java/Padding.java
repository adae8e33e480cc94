/**
 * Pads data to a whole block with n bytes that each hold the value n, always adding 1 to blockLen
 * bytes, and strips such padding. Both methods return 0 when the buffer or the pad value is
 * unsuitable.
 */
public class Padding {

	public static int AddPadding(byte [] out, byte [] in, 
			int inLen, int blockLen) {
		byte rm = (byte) (blockLen - inLen%blockLen);
		if(inLen + rm > out.length)
			return 0;
		for(int i = 0; i<inLen; i++)
			out[i] = in[i];
		for(int i = 0; i<rm; i++)
			out[inLen+i] = rm;
		return inLen + rm;
	}

	public static int RemovePadding(byte [] out, byte [] in, int inLen) {
		if( inLen == 0 )
			return 0;
		int tLen = inLen - in[inLen-1];
		if(in[inLen-1] < 1 || in[inLen-1] > 16 || tLen < 0 || tLen > out.length)
			return 0;
		for(int i =0; i<tLen; i++)
			out[i] = in[i];
		return tLen;
	}
}
