/*
 * The start: boots the app in Robolectric (application class and launcher activity from the
 * manifest) and then plays the web layer and the user from lines on standard input (see StartRun).
 * App classes are reached by name only, so the start stops cleanly at the first one still left out.
 */
package org.gallelix.nyppatient.start;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public class Start {
    static final String MANIFEST = "src/main/AndroidManifest.xml";
    /** The start-up classes in the order the start needs them; the plugins follow the manifest's. */
    static final String[] PLUGINS = {
        "org.gallelix.nyppatient.nypmychart.ConnectMyChartPlugin", "org.gallelix.evmetia.EvmetiaPlugin"
    };

    public static void main(String[] args) throws Exception {
        System.exit(run(System.in, System.out));
    }

    /** Runs the start over the given input; 0 when it ran to the end of the input. */
    public static int run(InputStream in, PrintStream out) throws Exception {
        List<Process> stubs = startStubs(out);
        InputStream oldIn = System.in;
        PrintStream oldOut = System.out;
        try {
            String missing = firstLeftOut(out);
            if (missing != null) {
                out.println("stopped: " + missing);
                return 0;
            }
            // StartRun lives in Robolectric's own class loader: the streams are what both sides share.
            System.setIn(in);
            System.setOut(out);
            Result result = new JUnitCore().run(StartRun.class);
            for (Failure failure : result.getFailures()) {
                oldOut.println("failed: " + failure.getTrace());
            }
            return result.wasSuccessful() ? 0 : 1;
        } finally {
            System.setIn(oldIn);
            System.setOut(oldOut);
            // The next run's stand-ins take the same ports: wait until these have let them go.
            stubs.forEach(stub -> stub.destroy());
            stubs.forEach(stub -> stub.onExit().join());
        }
    }

    /** The first start-up class that is not built, with the reason; null when all are there. */
    static String firstLeftOut(PrintStream out) throws Exception {
        String manifest = Files.readString(Path.of(MANIFEST));
        String pkg = find(manifest, "package=\"([^\"]+)\"");
        List<String> names = new ArrayList<>();
        names.add(absolute(pkg, find(manifest, "<application[^>]*android:name=\"([^\"]+)\"")));
        names.add(absolute(pkg, find(manifest, "(?s)<activity[^>]*android:name=\"([^\"]+)\"[^>]*(?<!/)>"
                + "(?:(?!</activity>).)*android.intent.action.MAIN")));
        names.addAll(List.of(PLUGINS));
        List<String> leftOut = Files.readAllLines(Path.of("left-out.txt"));
        for (String name : names) {
            try {
                Class.forName(name, false, Start.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                String file = name.replace('.', '/') + ".java";
                String why = leftOut.contains(file) ? "is left out (left-out.txt)" : "is not built";
                if (name.equals(PLUGINS[1])) {
                    // A Cordova plugin is made on its first call: the app boots without it.
                    out.println("note: " + name + " " + why);
                    continue;
                }
                return name + " " + why;
            }
        }
        return null;
    }

    /** Starts each server stand-in (stubs/NAME/start) and waits for its first line, e.g. its URL. */
    static List<Process> startStubs(PrintStream out) throws Exception {
        List<Process> stubs = new ArrayList<>();
        File[] dirs = new File("stubs").listFiles();
        for (File dir : dirs == null ? new File[0] : dirs) {
            File start = new File(dir, "start");
            if (start.canExecute()) {
                Process p = new ProcessBuilder(start.getPath()).redirectError(ProcessBuilder.Redirect.INHERIT).start();
                stubs.add(p);
                // Also when the app ends the process itself (its crash handler exits).
                Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
                BufferedReader lines = new BufferedReader(new InputStreamReader(p.getInputStream()));
                out.println("stub " + dir.getName() + " " + lines.readLine());
                // What the stand-in sends later, e.g. a two-factor code "texted" to the user.
                Thread relay = new Thread(() -> lines.lines().forEach(line -> out.println("stub " + dir.getName() + " " + line)));
                relay.setDaemon(true);
                relay.start();
            }
        }
        return stubs;
    }

    private static String absolute(String pkg, String name) {
        return name.startsWith(".") ? pkg + name : name;
    }

    private static String find(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        return m.find() ? m.group(1) : null;
    }
}
