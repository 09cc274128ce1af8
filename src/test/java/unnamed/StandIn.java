package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The stand-in server of stubs/, run on a free local port, and a JAD that points the game at it. */
final class StandIn {
    static Process server;
    static int port;

    /** Starts the server and writes a JAD for the carrier. @return the JAD's path */
    static String start(String carrier) throws Exception {
        // Runs the server source with this JVM's own java binary. Port 0 lets the system pick a
        // free port.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/StandInServer.java", "0")
                .redirectErrorStream(true).start();
        // The server's first line must be "listening on <port>". Errors share this stream, so a
        // failed start breaks the parse.
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        port = Integer.parseInt(line.substring("listening on ".length()));
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                server.destroy();
            }
        });
        // The template names port 8765 and model SPR, and both are rewritten here.
        String jad = new String(Files.readAllBytes(Paths.get("stubs/blocks-online.jad")), "UTF-8")
                .replace("8765", String.valueOf(port)).replace("Phone-Model: SPR", "Phone-Model: " + carrier);
        File file = new File("target/online-" + carrier + ".jad");
        Writer out = new FileWriter(file);
        out.write(jad);
        out.close();
        return file.getPath();
    }
}
