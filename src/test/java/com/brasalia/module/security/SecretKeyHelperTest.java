/*
 * Tests the forms of SecretKeyHelper.getInstance: from a key file with two key ids, from two
 * id/value pairs, from the stub agent with two column names, and from agent settings plus id/value
 * pairs. Each form yields a before and a current key string. The file and agent forms report
 * failures as RuntimeExceptions with fixed messages.
 */
package com.brasalia.module.security;

import static com.brasalia.module.security.KeyAgentProcess.AGENT_ID;
import static com.brasalia.module.security.KeyAgentProcess.DB_NAME;
import static com.brasalia.module.security.KeyAgentProcess.DB_OWNER;
import static com.brasalia.module.security.KeyAgentProcess.TABLE_NAME;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brasalia.module.security.damo.ScpDbAgentOP;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;

// SecretKeyHelper keeps one instance and one agent client in static fields: each case below
// sets up the form it uses, so none depends on the one before it
class SecretKeyHelperTest {
    @RegisterExtension
    static final KeyAgentProcess stub = new KeyAgentProcess();

    @Test
    void keyFileForm(@TempDir Path dir) throws Exception {
        // The spaces around 1111 check that values are trimmed when read.
        String file = Files.writeString(dir.resolve("keys.properties"), "OLD= 1111 \nNEW=2222\n").toString();
        String other = Files.writeString(dir.resolve("other.properties"), "OLD=3333\nNEW=4444\n").toString();
        SecretKeyHelper helper = SecretKeyHelper.getInstance(file, "OLD", "NEW", true);
        assertEquals("1111", helper.getBeforeCryptoKeyString());
        assertEquals("2222", helper.getCurrentCryptoKeyString());
        // With false and the same file the same instance comes back; with another file, as the
        // next line shows, that file's keys are taken even with false.
        assertSame(helper, SecretKeyHelper.getInstance(file, "OLD", "NEW", false));
        assertEquals("4444", SecretKeyHelper.getInstance(other, "OLD", "NEW", false).getCurrentCryptoKeyString());

        // A key id missing from the file fails with this message, while a file that does not exist
        // fails with Secret Key File Not Found.
        RuntimeException e = assertThrows(RuntimeException.class, () -> SecretKeyHelper.getInstance(file, "OLD", "NONE", true));
        assertEquals("Current Crypto ID value is empty", e.getMessage());
        e = assertThrows(RuntimeException.class, () -> SecretKeyHelper.getInstance(dir.resolve("none").toString(), "OLD", "NEW", true));
        assertEquals("Secret Key File Not Found", e.getMessage());
    }

    @Test
    void valuesForm() {
        // " 2222 " comes back trimmed, like the values read from a file.
        SecretKeyHelper helper = SecretKeyHelper.getInstance("OLD", "1111", "NEW", " 2222 ");
        assertEquals("1111", helper.getBeforeCryptoKeyString());
        assertEquals("2222", helper.getCurrentCryptoKeyString());
        // addSecretKey stores an id beyond the two given, readable again through
        // getKeyStringFromMap.
        assertTrue(helper.addSecretKey("NEXT", "3333"));
        assertEquals("3333", helper.getKeyStringFromMap("NEXT"));
        // An empty before value ends in a NullPointerException, not a RuntimeException with a
        // message.
        assertThrows(NullPointerException.class, () -> SecretKeyHelper.getInstance("OLD", "", "NEW", "2222"));
    }

    @Test
    void agentFormTakesTheKeysOfTwoColumns() {
        // Stub host and port, no second agent, 2000 and 5000, then agent id, database, owner,
        // table, and the before and current column names.
        SecretKeyHelper helper = SecretKeyHelper.getInstance("127.0.0.1", stub.port, null, null, "2000", "5000",
                AGENT_ID, DB_NAME, DB_OWNER, TABLE_NAME, "SSN_OLD", "SSN");
        assertEquals(KeyAgentProcess.OLD_KEY, helper.getBeforeCryptoKeyString());
        assertEquals(KeyAgentProcess.KEY, helper.getCurrentCryptoKeyString());
        // The stub has no key for column NAME, and the helper reports the failed fetch as Secret
        // Key Load Fail.
        RuntimeException e = assertThrows(RuntimeException.class, () -> SecretKeyHelper.getInstance("127.0.0.1", stub.port,
                null, null, "2000", "5000", AGENT_ID, DB_NAME, DB_OWNER, TABLE_NAME, "SSN_OLD", "NAME"));
        assertEquals("Secret Key Load Fail", e.getMessage());
    }

    @Test
    void agentFormWithTenArgumentsTakesKeyIdValuePairs() {
        // With ten arguments the last four are id/value pairs taken as given, so these keys do not
        // come from the agent.
        SecretKeyHelper helper = SecretKeyHelper.getInstance("127.0.0.1", stub.port, null, null, "2000", "5000",
                "OLD", "1111", "NEW", "2222");
        assertEquals("OLD", helper.getBeforeCryptoId());
        assertEquals("1111", helper.getBeforeCryptoKeyString());
        assertEquals("2222", helper.getCurrentCryptoKeyString());
    }

    @Test
    void agentFormSetsUpTheAgentAgainAfterAFailedSetUp() throws Exception {
        // agent is the static client the helper reuses; clearing it makes the next getInstance set
        // a client up.
        SecretKeyHelper.agent = null;
        // the agent client's settings are static: point them where no agent is
        new ScpDbAgentOP().AgentInit("127.0.0.1", "0", null, null, "2000", "5000");
        // The empty host makes this set-up fail.
        assertThrows(RuntimeException.class, () -> SecretKeyHelper.getInstance("", stub.port, null, null, "2000", "5000",
                AGENT_ID, DB_NAME, DB_OWNER, TABLE_NAME, "SSN_OLD", "SSN"));
        // After that failure the helper sets the client up again from these arguments and reaches
        // the stub.
        assertEquals(KeyAgentProcess.KEY, SecretKeyHelper.getInstance("127.0.0.1", stub.port, null, null, "2000", "5000",
                AGENT_ID, DB_NAME, DB_OWNER, TABLE_NAME, "SSN_OLD", "SSN").getCurrentCryptoKeyString());
    }
}
