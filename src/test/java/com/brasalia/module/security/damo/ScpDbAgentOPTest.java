/*
 * Tests the packaged agent client against the stub agent. It fetches the key of each column,
 * checks the errors for an unknown or empty column, falls over from a dead first agent to the
 * stub, and decodes Base64. The helper agent() sets a client up with the stub as its only agent.
 */
package com.brasalia.module.security.damo;

import static com.brasalia.module.security.KeyAgentProcess.AGENT_ID;
import static com.brasalia.module.security.KeyAgentProcess.DB_NAME;
import static com.brasalia.module.security.KeyAgentProcess.DB_OWNER;
import static com.brasalia.module.security.KeyAgentProcess.TABLE_NAME;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.brasalia.module.security.KeyAgentProcess;
import java.net.ServerSocket;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

class ScpDbAgentOPTest {
    @RegisterExtension
    static final KeyAgentProcess stub = new KeyAgentProcess();

    private static ScpDbAgentOP agent() throws Exception {
        ScpDbAgentOP agent = new ScpDbAgentOP();
        // The two nulls give no second agent host and port.
        assertEquals(0, agent.AgentInit("127.0.0.1", stub.port, null, null, "2000", "5000"));
        return agent;
    }

    @Test
    void getsTheKeyOfEachColumn() throws Exception {
        ScpDbAgentOP agent = agent();
        assertEquals(KeyAgentProcess.OLD_KEY, agent.GetSkey(AGENT_ID, DB_NAME, DB_OWNER, TABLE_NAME, "SSN_OLD"));
        assertEquals(KeyAgentProcess.KEY, agent.GetSkey(AGENT_ID, DB_NAME, DB_OWNER, TABLE_NAME, "SSN"));
    }

    @Test
    void unknownColumnOrEmptyArgumentThrows() throws Exception {
        ScpDbAgentOP agent = agent();
        // The stub answers an unknown column with a non-zero status, which the client turns into
        // this message.
        Exception e = assertThrows(Exception.class, () -> agent.GetSkey(AGENT_ID, DB_NAME, DB_OWNER, TABLE_NAME, "NAME"));
        assertEquals("protocol response error", e.getMessage());
        // An empty column name is refused with its own message.
        e = assertThrows(Exception.class, () -> agent.GetSkey(AGENT_ID, DB_NAME, DB_OWNER, TABLE_NAME, ""));
        assertEquals("column_name is null", e.getMessage());
    }

    @Test
    void fallsOverToTheSecondAgent() throws Exception {
        int deadPort;
        // Binding port 0 and closing the socket at once yields a free port on which nothing
        // listens at the time of the call.
        try (ServerSocket socket = new ServerSocket(0)) {
            deadPort = socket.getLocalPort();
        }
        ScpDbAgentOP agent = new ScpDbAgentOP();
        // The dead port is the first agent and the stub the second, so the key can only come from
        // the second.
        agent.AgentInit("127.0.0.1", String.valueOf(deadPort), "127.0.0.1", stub.port, "2000", "5000");
        assertEquals(KeyAgentProcess.KEY, agent.GetSkey(AGENT_ID, DB_NAME, DB_OWNER, TABLE_NAME, "SSN"));
    }

    @Test
    void decodesBase64() {
        assertEquals("key1", new String(ScpDbAgentOP.AgentB64ToRaw("a2V5MQ==")));
        assertEquals("key12", new String(ScpDbAgentOP.AgentB64ToRaw("a2V5MTI=")));
        // An empty string gives null, not an empty array; a length that is no multiple of four, or
        // a character outside the Base64 alphabet, throws IllegalArgumentException.
        assertNull(ScpDbAgentOP.AgentB64ToRaw(""));
        assertThrows(IllegalArgumentException.class, () -> ScpDbAgentOP.AgentB64ToRaw("a2V5M"));
        assertThrows(IllegalArgumentException.class, () -> ScpDbAgentOP.AgentB64ToRaw("a2V5M!=="));
    }
}
