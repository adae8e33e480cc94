/*
 * Converts text: a decimal string to an int, and a string of hex digit pairs to bytes, with two
 * characters making one byte, high nibble first.
 */
package com.brasalia.module.security;

public class StringOperator {

	public static int StrToInt(String data) throws Exception
	{
		try
		{
			// Null or non-numeric input raises NumberFormatException, which is rethrown unchanged.
			return Integer.valueOf(data).intValue() ;
		}
		catch(Exception ne)
		{
			throw ne ;
		}
	}
	
	/**
	 * 16진수 문자열을 바이트 배열로 변환
	 */
	public static byte[] StringToASCIIHex(String data) throws Exception
	{
	    byte[] source = null ;
	    byte[] result = null ;
	    int    sourceLen = 0 ;
	    
	    try
		{
	    	source = data.getBytes() ;
	    	sourceLen = source.length ;
	    	
	    	// Input shorter than two bytes is returned as its encoded bytes, not parsed.
	    	if(sourceLen < 2)
	    		return data.getBytes() ;
	    	
	    	// For example, "1A" gives one byte: '1' (0x31) puts 0x10 in the high nibble, then 'A'
	    	// (0x41) has bit 0x40, so 1+9=10 is ORed in, giving 0x1A.
	    	result    = new byte[sourceLen/2] ; 
	    	
		    for(int i=0 ; i<sourceLen; i++)
		    {  
		    	// Odd positions OR the low nibble into the byte that the preceding even position
		    	// started.
		    	if(i%2 != 0)
		    	{
		    		if((byte)(source[i] & 0x30) == 0x30){
		    			result[i/2] |= (source[i] & 0x0F) ;
		    		}
		    		else{
		    			// A letter has bit 0x40 set and low bits 1 to 6, so adding 9 yields 10 to
		    			// 15 for A–F or a–f.
		    			if((byte)(source[i] & 0x40) == 0x40 || 
		    			   (byte)(source[i] & 0x60) == 0x60){
		    				result[i/2] |= ((source[i] & 0x0F) + 9) ;
		    			}
		    			else{
		    				result[i/2] = (byte)result[i/2] ; 
		    			}
		    		}
		    	}
		    	else
		    	{
		    		if((byte)(source[i] & 0x30) == 0x30){
		    			result[i/2] = (byte)((source[i] & 0x0F) << 4);
		    		}
		    		else{
		    			if((byte)(source[i] & 0x40) == 0x40 || 
		    			   (byte)(source[i] & 0x60) == 0x60){
		    				result[i/2] = (byte)(((source[i] & 0x0F) + 9) << 4) ;
		    			}
		    			else{
		    				result[i/2] = 0x00 ; 
		    			}
		    		}
		    	}
		    }
	    
		}
		catch(Exception e)
		{
			e.printStackTrace() ;
			result = null ;
			throw e ;
		}
		  
	    return result ;
	}
}
