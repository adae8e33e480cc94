/*
 * Stand-in for the D'Amo DB firewall key agent, for tries and tests: not the real server.
 * Run as: java stubs/KeyAgent.java PORT KEYFILE   (PORT 0 takes any free port)
 * It listens on 127.0.0.1 only, prints "listening on 127.0.0.1:PORT" first, and answers GETKEY
 * requests of ScpDbAgentOP one connection after another with the keys of KEYFILE, a properties
 * file of lines agent_id/db_name/db_owner/table_name/column_name=key.
 */
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.Properties;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class KeyAgent {
    // the fixed key, its IV and the message IV of ScpDbAgentOP: sixteen zero bytes each
    private static final byte[] FIXED_KEY = new byte[16];
    private static final byte[] ZERO_IV = new byte[16];
    private static final String DELIMITER = "\u0013";

    public static void main(String[] args) throws Exception {
        Properties keys = new Properties();
        try (InputStream in = new FileInputStream(args[1])) {
            keys.load(in);
        }

        try (ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getByName("127.0.0.1"))) {
            System.out.println("listening on 127.0.0.1:" + server.getLocalPort());
            System.out.flush();
            while (true) {
                try (Socket socket = server.accept()) {
                    byte[] answer = answer(new DataInputStream(socket.getInputStream()), keys);
                    socket.getOutputStream().write(answer);
                    socket.getOutputStream().flush();
                } catch (Exception e) {
                    System.err.println("request dropped: " + e);
                }
            }
        }
    }

    private static byte[] answer(DataInputStream in, Properties keys) throws Exception {
        byte[] header = new byte[8];
        in.readFully(header);
        if (header[0] != (byte) 0xBE || header[1] != (byte) 0xEF || header[2] != 0x01 || header[3] != 0x01) {
            throw new Exception("bad packet header");
        }
        byte[] body = new byte[ByteBuffer.wrap(header, 4, 4).getInt()];
        in.readFully(body);

        ByteBuffer packet = ByteBuffer.wrap(body);
        byte[] sessionKey = aes(Cipher.DECRYPT_MODE, FIXED_KEY, section(packet));
        ByteBuffer msg = ByteBuffer.wrap(aes(Cipher.DECRYPT_MODE, sessionKey, section(packet)));
        byte[] pkd = section(msg);
        if (!Arrays.equals(section(msg), MessageDigest.getInstance("SHA-1").digest(pkd))) {
            throw new Exception("bad signature");
        }
        if (pkd[0] != 0x01 || pkd[1] != 0x00 || pkd[2] != 0x00 || pkd[3] != 0x0A || pkd[4] != 0x01 || pkd[5] != 0x00) {
            throw new Exception("not a GETKEY request");
        }

        // agent_id, db_name, db_owner, table_name, column_name, timestamp
        String[] field = new String(pkd, 6, pkd.length - 6, StandardCharsets.UTF_8).split(DELIMITER);
        String key = keys.getProperty(String.join("/", Arrays.copyOfRange(field, 0, 5)));
        String reply = String.join(DELIMITER, key == null ? "1" : "0", field[1], field[2], field[3], field[4],
                key == null ? "" : Base64.getEncoder().encodeToString(key.getBytes(StandardCharsets.UTF_8)));
        byte[] text = reply.getBytes(StandardCharsets.UTF_8);
        byte[] replyPkd = ByteBuffer.allocate(6 + text.length).put(new byte[] {0x01, 0x00, 0x00, 0x0B, 0x01, 0x00}).put(text).array();
        return pack(replyPkd);
    }

    // PKD and its SHA-1 signature, encrypted with a fresh session key, which goes encrypted with the fixed key
    private static byte[] pack(byte[] pkd) throws Exception {
        byte[] sig = MessageDigest.getInstance("SHA-1").digest(pkd);
        byte[] msg = ByteBuffer.allocate(4 + pkd.length + sig.length)
                .putShort((short) pkd.length).put(pkd).putShort((short) sig.length).put(sig).array();
        byte[] sessionKey = new byte[16];
        new SecureRandom().nextBytes(sessionKey);
        byte[] encSKey = aes(Cipher.ENCRYPT_MODE, FIXED_KEY, sessionKey);
        byte[] encMsg = aes(Cipher.ENCRYPT_MODE, sessionKey, msg);
        int bodyLen = 4 + encSKey.length + encMsg.length;
        return ByteBuffer.allocate(8 + bodyLen).put(new byte[] {(byte) 0xBE, (byte) 0xEF, 0x01, 0x01}).putInt(bodyLen)
                .putShort((short) encSKey.length).put(encSKey).putShort((short) encMsg.length).put(encMsg).array();
    }

    // 2-byte big-endian length, then that many bytes
    private static byte[] section(ByteBuffer buffer) {
        byte[] data = new byte[buffer.getShort()];
        buffer.get(data);
        return data;
    }

    private static byte[] aes(int mode, byte[] key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(ZERO_IV));
        return cipher.doFinal(data);
    }
}
