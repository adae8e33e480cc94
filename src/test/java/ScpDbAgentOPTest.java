/*
 * Tests the default-package agent client. It is first set up from an ini file and fetches a key
 * from the stub agent. It is then pointed at a local server that cuts its reply short, and finally
 * at the same port once that server is closed.
 */
import static com.brasalia.module.security.KeyAgentProcess.AGENT_ID;
import static com.brasalia.module.security.KeyAgentProcess.DB_NAME;
import static com.brasalia.module.security.KeyAgentProcess.DB_OWNER;
import static com.brasalia.module.security.KeyAgentProcess.TABLE_NAME;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.brasalia.module.security.KeyAgentProcess;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;

// the default-package copy of the agent client; AgentInit(ini) sets it up once a JVM, so that case runs first
@TestMethodOrder(MethodOrderer.MethodName.class)
class ScpDbAgentOPTest {
    @RegisterExtension
    static final KeyAgentProcess stub = new KeyAgentProcess();

    @Test
    void initFromIniFileThenGetKey(@TempDir Path dir) throws Exception {
        // The ini carries the stub's host and port and two timeouts; stub.port is only filled in
        // by the extension's beforeAll, which runs before this case.
        Path ini = Files.writeString(dir.resolve("scpdb_agent.ini"),
                "ServerIP=127.0.0.1\nServerPort=" + stub.port + "\nConnectTimeout=2\nRecvTimeout=5\n");
        ScpDbAgentOP agent = new ScpDbAgentOP();
        assertEquals(0, agent.AgentInit(ini.toString()));
        // A second AgentInit on the same file no longer returns 0; the test pins it at 118.
        assertEquals(118, agent.AgentInit(ini.toString()));
        assertEquals(KeyAgentProcess.KEY, agent.GetSkey(AGENT_ID, DB_NAME, DB_OWNER, TABLE_NAME, "SSN"));
        assertEquals("key1", new String(ScpDbAgentOP.AgentB64ToRaw("a2V5MQ==")));
    }

    @Test
    void refusedOrCutShortReplyThrowsItsCause() throws Exception {
        ScpDbAgentOP agent = new ScpDbAgentOP();
        // Port 0 makes the server take a free port; closing it at the end of this block leaves
        // that port without a listener for the last assertion.
        try (ServerSocket server = new ServerSocket(0)) {
            // the reply's header announces 16 bytes, then the connection closes after 3
            new Thread(() -> {
                try (Socket peer = server.accept()) {
                    DataInputStream request = new DataInputStream(peer.getInputStream());
                    // The request is read as a 4-byte header, a 4-byte big-endian body length and
                    // that many body bytes, so the client has sent everything before the short
                    // reply goes out.
                    request.readNBytes(4);
                    request.readNBytes(request.readInt());
                    peer.getOutputStream().write(new byte[] {(byte) 0xbe, (byte) 0xef, 1, 1, 0, 0, 0, 16, 1, 2, 3});
                } catch (IOException e) {
                    // An exception here only ends this thread; the test sees the outcome through
                    // GetSkey.
                    throw new UncheckedIOException(e);
                }
            }).start();
            // The six-argument form points the client at this server in place of the stub, with
            // the two nulls giving no second agent.
            agent.AgentInit("127.0.0.1", String.valueOf(server.getLocalPort()), null, null, "2000", "5000");
            Exception e = assertThrows(Exception.class, () -> agent.GetSkey(AGENT_ID, DB_NAME, DB_OWNER, TABLE_NAME, "SSN"));
            assertEquals("protocol length error", e.getMessage());
        }
        // nothing listens on that port any more
        assertThrows(ConnectException.class, () -> agent.GetSkey(AGENT_ID, DB_NAME, DB_OWNER, TABLE_NAME, "SSN"));
    }
}
