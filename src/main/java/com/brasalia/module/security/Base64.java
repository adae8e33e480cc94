/*
 * Decodes standard Base64 text to bytes, throwing on malformed input.
 */
package com.brasalia.module.security;

public class Base64
{
	public static byte[] base64Decode(String data)
	{
		return java.util.Base64.getDecoder().decode(data);
	}
}
