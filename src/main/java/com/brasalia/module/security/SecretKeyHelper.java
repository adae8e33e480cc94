/*
 * Keeps one shared helper in a static field that holds two secret keys, a "before" one and a
 * "current" one, in a map keyed by their ids. The keys come from one of three sources: a
 * properties file named by path, values passed in directly, or a network agent queried per table
 * column. Each getInstance overload either builds the shared instance or reloads its map in place.
 * The agent is created once and reused by later agent-based calls. The getters look keys up by id
 * and throw NullPointerException when the map or the entry is missing.
 */
package com.brasalia.module.security;

import com.brasalia.module.security.damo.ScpDbAgentOP;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Objects;
import java.util.Properties;

public class SecretKeyHelper
{
	/**
	 * The single instance returned by every getInstance overload; it is replaced or reloaded on
	 * each call.
	 */
	static SecretKeyHelper keyHelper = null;
	private final String initKey = "12345678901234567890123456789012";
	/**
	 * Holds the file path, or the agent_id when keys come from the agent; the file-based
	 * getInstance compares it to decide whether to rebuild.
	 */
	private String keyFileName;
	private String beforeCryptoId;
	private String currentCryptoId;
	/**
	 * Set up by the first agent-based getInstance and reused after that; it goes back to null only
	 * when init throws, so the next call tries again.
	 */
	static ScpDbAgentOP agent = null;
	/**
	 * Maps key id to trimmed key text; null means no keys are loaded, and every getter turns that
	 * into a NullPointerException.
	 */
	private HashMap<String, String> keyMap;

	/* 함호화대상키파일이름을 파라미터로 전달할때 사용한다. */
	public static SecretKeyHelper getInstance(String keyFileName, String beforeCryptoId, String currentCryptoId, boolean initKeyInstance)
	{
		// With true, the file is read again into a new instance even when the path is unchanged.
		if (initKeyInstance)
		{
			keyHelper = null;
		}

		if (keyHelper == null)
		{
			keyHelper = new SecretKeyHelper(keyFileName, beforeCryptoId, currentCryptoId);

		}
		else
		{
			// Only a different path rebuilds. For example, a first call with "a.properties" and
			// ids X,Y, then a call with the same path and ids Z,W, returns the instance still
			// keyed by X,Y.
			if (!Objects.equals(keyHelper.getKeyFileName(), keyFileName))
			{
				keyHelper = null;
				keyHelper = new SecretKeyHelper(keyFileName, beforeCryptoId, currentCryptoId);
			}
		}

		return keyHelper;
	}

	/* 암호화 키 값을 파라미터로 전달한다. */
	public static SecretKeyHelper getInstance(String beforeCryptoId, String beforeCryptoKey, String currentCryptoId, String currentCryptoKey)
	{
		if (keyHelper == null)
		{
			keyHelper = new SecretKeyHelper(beforeCryptoId, beforeCryptoKey, currentCryptoId, currentCryptoKey);
		}
		else
		{
			// The existing object is refilled, so callers that kept an earlier reference also see
			// the new keys.
			keyHelper.loadSecretKey(beforeCryptoId, beforeCryptoKey, currentCryptoId, currentCryptoKey);
		}

		return keyHelper;
	}

	/* 에이전트에서 두 컬럼의 키를 읽어온다. */
	public static SecretKeyHelper getInstance(String ip, String port, String ip2, String port2, String connectTimeout, String recvTimeout, String agent_id,
			String db_name, String db_owner, String table_name, String beforeColumn_name, String currentColumn_name)
	{
		try
		{
			// The connection arguments only matter on the first successful init; later calls with
			// other addresses reuse the existing agent.
			if (agent == null)
			{
				agent = new ScpDbAgentOP();
				agent.AgentInit(ip, port, ip2, port2, connectTimeout, recvTimeout);
			}

		}
		catch (Exception e)
		{
			// Cleared so a partly set up agent is not reused and the next call runs init again.
			agent = null;
			throw new RuntimeException(e);
		}
		if (keyHelper == null)
		{
			// The constructor reads the static agent, so the agent must be set up above before
			// this runs.
			keyHelper = new SecretKeyHelper(agent_id, db_name, db_owner, table_name, beforeColumn_name, currentColumn_name);
		}
		else
		{
			keyHelper.loadSecretKey(agent_id, db_name, db_owner, table_name, beforeColumn_name, currentColumn_name);
		}

		return keyHelper;
	}

	/* 에이전트 초기화 후 네 인자를 키 ID/키 값 쌍으로 사용한다. */
	public static SecretKeyHelper getInstance(String ip, String port, String ip2, String port2, String connectTimeout, String recvTimeout, String agent_id,
			String db_name, String db_owner, String table_name)
	{
		try
		{
			if (agent == null)
			{
				agent = new ScpDbAgentOP();
				agent.AgentInit(ip, port, ip2, port2, connectTimeout, recvTimeout);
			}

		}
		catch (Exception e)
		{
			agent = null;
			throw new RuntimeException(e);
		}
		// The four values go to the id/key constructor: agent_id becomes the before id with
		// db_name as its key, and db_owner the current id with table_name as its key. The agent is
		// not queried on this path.
		if (keyHelper == null)
		{
			keyHelper = new SecretKeyHelper(agent_id, db_name, db_owner, table_name);
		}
		else
		{
			keyHelper.loadSecretKey(agent_id, db_name, db_owner, table_name);
		}

		return keyHelper;
	}

	private SecretKeyHelper(String agent_id, String db_name, String db_owner, String table_name, String beforeColumn_name, String currentColumn_name)
	{
		// A false result only happens when both column names are equal; any fetch failure throws
		// instead.
		if (!loadSecretKey(agent_id, db_name, db_owner, table_name, beforeColumn_name, currentColumn_name))
		{
			keyMap = null;
		}
	}

	/**
	 * Checks the arguments, records the ids, then asks the agent for each column's key. Any
	 * failure after the checks reaches callers as "Secret Key Load Fail", because the outer catch
	 * also wraps the messages thrown inside.
	 */
	public boolean loadSecretKey(String agent_id, String db_name, String db_owner, String table_name, String beforeColumn_name, String currentColumn_name)
			throws RuntimeException
	{
		checkRequiredVariable(agent_id, "agent_id");
		checkRequiredVariable(db_name, "db_name");
		checkRequiredVariable(db_owner, "db_owner");
		checkRequiredVariable(table_name, "table_name");
		checkRequiredVariable(beforeColumn_name, "beforeColumn_name");
		checkRequiredVariable(currentColumn_name, "currentColumn_name");

		boolean result = false;
		String strTemp = null;

		// Stored so getKeyFileName reports the agent_id for agent-loaded keys.
		keyFileName = agent_id;
		beforeCryptoId = beforeColumn_name;
		currentCryptoId = currentColumn_name;
		// Cleared first, so a failed fetch leaves no keys rather than the previous ones.
		keyMap = null;

		try
		{
			keyMap = new HashMap<String, String>();

			try
			{
				strTemp = agent.GetSkey(agent_id, db_name, db_owner, table_name, beforeColumn_name);
			}
			catch (Exception e)
			{
				// Agent errors become null, so the empty check below reports them.
				strTemp = null;
			}
			if (strTemp == null || strTemp.trim().equals(""))
			{
				throw new RuntimeException("[KMS] failed to retreive Before Crypto ID");
			}

			keyMap.put(beforeCryptoId, strTemp.trim());

			try
			{
				strTemp = agent.GetSkey(agent_id, db_name, db_owner, table_name, currentColumn_name);
			}
			catch (Exception e)
			{
				strTemp = null;
			}
			if (strTemp == null || strTemp.trim().equals(""))
			{
				throw new RuntimeException("[KMS] failed to retreive Current Crypto ID");
			}
			keyMap.put(currentCryptoId, strTemp.trim());

			// The size is below 2 only when beforeColumn_name equals currentColumn_name, because
			// the second put then overwrote the first.
			if (keyMap.size() >= 2)
			{
				result = true;
			}
			else
			{
				keyMap = null;
				result = false;
			}
		}
		catch (Exception e)
		{
			throw new RuntimeException("Secret Key Load Fail");
		}

		return result;
	}

	/**
	 * Null and "" are both rejected with a message naming the parameter; a value of only
	 * whitespace passes.
	 */
	private void checkRequiredVariable(String obj, String name) throws NullPointerException
	{
		if (obj != null && !obj.equals(""))
		{
			return;
		}

		throw new NullPointerException(name + " is empty");
	}

	private SecretKeyHelper(String keyFileName, String beforeCryptoId, String currentCryptoId)
	{
		try
		{
			// loadSecretKey declares CipherCannotLoadSecretKeyException, which is rethrown here as
			// NullPointerException with the same message.
			if (!loadSecretKey(keyFileName, beforeCryptoId, currentCryptoId))
			{
				keyMap = null;
			}
		}
		catch (CipherCannotLoadSecretKeyException e)
		{
			throw new NullPointerException("Secret Key Map is null : " + e.getMessage());
		}
	}

	private SecretKeyHelper(String beforeCryptoId, String beforeCryptoKey, String currentCryptoId, String currentCryptoKey)
	{
		if (!loadSecretKey(beforeCryptoId, beforeCryptoKey, currentCryptoId, currentCryptoKey))
		{
			keyMap = null;
		}
	}

	/**
	 * Reads a Java properties file at keyFileName and takes the values stored under the two ids.
	 */
	public boolean loadSecretKey(String keyFileName, String beforeCryptoId, String currentCryptoId) throws CipherCannotLoadSecretKeyException
	{
		if (keyFileName == null || keyFileName.equals(""))
		{
			throw new NullPointerException("keyFileName is empty");
		}

		if (beforeCryptoId == null || beforeCryptoId.equals(""))
		{
			throw new NullPointerException("beforeCryptoId is empty");
		}

		if (currentCryptoId == null || currentCryptoId.equals(""))
		{
			throw new NullPointerException("currentCryptoId is empty");
		}

		boolean result = false;

		// The fields are set before the file is opened, so a failed load leaves the new ids with a
		// null map.
		this.keyFileName = keyFileName;
		this.beforeCryptoId = beforeCryptoId;
		this.currentCryptoId = currentCryptoId;
		keyMap = null;

		Properties gwProperty = null;
		InputStream in = null;
		String strTemp = null;
		// 파일 이름으로 파일을 찾기
		try
		{
			in = new FileInputStream(this.keyFileName);
		}
		catch (FileNotFoundException e)
		{
			in = null;
			throw new RuntimeException("Secret Key File Not Found");
		}

		try
		{
			gwProperty = new Properties();
			// Properties.load parses key=value lines; the values are then trimmed before they are
			// stored.
			gwProperty.load(in);

			keyMap = new HashMap<String, String>();
			strTemp = gwProperty.getProperty(this.beforeCryptoId);
			if (strTemp == null || strTemp.trim().equals(""))
			{
				throw new RuntimeException("Before Crypto ID value is empty");
			}
			keyMap.put(this.beforeCryptoId, strTemp.trim());

			strTemp = gwProperty.getProperty(this.currentCryptoId);
			if (strTemp == null || strTemp.trim().equals(""))
			{
				throw new RuntimeException("Current Crypto ID value is empty");
			}
			keyMap.put(this.currentCryptoId, strTemp.trim());

			// As in the agent loader, equal ids collapse to one entry, so the map is dropped and
			// false is returned.
			if (keyMap.size() >= 2)
			{
				result = true;
			}
			else
			{
				keyMap = null;
				result = false;
			}

		}
		catch (IOException e)
		{
			throw new RuntimeException("Secret Key File Load Fail");
		}
		finally
		{
			// Runs whether the load worked or threw: it empties the Properties and closes the
			// stream, and only prints a failure to close.
			gwProperty.clear();
			gwProperty = null;
			try
			{
				if (in != null)
				{
					in.close();
					in = null;
				}

			}
			catch (IOException ie)
			{
				ie.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * Takes the keys straight from the arguments. keyFileName keeps its previous value. Keys are
	 * trimmed, ids are not.
	 */
	public boolean loadSecretKey(String beforeCryptoId, String beforeCryptoKey, String currentCryptoId, String currentCryptoKey)
	{
		boolean result = false;
		if (beforeCryptoId == null || beforeCryptoId.equals(""))
		{
			throw new NullPointerException("beforeCryptoId is empty");
		}

		if (beforeCryptoKey == null || beforeCryptoKey.equals(""))
		{
			throw new NullPointerException("beforeCryptoKey is empty");
		}

		if (currentCryptoId == null || currentCryptoId.equals(""))
		{
			throw new NullPointerException("currentCryptoId is empty");
		}

		if (currentCryptoKey == null || currentCryptoKey.equals(""))
		{
			throw new NullPointerException("currentCryptoKey is empty");
		}

		this.beforeCryptoId = beforeCryptoId;
		this.currentCryptoId = currentCryptoId;
		keyMap = new HashMap<String, String>();

		keyMap.put(this.beforeCryptoId, beforeCryptoKey.trim());

		keyMap.put(this.currentCryptoId, currentCryptoKey.trim());
		// The threshold here is 1, not 2. With equal ids the second key replaces the first and the
		// load still succeeds, so both ids give the current key.
		if (keyMap.size() >= 1)
		{
			result = true;
		}
		else
		{
			keyMap = null;
			result = false;
		}

		return result;
	}

	/**
	 * Works only after a successful load; it returns false while the map is null. An existing id
	 * is overwritten, and the value is stored untrimmed.
	 */
	public boolean addSecretKey(String cryptoKeyId, String cryptoKeyValue)
	{
		boolean result = false;

		if (keyMap == null)
		{
			return result;
		}

		keyMap.put(cryptoKeyId, cryptoKeyValue);
		result = true;

		return result;
	}

	/* 참조 Map 을 접근하는 Method */

	public HashMap<String, String> getKeyMap()
	{
		if (keyMap == null)
		{
			throw new NullPointerException("Secret Key Helper is not initialized(Map)");
		}

		// The live map itself is returned, so changes made by the caller alter the helper's keys.
		return keyMap;
	}

	public byte[] getKeyFromMap(String cid)
	{
		String key = null;
		if (keyMap == null)
		{
			throw new NullPointerException("Secret Key Helper is not initialized(Map)");
		}

		key = keyMap.get(cid);
		// A missing id gives the same message as a missing map.
		if (key == null)
		{
			throw new NullPointerException("Secret Key Helper is not initialized(Map)");
		}

		// getBytes() with no charset uses the platform default, unlike getBeforeCryptoKey(), which
		// defaults to UTF-8.
		return key.getBytes();
	}

	public byte[] getKeyFromMap(String cid, String charset)
	{
		String key = null;
		byte[] keyBytes = null;
		if (keyMap == null)
		{
			throw new NullPointerException("Secret Key Helper is not initialized(Map)");
		}

		key = keyMap.get(cid);
		if (key == null)
		{
			throw new NullPointerException("Secret Key Helper is not initialized(Map)");
		}

		try
		{
			keyBytes = key.getBytes(charset);
		}
		catch (UnsupportedEncodingException e)
		{
			// An unknown charset name is reported only as this generic RuntimeException.
			throw new RuntimeException("UnsupportedEncodingException");
		}

		return keyBytes;
	}

	public String getKeyStringFromMap(String cid)
	{
		String key = null;
		if (keyMap == null)
		{
			throw new NullPointerException("Secret Key Helper is not initialized(Map)");
		}

		key = keyMap.get(cid);
		if (key == null)
		{
			throw new NullPointerException("Secret Key Helper is not initialized(Map)");
		}
		return key;
	}

	/* getBeforeCryptoKey */
	public byte[] getBeforeCryptoKey()
	{
		return getBeforeCryptoKey("UTF-8");
	}

	public byte[] getBeforeCryptoKey(String charset)
	{
		byte[] data = null;
		try
		{
			data = getBeforeCryptoKeyString().getBytes(charset);
		}
		catch (UnsupportedEncodingException e)
		{
			throw new RuntimeException("UnsupportedEncodingException");
		}

		return data;
	}

	public String getBeforeCryptoKeyString()
	{
		// Throws NullPointerException if no key is stored under the before id.
		return getKeyStringFromMap(getBeforeCryptoId());
	}

	/* getCurrentCryptoKey */
	public byte[] getCurrentCryptoKey()
	{
		return getCurrentCryptoKey("UTF-8");
	}

	public byte[] getCurrentCryptoKey(String charset)
	{
		byte[] data = null;
		try
		{
			data = getCurrentCryptoKeyString().getBytes(charset);
		}
		catch (UnsupportedEncodingException e)
		{
			throw new RuntimeException("UnsupportedEncodingException");
		}

		return data;
	}

	public String getCurrentCryptoKeyString()
	{
		// Throws NullPointerException if no key is stored under the current id.
		return getKeyStringFromMap(getCurrentCryptoId());
	}

	/* getBeforeCryptoId */
	public String getBeforeCryptoId()
	{
		return beforeCryptoId;
	}

	/* getCurrentCryptoId */
	public String getCurrentCryptoId()
	{
		return currentCryptoId;
	}

	/* 초기화 키 Value */
	public byte[] getInitKey()
	{
		// Encoded with the platform default charset, not with UTF-8.
		return initKey.getBytes();
	}

	/* getKeyFileName */
	public String getKeyFileName()
	{
		return keyFileName;
	}
}
