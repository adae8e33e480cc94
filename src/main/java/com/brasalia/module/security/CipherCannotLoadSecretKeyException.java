/*
 * Checked exception with only a no-argument constructor, so its message is null.
 */
package com.brasalia.module.security;

public class CipherCannotLoadSecretKeyException extends Exception
{
}
