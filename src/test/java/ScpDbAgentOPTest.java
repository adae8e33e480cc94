import static com.brasalia.module.security.KeyAgentProcess.AGENT_ID;
import static com.brasalia.module.security.KeyAgentProcess.DB_NAME;
import static com.brasalia.module.security.KeyAgentProcess.DB_OWNER;
import static com.brasalia.module.security.KeyAgentProcess.TABLE_NAME;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brasalia.module.security.KeyAgentProcess;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;

// the default-package copy of the agent client, set up from an ini file
class ScpDbAgentOPTest {
    @RegisterExtension
    static final KeyAgentProcess stub = new KeyAgentProcess();

    @Test
    void initFromIniFileThenGetKey(@TempDir Path dir) throws Exception {
        Path ini = Files.writeString(dir.resolve("scpdb_agent.ini"),
                "ServerIP=127.0.0.1\nServerPort=" + stub.port + "\nConnectTimeout=2\nRecvTimeout=5\n");
        ScpDbAgentOP agent = new ScpDbAgentOP();
        assertEquals(0, agent.AgentInit(ini.toString()));
        assertEquals(118, agent.AgentInit(ini.toString()));
        assertEquals(KeyAgentProcess.KEY, agent.GetSkey(AGENT_ID, DB_NAME, DB_OWNER, TABLE_NAME, "SSN"));
        assertEquals("key1", new String(ScpDbAgentOP.AgentB64ToRaw("a2V5MQ==")));
    }
}
