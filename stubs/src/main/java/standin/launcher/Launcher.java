// Stand-in for the host's launcher: starts the game with every mod on the class path, then lets
// standard input drive the player (see Host.run for the verbs).
package standin.launcher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public final class Launcher {
    private static Host host;

    private Launcher() {
    }

    /** Starts the host once per JVM (mods constructed, registered, set up, a player in a level). */
    public static synchronized Host start() {
        if (host == null) {
            host = new Host();
            host.boot();
        }
        return host;
    }

    public static void main(String[] args) throws IOException {
        Host started = start();
        System.out.println(started.run("mods"));
        System.out.println("Ready. Type 'help' for the verbs.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (line.isBlank()) {
                continue;
            }
            if (line.strip().equals("quit")) {
                break;
            }
            System.out.println(started.run(line.strip()));
        }
        started.run("logout");
    }
}
