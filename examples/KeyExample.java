/*
 * Example of a caller: takes the before and current keys of two columns from the key agent through
 * SecretKeyHelper, then encrypts a text with the current key (ARIA, CBC, padded) and decrypts it again.
 * Run: java -cp "target/classes:target/dependency/*" examples/KeyExample.java HOST PORT TEXT
 */
import com.brasalia.module.security.SecretKeyHelper;
import com.brasalia.module.security.StringOperator;
import com.brasalia.module.security.damo.POPBcipher;

import java.util.HexFormat;

public class KeyExample
{
	public static void main(String[] args)
	{
		if (args.length < 3)
		{
			System.err.println("usage: KeyExample HOST PORT TEXT");
			System.exit(1);
		}

		try
		{
			// the columns of stubs/keys.properties
			SecretKeyHelper keyHelper = SecretKeyHelper.getInstance(args[0], args[1], null, null, "2000", "5000",
					"damo_agent", "ORCL", "SCOTT", "CUSTOMER", "SSN_OLD", "SSN");
			byte[] key = StringOperator.StringToASCIIHex(keyHelper.getCurrentCryptoKeyString());

			POPBcipher cipher = new POPBcipher();
			int ret = cipher.Initialize(key, 10, 21, keyHelper.getInitKey());
			if (ret < 0)
			{
				throw new Exception("cipher initialize error : " + ret);
			}

			byte[] text = args[2].getBytes("UTF-8");
			byte[] enc = new byte[(text.length / 16 + 1) * 16];
			int encLen = cipher.Encrypt(enc, text, text.length, true);
			if (encLen < 0)
			{
				throw new Exception("cipher encrypt error : " + encLen);
			}
			System.out.println("cipher text : " + HexFormat.of().formatHex(enc, 0, encLen));

			byte[] dec = new byte[encLen];
			int decLen = cipher.Decrypt(dec, enc, encLen, true);
			if (decLen < 0)
			{
				throw new Exception("cipher decrypt error : " + decLen);
			}
			System.out.println("text        : " + new String(dec, 0, decLen, "UTF-8"));
		}
		catch (Exception e)
		{
			System.err.println(e.getMessage());
			System.exit(1);
		}
	}
}
