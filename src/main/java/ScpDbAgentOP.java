/*
 * Fetches a key string for a database column from a remote server over TCP. GetSkey builds a
 * delimited request with a timestamp and wraps it in a 6-byte typed header. It appends a SHA-1
 * digest, encrypts the result under a fresh random session key, encrypts that key under the static
 * sKey, and frames everything behind an 8-byte header. The reply travels back through
 * requestPKPMsg, resolvePKPMsg and resolvePKDMsg in reverse. All server settings are static, so
 * every instance shares them, and one AgentInit overload must run before GetSkey.
 */
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Properties;

public class ScpDbAgentOP {

	/**
	 * Both AgentInit overloads set this to 1; the file-based overload then returns 118 instead of
	 * reloading, while GetSkey does not consult it.
	 */
	private static int scpAgentApiInitFlag = 0;
	private static String serverIp;
	private static String serverPort;
	private static String serverIp2;
	private static String serverPort2;
	private static String iniCharset;
	/**
	 * Stays 0 unless init sees both a non-empty second IP and port, which sets it to 1; GetSkey
	 * then flips it between 1 and 2 whenever the preferred server fails and the other answers.
	 */
	private static int serverIndex = 0;
	/**
	 * Milliseconds; ConnectTimeout goes to Socket.connect and RecvTimeout to setSoTimeout for
	 * every request.
	 */
	private static int ConnectTimeout;
	private static int RecvTimeout;
	/**
	 * Byte 19 separates fields in both request and reply text; it is not a regex metacharacter, so
	 * String.split on sDelimiter splits on that literal character.
	 */
	private static byte[] bDelimiter = { 19 };
	private static String sDelimiter = new String(bDelimiter);

	/**
	 * IV paired with the per-request session key when encrypting the request body and decrypting
	 * the reply body.
	 */
	private static final byte[] ivData = new byte[] { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };

	/**
	 * Static key and IV used only to wrap and unwrap the session key through sEncrypt and
	 * sDecrypt.
	 */
	private static byte[] sKey = new byte[] { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
	private static byte[] sIv = new byte[] { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };

	/**
	 * Only null or zero length count as missing; a single space returns false.
	 */
	public static boolean checkNull(String s) {
		boolean flag = false;
		if (s == null) {
			flag = true;
		} else if (s.length() < 1) {
			flag = true;
		}

		return flag;
	}

	/**
	 * Opens one socket per call, writes the whole frame, then reads the reply's 8-byte header and
	 * returns only the body after it; setSoLinger(true, 0) makes close reset the connection
	 * instead of lingering.
	 */
	private byte[] requestPKPMsg(byte[] PKP, String ip, String port) throws Exception {
		Socket socket = null;
		OutputStream os = null;
		InputStream is = null;

		byte[] recvPKP = null;
		try {

			socket = new Socket();
			socket.connect(new InetSocketAddress(ip, Integer.parseInt(port)), ConnectTimeout);
			socket.setSoTimeout(RecvTimeout);
			socket.setReuseAddress(true);
			socket.setSoLinger(true, 0);

			os = socket.getOutputStream();
			os.write(PKP);
			os.flush();

			is = socket.getInputStream();

			byte[] identifier = new byte[2];
			byte[] version = new byte[2];
			byte[] lenBuffer = new byte[4];

			int readLen = 0;
			int readTotalLen = 0;
			int recvPKPLen = 0;

			// The header is read with single read calls, so a read that returns fewer bytes than
			// requested is treated as a protocol error rather than retried.
			readLen = is.read(identifier, 0, 2);
			if (readLen < 2 || identifier[0] != (byte)0xbe || identifier[1] != (byte)0xef) {
				throw new Exception("protocol identifier error");
			}

			readLen = is.read(version, 0, 2);
			if (readLen < 2 || version[0] != 0x01 || version[1] != 0x01) {
				throw new Exception("protocol version error");
			}

			readLen = is.read(lenBuffer, 0, 4);
			if (readLen < 4) {
				throw new Exception("protocol length error");
			}
			// Big-endian count of body bytes following the 8-byte header, matching what
			// createPKPMsg writes.
			recvPKPLen = byteArrayToInt(lenBuffer);

			recvPKP = new byte[recvPKPLen];
			// A read may return only part of the body, so reading loops until the count is
			// reached; end of stream first gives -1 and throws.
			do {
				readLen = is.read(recvPKP, readTotalLen, recvPKPLen - readTotalLen);
				if (readLen < 0) {
					throw new Exception("protocol length error");
				}
				readTotalLen += readLen;
			} while (readTotalLen < recvPKPLen);

		} catch (NumberFormatException e) {
			throw e;
		} catch (UnknownHostException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				if (os != null)
					os.close();
				if (is != null)
					is.close();
				if (socket != null)
					socket.close();
			} catch (IOException e) {
				throw new Exception(e);
			}
		}

		return recvPKP;
	}

	/**
	 * Big-endian decode; the masks drop sign extension, e.g. {0x00,0x00,0x01,0x80} gives 384,
	 * whereas the unmasked byte 0x80 would be -128 and set every high bit.
	 */
	private static int byteArrayToInt(byte[] data) {
		return (data[0] << 24) & 0xff000000 | (data[1] << 16) & 0x00ff0000 | (data[2] << 8)
				& 0x0000ff00 | data[3] & 0x000000ff;
	}

	/**
	 * Big-endian 16-bit decode, e.g. {0x01,0x20} gives 288; since the result is a short, values
	 * from 0x8000 up come out negative.
	 */
	private static short byteArrayToShort(byte[] data) {
		return (short) ((data[0] << 8) & 0xff00 | data[1] & 0x00ff);
	}

	/**
	 * Wraps the session key for the request; sDecrypt unwraps the session key carried in the
	 * reply.
	 */
	private byte[] sEncrypt(byte[] in) throws Exception {
		return cisEncrypt(12, 21, sKey, sIv, in);
	}

	private byte[] sDecrypt(byte[] in) throws Exception {
		return cisDecrypt(12, 21, sKey, sIv, in);
	}

	/**
	 * Decrypts into a buffer the size of the ciphertext, then trims it to the length Decrypt
	 * returns; a negative length throws.
	 */
	private byte[] cisDecrypt(int alg, int mode, byte[] key, byte[] iv, byte[] in)
			throws Exception {
		POPBcipher cipher = new POPBcipher();
		byte[] decBufTemp = null;
		byte[] decBuf = null;
		int decBufLen;

		cipher.Initialize(key, alg, mode, iv);

		decBufTemp = new byte[in.length];
		decBufLen = cipher.Decrypt(decBufTemp, in, in.length, true);
		if (decBufLen < 0) {
			throw new Exception("cis error : decrypt");
		}

		decBuf = new byte[decBufLen];
		System.arraycopy(decBufTemp, 0, decBuf, 0, decBufLen);

		return decBuf;
	}

	private byte[] cisEncrypt(int alg, int mode, byte[] key, byte[] iv, byte[] in)
			throws Exception {
		POPBcipher cipher = new POPBcipher();
		byte[] encBuf = null;
		int encBufLen;

		cipher.Initialize(key, alg, mode, iv);

		// Sizes the output to the next multiple of 16 strictly above the input: 20 bytes gives 32,
		// 32 gives 48; this full rounded buffer is returned and its length goes into the frame.
		encBuf = new byte[(in.length / 16 + 1) * 16];
		encBufLen = cipher.Encrypt(encBuf, in, in.length, true);
		if (encBufLen < 0) {
			throw new Exception("cis error : encrypt");
		}

		return encBuf;
	}

	/**
	 * Body layout: 2-byte length, wrapped session key, 2-byte length, encrypted message; the
	 * decrypted message is 2-byte length, PKD, 2-byte length, digest; returns PKD after the digest
	 * matches.
	 */
	private byte[] resolvePKPMsg(byte[] PKP) throws  Exception {
		byte[] bEncSKeyLen = new byte[2];
		System.arraycopy(PKP, 0, bEncSKeyLen, 0, 2);
		short encSKeyLen = byteArrayToShort(bEncSKeyLen);
		byte[] encSKey = new byte[encSKeyLen];
		System.arraycopy(PKP, 2, encSKey, 0, encSKeyLen);
		byte[] bSessionKey = sDecrypt(encSKey);

		byte[] bEncMsgLen = new byte[2];
		System.arraycopy(PKP, 2 + encSKeyLen, bEncMsgLen, 0, 2);
		short encMsgLen = byteArrayToShort(bEncMsgLen);
		byte[] encMsg = new byte[encMsgLen];
		System.arraycopy(PKP, 2 + encSKeyLen + 2, encMsg, 0, encMsgLen);
		// The session key unwrapped from this reply decrypts its message, so each reply carries
		// its own key.
		byte[] msg = cisDecrypt(12, 21, bSessionKey, ivData, encMsg);

		byte[] bPKDLen = new byte[2];
		byte[] bSigPKDLen = new byte[2];
		System.arraycopy(msg, 0, bPKDLen, 0, 2);
		short PKDLen = byteArrayToShort(bPKDLen);
		byte[] PKD = new byte[PKDLen];
		System.arraycopy(msg, 2, PKD, 0, PKDLen);
		System.arraycopy(msg, 2 + PKDLen, bSigPKDLen, 0, 2);
		short sigPKDLen = byteArrayToShort(bSigPKDLen);
		byte[] sigPKD = new byte[sigPKDLen];
		System.arraycopy(msg, 2 + PKDLen + 2, sigPKD, 0, sigPKDLen);

		boolean ret = verifyPKD(sigPKD, PKD);

		if (!ret) {
			throw new Exception("protocol verify fail");
		}

		return PKD;
	}

	/**
	 * Recomputes SHA-1 over PKD and compares it byte for byte with the received 20-byte digest.
	 */
	private boolean verifyPKD(byte[] sigData, byte[] PKD) throws NoSuchAlgorithmException {
		MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
		boolean ret = Arrays.equals(sigData, messageDigest.digest(PKD));

		return ret;
	}

	/**
	 * One full round trip to one server; wrapping the checked exceptions lets GetSkey's failover
	 * catch every failure as Exception.
	 */
	private String getContext(byte[] PKP, String ip, String port) throws Exception {
		String context = null;
		byte[] recvPKP = null;
		byte[] recvPKD = null;

		recvPKP = requestPKPMsg(PKP, ip, port);

		try {
			recvPKD = resolvePKPMsg(recvPKP);
		} catch (InvalidKeyException e) {
			throw new Exception(e);
		} catch (NoSuchAlgorithmException e) {
			throw new Exception(e);
		} catch (InvalidAlgorithmParameterException e) {
			throw new Exception(e);
		}

		try {
			context = resolvePKDMsg(recvPKD);
		} catch (UnsupportedEncodingException e) {
			throw new Exception(e);
		}

		return context;
	}

	/**
	 * Standard Base64 alphabet indexed by 6-bit value; this static block runs before the map2
	 * block below because static initializers run in textual order, and map2 depends on it.
	 */
	static final char[] map1 = new char[64];
	static {
		int i = 0;
		for (char c = 'A'; c <= 'Z'; c++)
			map1[i++] = c;
		for (char c = 'a'; c <= 'z'; c++)
			map1[i++] = c;
		for (char c = '0'; c <= '9'; c++)
			map1[i++] = c;
		map1[i++] = '+';
		map1[i++] = '/';
	}

	/**
	 * Null or empty input returns null rather than an empty array.
	 */
	public static byte[] AgentB64ToRaw(String in) {
		if ((in == null) || (in.length() == 0)) {
			return null;
		} else {
			return b64decode(in.toCharArray(), 0, in.toCharArray().length);
		}
	}

	/**
	 * Reverse lookup for ASCII codes; -1 marks characters outside the alphabet, including '='.
	 */
	private static final byte[] map2 = new byte[128];
	static {
		for (int i = 0; i < map2.length; i++)
			map2[i] = -1;
		for (int i = 0; i < 64; i++)
			map2[map1[i]] = (byte) i;
	}

	/**
	 * Requires a multiple of 4 characters, strips trailing '=' and sizes output as iLen*3/4; for
	 * "TWE=" iLen drops to 3 and oLen to 2, the missing fourth char reads as 'A' (value 0) and o2
	 * is skipped because op reaches oLen.
	 */
	private static byte[] b64decode(char[] in, int iOff, int iLen) {
		if (iLen % 4 != 0)
			throw new IllegalArgumentException(
					"Length of Base64 encoded input string is not a multiple of 4.");
		while (iLen > 0 && in[iOff + iLen - 1] == '=')
			iLen--;
		int oLen = (iLen * 3) / 4;
		byte[] out = new byte[oLen];
		int ip = iOff;
		int iEnd = iOff + iLen;
		int op = 0;
		while (ip < iEnd) {
			int i0 = in[ip++];
			int i1 = in[ip++];
			int i2 = ip < iEnd ? in[ip++] : 'A';
			int i3 = ip < iEnd ? in[ip++] : 'A';
			// Codes above 127 would index past map2, so they are rejected before lookup.
			if (i0 > 127 || i1 > 127 || i2 > 127 || i3 > 127)
				throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
			int b0 = map2[i0];
			int b1 = map2[i1];
			int b2 = map2[i2];
			int b3 = map2[i3];
			if (b0 < 0 || b1 < 0 || b2 < 0 || b3 < 0)
				throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
			int o0 = (b0 << 2) | (b1 >>> 4);
			int o1 = ((b1 & 0xf) << 4) | (b2 >>> 2);
			int o2 = ((b2 & 3) << 6) | b3;
			out[op++] = (byte) o0;
			if (op < oLen)
				out[op++] = (byte) o1;
			if (op < oLen)
				out[op++] = (byte) o2;
		}
		return out;
	}

	/**
	 * Reply PKD starts with version bytes 01 00 and four type bytes; types 00 0b 01 00 and 00 0b
	 * 01 01 are handled identically: the UTF-8 text after byte 6 is split on the delimiter, field
	 * 0 must be "0", and field 5 is Base64-decoded into a String using the platform default
	 * charset.
	 */
	private String resolvePKDMsg(byte[] PKD) throws Exception {
		if (PKD[0] == 0x01 && PKD[1] == 0x00) {
			if (PKD[2] == 0x00 && PKD[3] == 0x0b && PKD[4] == 0x01 && PKD[5] == 0x00) {
				byte[] bMsg = new byte[PKD.length - 6];
				System.arraycopy(PKD, 6, bMsg, 0, bMsg.length);
				String msg = new String(bMsg, "UTF-8");

				String[] contextData = msg.split(sDelimiter);
				if (!"0".equals(contextData[0])) {
					throw new Exception("protocol response error");
				}

				return new String(b64decode(contextData[5].toCharArray(), 0,
						contextData[5].toCharArray().length));
			} else if (PKD[2] == 0x00 && PKD[3] == 0x0b && PKD[4] == 0x01 && PKD[5] == 0x01) {
				byte[] bMsg = new byte[PKD.length - 6];
				System.arraycopy(PKD, 6, bMsg, 0, bMsg.length);
				String msg = new String(bMsg, "UTF-8");

				String[] contextData = msg.split(sDelimiter);
				if (!"0".equals(contextData[0])) {
					throw new Exception("protocol response error");
				}

				return new String(b64decode(contextData[5].toCharArray(), 0,
						contextData[5].toCharArray().length));
			} else {
				throw new Exception("protocol msg type error");
			}
		}

		throw new Exception("protocol msg version error");
	}

	/**
	 * Joins the five arguments and a 14-digit local timestamp with the delimiter, then prefixes
	 * header bytes 01 00 00 0a 01 00; replies carry 0b in byte 3 instead of 0a.
	 */
	private byte[] createPKDGetKeyMsg(String agent_id, String db_name, String db_owner,
			String table_name, String column_name) throws Exception {
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat dataFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		String timestamp = dataFormat.format(calendar.getTime());

		String msg = new StringBuilder(agent_id).append(sDelimiter).append(db_name)
				.append(sDelimiter).append(db_owner).append(sDelimiter).append(table_name)
				.append(sDelimiter).append(column_name).append(sDelimiter).append(timestamp)
				.toString();

		byte[] bMsg = null;

		try {
			bMsg = msg.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new Exception(e);
		}

		byte[] PKD = new byte[6 + bMsg.length];
		PKD[0] = 0x01;
		PKD[1] = 0x00;
		PKD[2] = 0x00;
		PKD[3] = 0x0a;
		PKD[4] = 0x01;
		PKD[5] = 0x00;

		System.arraycopy(bMsg, 0, PKD, 6, bMsg.length);

		return PKD;
	}

	/**
	 * Rejects any null or empty argument, builds and encrypts the request once, then sends it
	 * according to serverIndex; on failover the same encrypted bytes, with the same session key,
	 * are resent.
	 */
	public String GetSkey(String agent_id, String db_name, String db_owner, String table_name,
			String column_name) throws Exception {

		if (checkNull(agent_id)) {
			throw new Exception("agent_id is null");
		} else if (checkNull(db_name)) {
			throw new Exception("db_name is null");
		} else if (checkNull(db_owner)) {
			throw new Exception("db_owner is null");
		} else if (checkNull(table_name)) {
			throw new Exception("table_name is null");
		} else if (checkNull(column_name)) {
			throw new Exception("column_name is null");
		}

		byte[] PKD = createPKDGetKeyMsg(agent_id, db_name, db_owner, table_name, column_name);

		byte[] PKP;

		try {
			PKP = createPKPMsg(PKD);
		} catch (InvalidKeyException e) {
			throw new Exception(e);
		} catch (NoSuchAlgorithmException e) {
			throw new Exception(e);
		} catch (InvalidKeySpecException e) {
			throw new Exception(e);
		} catch (SignatureException e) {
			throw new Exception(e);
		} catch (InvalidAlgorithmParameterException e) {
			throw new Exception(e);
		}

		String context = null;

		// serverIndex: 0 = single server, 1 = primary preferred, 2 = secondary preferred
		if (serverIndex == 0) {
			// Single-server mode makes one attempt, and its exception reaches the caller.
			context = getContext(PKP, serverIp, serverPort);
		} else if (serverIndex == 1) {
			try {
				context = getContext(PKP, serverIp, serverPort);
			} catch (Exception e) {
				e.printStackTrace();
				// If the secondary also fails, its exception propagates and serverIndex stays 1;
				// on success serverIndex becomes 2, so later calls try the secondary first.
				context = getContext(PKP, serverIp2, serverPort2);
				serverIndex = 2;
			}
		} else if (serverIndex == 2) {
			try {
				context = getContext(PKP, serverIp2, serverPort2);
			} catch (Exception e) {
				e.printStackTrace();
				// Mirror of the case above: success here switches later calls back to the primary
				// first.
				context = getContext(PKP, serverIp, serverPort);
				serverIndex = 1;
			}
		}

		return context;
	}

	/**
	 * Big-endian 2-byte encode, the inverse of byteArrayToShort.
	 */
	private static byte[] shortToByteArray(short value) {
		byte[] data = new byte[2];
		data[0] = (byte) ((value & 0xff00) >> 8);
		data[1] = (byte) (value & 0xff);

		return data;
	}

	/**
	 * The 20-byte SHA-1 digest serves as the integrity check that verifyPKD repeats on replies.
	 */
	private byte[] signPKD(byte[] PKD) throws NoSuchAlgorithmException {
		MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
		return messageDigest.digest(PKD);
	}

	/**
	 * Example: a 50-byte PKD gives msg 2+50+2+20 = 74 bytes, which cisEncrypt pads to 80; the body
	 * is then 2 + wrapped key length + 2 + 80 bytes behind the 8-byte header.
	 */
	private byte[] createPKPMsg(byte[] PKD) throws Exception {
		short PKDLen = (short) PKD.length;
		byte[] sigPKD = null;
		short sigPKDLen = 0;

		sigPKD = signPKD(PKD);
		sigPKDLen = (short) sigPKD.length;
		byte[] msg = new byte[2 + PKDLen + 2 + sigPKDLen];
		byte[] bPKDLen = shortToByteArray(PKDLen);
		System.arraycopy(bPKDLen, 0, msg, 0, 2);
		System.arraycopy(PKD, 0, msg, 2, PKDLen);

		byte[] bSigPKDLen = shortToByteArray(sigPKDLen);
		System.arraycopy(bSigPKDLen, 0, msg, 2 + PKDLen, 2);
		System.arraycopy(sigPKD, 0, msg, 2 + PKDLen + 2, sigPKDLen);

		byte[] bSessionKey = new byte[16];
		// A new key for each request, so no two requests share message encryption keys.
		new SecureRandom().nextBytes(bSessionKey);

		byte[] encMsg = cisEncrypt(12, 21, bSessionKey, ivData, msg);
		short encMsgLen = (short) encMsg.length;

		byte[] encSKey = sEncrypt(bSessionKey);
		short encSKeyLen = (short) encSKey.length;

		// The body length excludes the 8-byte header, and requestPKPMsg reads the reply's length
		// field the same way.
		int PKPLen = 2 + encSKeyLen + 2 + encMsgLen;
		byte[] PKP = new byte[8 + PKPLen];

		// header: identifier 0xBEEF, version 1.1, then 4-byte body length
		PKP[0] = (byte) 0xbe;
		PKP[1] = (byte) 0xef;
		PKP[2] = 0x01;
		PKP[3] = 0x01;

		byte[] bPKPLen = intToByteArray(PKPLen);
		System.arraycopy(bPKPLen, 0, PKP, 4, 4);

		byte[] bEncSKeyLen = shortToByteArray(encSKeyLen);
		System.arraycopy(bEncSKeyLen, 0, PKP, 8, 2);
		System.arraycopy(encSKey, 0, PKP, 10, encSKeyLen);

		byte[] bEncMsgLen = shortToByteArray(encMsgLen);
		System.arraycopy(bEncMsgLen, 0, PKP, 10 + encSKeyLen, 2);
		System.arraycopy(encMsg, 0, PKP, 10 + encSKeyLen + 2, encMsgLen);

		return PKP;
	}

	/**
	 * Big-endian 4-byte encode, the inverse of byteArrayToInt.
	 */
	private static byte[] intToByteArray(int value) {
		byte[] data = new byte[4];
		data[0] = (byte) ((value & 0xff000000) >> 24);
		data[1] = (byte) ((value & 0x00ff0000) >> 16);
		data[2] = (byte) ((value & 0x0000ff00) >> 8);
		data[3] = (byte) (value & 0x000000ff);

		return data;
	}

	/**
	 * Takes timeouts directly in milliseconds and falls back to 2000 and 5000 when either is
	 * missing or not numeric; it does not check the init flag, so calling it again overwrites the
	 * settings.
	 */
	public int AgentInit(String ip, String port, String ip2, String port2,
			String connectTimeout, String recvTimeout) throws Exception {
		if (checkNull(ip)) {
			throw new Exception("invalid ip address");
		} else if (checkNull(port)) {
			throw new Exception("invalid port address");
		}

		serverIp = ip;
		serverPort = port;
		serverIp2 = ip2;
		serverPort2 = port2;
		if (!(serverIp2 == null || "".equals(serverIp2) || serverPort2 == null || ""
				.equals(serverPort2))) {
			serverIndex = 1;
		}
		iniCharset = "UTF-8";
		try {
			ConnectTimeout = Integer.parseInt(connectTimeout);
		} catch (Exception e) {
			ConnectTimeout = 2000;
		}

		try {
			RecvTimeout = Integer.parseInt(recvTimeout);
		} catch (Exception e) {
			RecvTimeout = 5000;
		}
		scpAgentApiInitFlag = 1;

		return 0;
	}

	/**
	 * Returns 118 without rereading when already initialized; otherwise loads the properties file
	 * and sets the same static fields as the other overload.
	 */
	public int AgentInit(String iniFilePath) throws Exception {
		if (checkNull(iniFilePath)) {
			throw new Exception("iniFilePath is null");
		}

		if (scpAgentApiInitFlag == 1) {
			return 118;
		}

		Properties p = new Properties();

		try (FileInputStream fis = new FileInputStream(iniFilePath)) {
			p.load(fis);
		} catch (FileNotFoundException e) {
			throw new Exception(e);
		} catch (IOException e) {
			throw new Exception(e);
		}

		serverIp = p.getProperty("ServerIP");
		serverPort = p.getProperty("ServerPort");
		serverIp2 = p.getProperty("ServerIP2");
		serverPort2 = p.getProperty("ServerPort2");
		if (!(serverIp2 == null || "".equals(serverIp2) || serverPort2 == null || ""
				.equals(serverPort2))) {
			serverIndex = 1;
		}
		// CharSet "1" maps to EUC-KR; "2", the default "0" and any other value map to UTF-8.
		iniCharset = p.getProperty("CharSet", "0");

		if (iniCharset.equals("1")) {
			iniCharset = "EUC-KR";
		} else if (iniCharset.equals("2")) {
			iniCharset = "UTF-8";
		} else {
			iniCharset = "UTF-8";
		}

		// The file gives seconds (defaults 2 and 10), converted here to milliseconds; a
		// non-numeric value throws NumberFormatException instead of falling back.
		ConnectTimeout = Integer.parseInt(p.getProperty("ConnectTimeout", "2")) * 1000;
		RecvTimeout = Integer.parseInt(p.getProperty("RecvTimeout", "10")) * 1000;

		scpAgentApiInitFlag = 1;

		return 0;
	}
}
