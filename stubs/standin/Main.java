// Stand-in host for the kingdom mod: the start. Loads the mod, starts the server on run/world (or the folder given)
// and reads console lines until /stop or the end of input.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws IOException {
        StandIn host = StandIn.start(Path.of(args.length > 0 ? args[0] : "run"));
        Console.drain();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (host.isRunning() && (line = in.readLine()) != null) {
            host.run(line);
            Console.drain();
        }
        host.stop();
    }
}
