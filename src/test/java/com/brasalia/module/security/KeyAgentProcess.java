/*
 * JUnit extension that starts the stub key agent before the cases of the class registering it and
 * destroys the process after them, publishing the chosen port in port. The constants give the
 * agent, database, owner and table the tests ask about, and the key strings they expect back for
 * the two columns.
 */
package com.brasalia.module.security;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Paths;
import org.junit.jupiter.api.extension.AfterAllCallback;
import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

// Runs stubs/KeyAgent.java on stubs/keys.properties as a process of its own, on a free local port,
// for the tests of the class that registers it
public class KeyAgentProcess implements BeforeAllCallback, AfterAllCallback {
    public static final String AGENT_ID = "damo_agent";
    public static final String DB_NAME = "ORCL";
    public static final String DB_OWNER = "SCOTT";
    public static final String TABLE_NAME = "CUSTOMER";
    public static final String OLD_KEY = "00112233445566778899AABBCCDDEEFF"; // column SSN_OLD
    public static final String KEY = "0F1E2D3C4B5A69788796A5B4C3D2E1F0"; // column SSN

    /**
     * Kept as a string because AgentInit and SecretKeyHelper.getInstance take the port as text;
     * null until beforeAll has run.
     */
    public String port;
    private Process process;

    @Override
    public void beforeAll(ExtensionContext context) throws IOException {
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        // The java launcher of the running JVM runs the stub from its source file; the relative
        // paths need the working directory to be the project root.
        process = new ProcessBuilder(java, "stubs/KeyAgent.java", "0", "stubs/keys.properties")
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // The stub's first output line ends in ":PORT"; if the process ends before printing it,
        // readLine gives null and substring throws.
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        port = line.substring(line.lastIndexOf(':') + 1);
    }

    @Override
    public void afterAll(ExtensionContext context) {
        process.destroy();
    }
}
