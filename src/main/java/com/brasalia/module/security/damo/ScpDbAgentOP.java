package com.brasalia.module.security.damo;

import com.brasalia.module.security.Base64;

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

/**
 * Requests a key from the DamoDBFW Agent. All settings are static, so every instance shares one
 * server, one set of timeouts and one failover state.
 */
public class ScpDbAgentOP
{
	// scp db agent api 초기화 여부
	private static int scpAgentApiInitFlag = 0;

	// ini 파일을 이용하여 서버IP, 서버포트, 연결대기시간, 응답대기시간 설정
	private static String serverIp;   // Damo DBfw server ip address
	private static String serverPort;   // Damo DBfw server port
	private static String serverIp2;
	private static String serverPort2;
	private static String iniCharset;   // INI file Current charset
	private static int serverIndex = 0;
	private static int ConnectTimeout;   // 연결대기시간 milli seconds 단위
	private static int RecvTimeout;      // 응답대기시간 milli seconds 단위
	/**
	 * A single byte of value 19 joins the request fields and splits the reply fields.
	 */
	private static byte[] bDelimiter = {19};

	private static String sDelimiter = new String(bDelimiter);

	private static final byte[] ivData = new byte[16];
	private static byte[] sKey = new byte[16]; // placeholder
	private static byte[] sIv = new byte[16]; // placeholder

	static final char[] map1 = new char[64];

	/**
	 * Fills the standard Base64 alphabet A-Z, a-z, 0-9, '+', '/' so that each char's index is its
	 * 6-bit value.
	 */
	static
	{
		int i = 0;
        
		for (char c = 'A'; c <= 'Z'; c++) {
			map1[i++] = c;
		}
        
		for (char c = 'a'; c <= 'z'; c++) {
			map1[i++] = c;
		}
        
		for (char c = '0'; c <= '9'; c++) {
			map1[i++] = c;
		}
        
		map1[i++] = '+';
		map1[i++] = '/';
	}

	private static final byte[] map2 = new byte[128];

	/**
	 * Reverse table: -1 marks any ASCII char outside the alphabet, so decoding can reject it.
	 */
	static
	{
		for (int i = 0; i < map2.length; i++) {
			map2[i] = -1;
		}
        
		for (int i = 0; i < 64; i++) {
			map2[map1[i]] = (byte) i;
		}
	}

	/**
	 * True for null or an empty string. A whitespace-only string counts as present.
	 */
	public static boolean checkNull(String s)
	{
		boolean flag = false;
        
		if (s == null)
		{
			flag = true;
		}
		else if (s.length() < 1)
		{
			flag = true;
		}
        
		return flag;
	}

	// DamoSKey를 요청하기 위해 메시지를 서버(DamoDBFW Agent)로 보내고 받은 메시지를 레턴(PKP)
	private byte[] requestPKPMsg(byte[] PKP, String ip, String port) throws Exception
	{
		Socket socket = null;
		OutputStream os = null;
		InputStream is = null;
		int readLen = 0, readTotalLen = 0, recvPKPLen = 0;
		byte[] recvPKP = null;
        
		try
		{
			socket = new Socket();
			socket.connect(new InetSocketAddress(ip, Integer.parseInt(port)), ConnectTimeout);
			socket.setSoTimeout(RecvTimeout);
			socket.setReuseAddress(true);
			// With linger set to 0, close resets the connection instead of a normal shutdown.
			socket.setSoLinger(true, 0);
            
			os = socket.getOutputStream();
			os.write(PKP);
			os.flush();
            
			is = socket.getInputStream();
            
			// recive Protocol decision
			byte[] identifier = new byte[2];
			byte[] version = new byte[2];
			byte[] lenBuffer = new byte[4];
            
			readLen = is.read(identifier, 0, 2);
            
			// Each header field is taken from one read call, so a short read here is an error
			// rather than a retry.
			if ((readLen < 2) || (identifier[0] != (byte) 0xBE) || (identifier[1] != (byte) 0xEF))
			{
				throw new Exception("protocol identifier error");
			}
            
			readLen = is.read(version, 0, 2);
            
			if ((readLen < 2) || (version[0] != (byte) 0x01) || (version[1] != (byte) 0x01))
			{
				throw new Exception("protocol version error");
			}
            
			readLen = is.read(lenBuffer, 0, 4);
            
			if (readLen < 4)
			{
				throw new Exception("protocol length error");
			}
            
			// The 4-byte length covers only the body after the 8-byte header, matching PKPLen in
			// createPKPMsg.
			recvPKPLen = byteArrayToInt(lenBuffer);
			recvPKP = new byte[recvPKPLen];
            
			// recive KeyPacket
			do
			{
				readLen = is.read(recvPKP, readTotalLen, recvPKPLen - readTotalLen);
				if (readLen < 0)
				{
					throw new Exception("protocol length error");
				}
				readTotalLen += readLen;
			} 
            while (readTotalLen < recvPKPLen);
		}
		catch (NumberFormatException nfe)
		{
			throw nfe;
		}
		catch (UnknownHostException uhe)
		{
			throw uhe;
		}
		catch (IOException ioe)
		{
			throw ioe;
		}
		catch (Exception e)
		{
			throw e;
		}
		finally
		{
			try
			{
				if (os != null) os.close();

				if (is != null) is.close();

				if (socket != null) socket.close();
			} 
            catch (IOException e1)
			{
				throw new Exception(e1);
			}
		}
		return recvPKP;
	}

	// byte array to int, 바이트에서 int 변환(빅인디안)
	private static int byteArrayToInt(byte[] data)
	{
		// Masks each shifted byte so a negative byte's sign bits do not spill, e.g.
		// {0x00,0x00,0x01,0x84} gives 388.
		return ((data[0] << 24) & 0xFF000000) | ((data[1] << 16) & 0x00FF0000) | ((data[2] << 8) & 0x0000FF00) | (data[3] & 0x000000FF);
	}

	// byte array to short, 바이트에서 short 변환(빅인디안)
	private static short byteArrayToShort(byte[] data)
	{
		// Values above 0x7FFF come back negative, e.g. {0x01,0x00} gives 256 but {0x80,0x00} gives
		// -32768.
		return (short) (((data[0] << 8) & 0xFF00) | (data[1] & 0x00FF));
	}

	// 데이터를 고정키로 암호화
	private byte[] sEncrypt(byte[] in) throws Exception
	{
		// Uses the fixed key and IV, so both ends must hold the same sKey and sIv.
		return cisEncrypt(12, 21, sKey, sIv, in);
	}

	// 데이터를 고정키로 복호화
	private byte[] sDecrypt(byte[] in) throws Exception
	{
		return cisDecrypt(12, 21, sKey, sIv, in);
	}

	private byte[] cisDecrypt(int alg, int mode, byte[] key, byte[] iv, 
    byte[] in) throws Exception
	{
		POPBcipher cipher = new POPBcipher();
		int decBufLen = 0;
		cipher.Initialize(key, alg, mode, iv);

		// The plaintext is never longer than the input, so the result is trimmed to decBufLen.
		byte[] decBufTemp = new byte[in.length];
		decBufLen = cipher.Decrypt(decBufTemp, in, in.length, true); 
		if(decBufLen < 0)
		{	
			throw new Exception("cis error : decrypt");
		}

		byte[] decBuf = new byte[decBufLen];
		System.arraycopy(decBufTemp, 0, decBuf, 0, decBufLen); 

		return decBuf;
	}

	private byte[] cisEncrypt(int alg, int mode, byte[] key, byte[] iv,
    byte[] in) throws Exception
	{
		POPBcipher cipher = new POPBcipher();
		int encBufLen = 0; 
		cipher.Initialize(key, alg, mode, iv);

		// Rounds up to the next multiple of 16 and always adds at least one block: 20 bytes gives
		// 32, 16 bytes gives 32. The whole buffer is returned, not encBufLen bytes.
		byte[] encBuf = new byte[((in.length/16)+1)*16];
		encBufLen = cipher.Encrypt(encBuf, in, in.length, true); 
		if(encBufLen < 0)
		{	
			throw new Exception("cis error : encrypt");
		}
		return encBuf;
	}

	// 서버(DamoDBFW Agent)로 부터 받은 메시지를 분석하여 서명이 확인된 PKD 추출
	private byte[] resolvePKPMsg(byte[] PKP) throws Exception
	{
		// 암호화된 세션키 Section 처리
		byte[] bEncSKeyLen = new byte[2];
		// Body layout after the header: [2-byte encSKeyLen][encSKey][2-byte encMsgLen][encMsg],
		// the same as createPKPMsg writes from offset 8.
		System.arraycopy(PKP, 0, bEncSKeyLen, 0, 2);

		short encSKeyLen = byteArrayToShort(bEncSKeyLen);
		byte[] encSKey = new byte[encSKeyLen];
		System.arraycopy(PKP, 2, encSKey, 0, encSKeyLen);

		// 암호화된 세션키를 고정키로 복호화
		byte[] bSessionKey = sDecrypt(encSKey);

		// ENC_MSG PKP Section 처리
		byte[] bEncMsgLen = new byte[2];

		System.arraycopy(PKP, 2 + encSKeyLen, bEncMsgLen, 0, 2);
		short encMsgLen = byteArrayToShort(bEncMsgLen);
		byte[] encMsg = new byte[encMsgLen];
		System.arraycopy(PKP, 2 + encSKeyLen + 2, encMsg, 0, encMsgLen);

		// 암호화된 데이터를 복호화된 세션키를 이용하여 복호화
		byte[] msg = cisDecrypt(12, 21, bSessionKey, ivData, encMsg);

		// PKD 와 Signature 추출
		byte[] bPKDLen = new byte[2];
		byte[] bSigPKDLen = new byte[2];
		byte[] PKD;

		// Decrypted layout: [2-byte PKDLen][PKD][2-byte sigLen][signature].
		System.arraycopy(msg, 0, bPKDLen, 0, 2);
		short PKDLen = byteArrayToShort(bPKDLen);
		PKD = new byte[PKDLen];
		System.arraycopy(msg, 2, PKD, 0, PKDLen);

		System.arraycopy(msg, 2 + PKDLen, bSigPKDLen, 0, 2);
		short sigPKDLen = byteArrayToShort(bSigPKDLen);
		byte[] sigPKD = new byte[sigPKDLen];
		System.arraycopy(msg, 2 + PKDLen + 2, sigPKD, 0, sigPKDLen);

		// 데이터 서명을 확인
		boolean ret = verifyPKD(sigPKD, PKD);

		if (!ret)
		{
			throw new Exception("protocol verify fail");
		}
        
		return PKD;
	}

	// 서버(DamoDBFW Agent)로 부터 받은 메시지중 데이터에 대한 서명 정확성 점검
	private boolean verifyPKD(byte[] sigData, byte[] PKD) throws NoSuchAlgorithmException
	{
		MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");	// 인증서명
        
		// The signature is the plain SHA-1 digest of PKD (20 bytes). A length mismatch also yields
		// false.
		boolean ret = Arrays.equals(sigData, messageDigest.digest(PKD));
        
		return ret;
	}

	// 서버(DamoDBFW Agent)로 데이터 전송
	private String getContext(byte[] PKP, String ip, String port) throws Exception 
	{
		String context = null;
		byte[] recvPKP = null;
		byte[] recvPKD = null;

		recvPKP = requestPKPMsg(PKP, ip, port);

		try
		{
			recvPKD = resolvePKPMsg(recvPKP);
		} 
        catch (InvalidKeyException e)
		{
			throw new Exception(e);
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new Exception(e);
		}
		catch (InvalidAlgorithmParameterException e)
		{
			throw new Exception(e);
		}

		try
		{
			context = resolvePKDMsg(recvPKD);
		} 
        catch (UnsupportedEncodingException e)
		{
			throw new Exception(e);
		}
        
		return context;
	}

	//===========================================================================
	// Base64 응용 프로그램  시작
	//===========================================================================
	/**
	* Translates a base64 string to a byte array
	*/
	public static byte[] AgentB64ToRaw(String in)
	{
		// Null or empty input returns null, not an empty array.
		if (in == null || in.length() == 0) {
			return null;
		}
		
		return b64decode(in.toCharArray(), 0, in.toCharArray().length);
	}

	private static byte[] b64decode(char[] in, int iOff, int iLen)
	{
		if ((iLen % 4) != 0) {
			throw new IllegalArgumentException (
            	"Length of Base64 encoded input string is not a multiple of 4.");
		}
		
		// Trailing '=' padding is removed before computing the output size.
		while ((iLen > 0) && (in[iOff + iLen - 1] == '=')) {
			iLen--;
		}
		
		// Four chars give 3 bytes. "QUI=" trims to 3 chars and gives 2 bytes.
		int oLen = (iLen * 3) / 4;
		byte[] out = new byte[oLen];
		int ip = iOff;
		int iEnd = iOff + iLen;
		int op = 0;
		
		while (ip < iEnd)
		{
			int i0 = in[ip++];
			int i1 = in[ip++];
			// A missing final char is filled with 'A' (value 0). oLen keeps those filler bits out
			// of the output.
			int i2 = ip < iEnd ? in[ip++] : 'A';
			int i3 = ip < iEnd ? in[ip++] : 'A';
			
			// Checked before indexing so chars above 127 cannot run past map2's 128 entries.
			if (i0 > 127 || i1 > 127 || i2 > 127 || i3 > 127) {
				throw new IllegalArgumentException ("Illegal character in Base64 encoded data.");
            }
			
			int b0 = map2[i0];
			int b1 = map2[i1];
			int b2 = map2[i2];
			int b3 = map2[i3];
			
			if (b0 < 0 || b1 < 0 || b2 < 0 || b3 < 0) {
				throw new IllegalArgumentException ("Illegal character in Base64 encoded data.");
            }
			
			int o0 = (b0 << 2) | (b1 >>> 4);
			int o1 = ((b1 & 0xf) << 4) | (b2 >>> 2);
			int o2 = ((b2 & 3) << 6) | b3;
			out[op++] = (byte) o0;
			
			if (op < oLen) {
				out[op++] = (byte) o1;
            }
			if (op < oLen) {
				out[op++] = (byte) o2;
            }
		}
		return out;
	}
	//===========================================================================
	// Base64 응용 프로그램 끝
	//===========================================================================

	// 서버(DamoDBFW Agent)로 부터 받은 메시지를 분석하여 Context추출
	private String resolvePKDMsg(byte[] PKD) throws Exception
	{
		String context = null; // 요청문맥

		// Bytes 0-1 hold the version (1.0) and bytes 2-5 the msg_type. Requests send 00 0A 01 00,
		// and both accepted reply types are handled identically.
		if ((PKD[0] != (byte) 0x01) || (PKD[1] != (byte) 0x00))
		{
			throw new Exception("protocol msg version error");
		}

		// 응답 msg_type: 0x00 0x0B 0x01 0x00
		if ((PKD[2] == (byte) 0x00) && (PKD[3] == (byte) 0x0B) && (PKD[4] == (byte) 0x01) && (PKD[5] == (byte) 0x00))
		{
			byte[] bMsg = new byte[PKD.length - 6];
			System.arraycopy(PKD, 6, bMsg, 0, bMsg.length);

			String msg = new String(bMsg, "UTF-8");
			// String.split takes a regex, and char 19 is no metacharacter, so it splits literally.
			// Trailing empty fields are dropped.
			String[] contextData = msg.split(sDelimiter);

			// Field 0 must be "0" for success. Field 5 carries the key as Base64 text.
			if (!"0".equals(contextData[0]))
			{
				throw new Exception("protocol response error");
			}
			// Without a charset argument this uses the platform default charset.
			context = new String (Base64.base64Decode(contextData[5]));
		} 
		// 응답 msg_type: 0x00 0x0B 0x01 0x01
		else if ((PKD[2] == (byte) 0x00) && (PKD[3] == (byte) 0x0B) && (PKD[4] == (byte) 0x01) && (PKD[5] == (byte) 0x01))
		{
			byte[] bMsg = new byte[PKD.length - 6];
			System.arraycopy(PKD, 6, bMsg, 0, bMsg.length);

			String msg = new String(bMsg, "UTF-8");
			String[] contextData = msg.split(sDelimiter);

			if (!"0".equals(contextData[0]))
			{
				throw new Exception("protocol response error");
			}
			context = new String (Base64.base64Decode(contextData[5]));
		}
		else
		{
			throw new Exception("protocol msg type error");
		}

		return context;
	}

	// DamoSKey를 요청하는 메시지를 생성
	private byte[] createPKDGetKeyMsg(String agent_id, String db_name, String db_owner, String table_name, 
    String column_name) throws Exception 
	{
		// The timestamp is local time as 14 digits.
		Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dataFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String timestamp = dataFormat.format(calendar.getTime());

		// The server expects this field order. A value containing byte 19 would shift every later
		// field.
		String msg = agent_id + sDelimiter + db_name + sDelimiter + db_owner + sDelimiter + table_name + sDelimiter + 
    column_name + sDelimiter + timestamp;
		
		byte[] bMsg = null;


		try {
			bMsg = msg.getBytes("UTF-8");

		} catch (UnsupportedEncodingException e) {
			throw new Exception(e);	
		}

		// Six header bytes (version plus msg_type) precede the UTF-8 fields.
		byte[] PKD = new byte[6 + bMsg.length];

		PKD[0] = (byte) 0x01;	// version.1.0
		PKD[1] = (byte) 0x00;	// version.1.0
		PKD[2] = (byte) 0x00; // msg_type: GETKEY
		PKD[3] = (byte) 0x0A; // msg_type: GETKEY
		PKD[4] = (byte) 0x01; // msg_type: GETKEY
		PKD[5] = (byte) 0x00; // msg_type: GETKEY

		System.arraycopy(bMsg, 0, PKD, 6, bMsg.length);

		return PKD;
	}

	/**
	* <pre>
	* DamoDBFW Agent 를 이용할 경우 GetSKey Method만 호출하여 사용합니다.
	* </pre>
	* 
	* @param agent_id
	*            :  등록된 에이전트 아이디
	* @param db_name
	*             :  데이터베이스 명
	* @param db_owner:  데이터베이스의 테이블을 생성한 owner
	* @param table_name
	*            :  테이블 명
	* @param column_name
	*             :  테이블안의 컬럼 명
	* @return String : Damo SKey
	* 
	* @throws
	*             GetSkey Method 동작 오류시 Exception
	*/
	
	// Damo 키 값을 리턴
	public String GetSkey(String agent_id, String db_name, String db_owner, String table_name, 
    String column_name) throws Exception 
	{
		// parameter validation check
		if (checkNull(agent_id)) throw new Exception("agent_id is null");
		if (checkNull(db_name)) throw new Exception("db_name is null");
		if (checkNull(db_owner)) throw new Exception("db_owner is null");
		if (checkNull(table_name)) throw new Exception("table_name is null");
		if (checkNull(column_name)) throw new Exception("column_name is null");

		byte[] PKD = createPKDGetKeyMsg(agent_id, db_name, db_owner, table_name, column_name);
		byte[] PKP = null;
		try
		{
			PKP = createPKPMsg(PKD);
		} 
        catch (InvalidKeyException e)
		{
			throw new Exception(e);
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new Exception(e);
		}
		catch (InvalidKeySpecException e)
		{
			throw new Exception(e);
		}
		catch (SignatureException e)
		{
			throw new Exception(e);
		}
		catch (InvalidAlgorithmParameterException e)
		{
			throw new Exception(e);
		}
		
		String context=null;
		// 0 uses only the primary. 1 tries the primary, then the secondary, and switches to 2 so
		// later calls start with the secondary. 2 mirrors this. If both servers fail, the second
		// exception propagates and serverIndex keeps its value.
		if(serverIndex == 0) {
			context = getContext(PKP, serverIp, serverPort);
		}
		else if(serverIndex == 1) {
			try {
				context = getContext(PKP, serverIp, serverPort);
			} catch(Exception e) {
				e.printStackTrace();
				context = getContext(PKP, serverIp2, serverPort2);
				serverIndex = 2;
			}
		}
		else if(serverIndex == 2) {
			try {
				context = getContext(PKP, serverIp2, serverPort2);
			} catch(Exception e) {
				e.printStackTrace();
				context = getContext(PKP, serverIp, serverPort);
				serverIndex = 1;
			}
		}
		
		return context;
	}

	// short to byte array, 숏에서 바이트 변환(빅인디안)
	private static byte[] shortToByteArray(short value)
	{
		// Big-endian, e.g. 388 gives {0x01,0x84}.
		return new byte[]{(byte) ((value & 0xFF00) >> 8), (byte) (value & 0x00FF),};
	}

	// 데이터(PKD_MSG)를 SHA-1을 이용하여 서명
	private byte[] signPKD(byte[] PKD) throws NoSuchAlgorithmException
	{
		MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");	// 인증서명
		return messageDigest.digest(PKD);
	}

	// 서명한 PKD를 세션키로 암호화하고 암호화된 세션키와 함께 PKP 메시지를 생성하는 메소드
	private byte[] createPKPMsg(byte[] PKD) throws Exception
	{
		// Section lengths travel as 2 bytes and are read back as signed shorts.
		short PKDLen = (short) PKD.length;
		byte[] sigPKD = null;	// 서명데이터 리턴용
		short sigPKDLen = 0;	// 서명데이터 길이

		sigPKD = signPKD(PKD);
		sigPKDLen = (short) sigPKD.length;

		// PKD 와 서명된 PKD를 생성
		byte[] msg = new byte[2 + PKDLen + 2 + sigPKDLen];

		byte[] bPKDLen = shortToByteArray(PKDLen);
		System.arraycopy(bPKDLen, 0, msg, 0, 2);	// PKD Section
		System.arraycopy(PKD, 0, msg, 2, PKDLen);

		byte[] bSigPKDLen = shortToByteArray(sigPKDLen);
		System.arraycopy(bSigPKDLen, 0, msg, 2 + PKDLen, 2);
		System.arraycopy(sigPKD, 0, msg, 2 + PKDLen + 2, sigPKDLen);

		// 데이터 암호화를 위한 세션키 생성
		byte[] bSessionKey = new byte[16];
		(new SecureRandom()).nextBytes(bSessionKey);

		// 데이터 암호화(대칭키 사용)
		byte[] encMsg = cisEncrypt(12, 21, bSessionKey, ivData, msg);
		short encMsgLen = (short) encMsg.length;

		// 암호화된 데이터 PKP Section 생성
		// 세션키는 고정키로 암호화
		byte[] encSKey = sEncrypt(bSessionKey);
		short encSKeyLen = (short) encSKey.length;

		// Excludes the 8-byte header. Example: a 60-byte PKD gives msg 2+60+2+20=84, so encMsg is
		// 96. The 16-byte key encrypts to 32, so PKPLen=2+32+2+96=132 and the packet is 140 bytes.
		int PKPLen = 2 + encSKeyLen + 2 + encMsgLen;
		byte[] PKP = new byte[8 + PKPLen];

		// requestPKPMsg expects the reply to start with these same bytes BE EF 01 01.
		PKP[0] = (byte) 0xBE;
		PKP[1] = (byte) 0xEF;
		PKP[2] = (byte) 0x01;	// version.1.1
		PKP[3] = (byte) 0x01;	// version.1.1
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

	// int to byte array, 인트에서 바이트 변환(빅인디안)
	private static byte[] intToByteArray(int value)
	{
		// Casting to byte discards any sign extension from >>, e.g. 132 gives {0,0,0,0x84}.
		return new byte[]{(byte) ((value & 0xFF000000) >> 24), (byte) ((value & 0x00FF0000) >> 16), (byte) ((value & 0x0000FF00) >> 8),
		            (byte) (value & 0x000000FF),};
	}

	/**
	* <pre>
	* DamoDBFW Agent 사용시 인자와 함께 호출하여 GetSKey Method를 사용합니다.
	* </pre>
	* 
	* @param ip
	*            :  접속할 Agent의 IP 주소
	* @param port
	*            :  접속할 Agent의 Port 번호
	* @param ip2
	*            :  보조 Agent의 IP 주소
	* @param port2
	*            :  보조 Agent의 Port 번호
	* @param connectTimeout
	*            : milliseconds 단위의 연결대기시간
	* @param recvTimeout
	*            :  milliseconds 단위의 응답대기시간
	* @return 0
	* 
	* @throws
	*             Exception [ip=null || port=null]
	*/
	public int AgentInit(String ip, String port, String ip2, String port2, String connectTimeout, String recvTimeout) throws Exception
	{
		// 파라메타(IP, Port) 설정값 검증
		if (checkNull(ip))
		{
			throw new Exception("invalid ip address");
		}

		if (checkNull(port))
		{
			throw new Exception("invalid port address");
		}

		// 에이전트 접속 정보 설정
		serverIp = ip;

		serverPort = port;
		
		serverIp2 = ip2;
		
		serverPort2 = port2;
		
		// serverIndex becomes 1 only when both secondary values are non-empty. Otherwise it keeps
		// its previous value. This overload ignores scpAgentApiInitFlag and overwrites any earlier
		// settings.
		if(serverIp2 != null && !"".equals(serverIp2) &&
		serverPort2 != null && !"".equals(serverPort2))
		{
			serverIndex = 1;
		}

		// 한글 코드 페이지 설정 UTF-8
		iniCharset = "UTF-8";

		// 접속 대기시간 설정 milliseconds, 값이 잘못된 경우 2000
		try
		{
			// Taken as milliseconds. A null or non-numeric value falls back to 2000 (connect) or
			// 5000 (receive).
			ConnectTimeout = Integer.parseInt(connectTimeout);
		}
		catch (Exception e)
		{
			ConnectTimeout = 2000;
		}

		// 응답 대기시간 설정 milliseconds, 값이 잘못된 경우 5000
		try
		{
			RecvTimeout = Integer.parseInt(recvTimeout);
		}
		catch (Exception e)
		{
			RecvTimeout = 5000;
		}

		scpAgentApiInitFlag = 1;

		return 0;
	}

	/**
	* <pre>
	* DamoDBFW Agent 사용시 인자와 함께 호출하여 GetSKey Method를 사용합니다.
	* </pre>
	* 
	* @param iniFilePath
	*            :  설정파일이 위치한 Full Path 및 파일 명
	* @return 0 : Return code 0 is SUCCESS, 118 if already initialized.
	* 
	* @throws
	*             parameter null 값이거나 설정 파일 오류 시 Exception
	*/
	public int AgentInit(String iniFilePath) throws Exception
	{
		if (checkNull(iniFilePath))
		{
			throw new Exception("iniFilePath is null");
		}

		// Once either overload has run, this returns 118 without rereading the file.
		if (scpAgentApiInitFlag == 1)
		{
			return 118;
		}

		Properties p = new Properties();

		try (FileInputStream fis = new FileInputStream(iniFilePath))
		{
			p.load(fis);
		}
		catch (FileNotFoundException e)
		{
			throw new Exception(e);
		}
		catch (IOException e)
		{
			throw new Exception(e);
		}
		
		// Unlike the other overload, ServerIP and ServerPort are not checked here and may be null.
		serverIp = p.getProperty("ServerIP");

		serverPort = p.getProperty("ServerPort");
		
		serverIp2 = p.getProperty("ServerIP2");
		serverPort2 = p.getProperty("ServerPort2");
		
		if(serverIp2 != null && !"".equals(serverIp2) &&
			serverPort2 != null && !"".equals(serverPort2))
		{
			serverIndex = 1;
		}

		iniCharset = p.getProperty("CharSet", "0");
		// "1" selects EUC-KR. Any other value, including the default "0", selects UTF-8.
		if (iniCharset.equals("1")) iniCharset = "EUC-KR";
		else if (iniCharset.equals("2")) iniCharset = "UTF-8";
		else iniCharset = "UTF-8";

		// The ini values are seconds, multiplied to milliseconds. The defaults are 2 s and 10 s. A
		// non-numeric value throws NumberFormatException here instead of falling back.
		ConnectTimeout = Integer.parseInt(p.getProperty("ConnectTimeout", "2")) * 1000;
		RecvTimeout = Integer.parseInt(p.getProperty("RecvTimeout", "10")) * 1000;

		scpAgentApiInitFlag = 1;

		return 0;
	}
}
