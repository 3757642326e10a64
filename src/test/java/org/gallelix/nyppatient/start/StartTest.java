package org.gallelix.nyppatient.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** Boots the start as scripts/start does; while a start-up class is left out, the start must say which. */
public class StartTest {
    @Test
    public void startBootsTheApp() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        String input = "screen\nConnectMyChartPlugin.echo {\"value\":\"hi\"}\n";
        int status = Start.run(new ByteArrayInputStream(input.getBytes(StandardCharsets.UTF_8)), new PrintStream(bytes, true));
        String out = bytes.toString(StandardCharsets.UTF_8);
        System.out.print(out);
        assertEquals(0, status);
        String missing = Start.firstLeftOut(new PrintStream(new ByteArrayOutputStream()));
        if (missing != null) {
            assertTrue(out, out.contains("stopped: " + missing) && missing.contains("left out"));
            return;
        }
        assertTrue(out, out.contains("activity org.gallelix.nyppatient.MainActivity"));
        assertTrue(out, out.contains("page https://localhost") && !out.contains("not found"));
        assertTrue(out, out.contains("resolve ConnectMyChartPlugin.echo {\"value\":\"hi\"}"));
    }
}
