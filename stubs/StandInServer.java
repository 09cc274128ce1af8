// A stand-in for the game's online server, which can't be had: a small HTTP server that
// answers each of the game's requests (see Board's client) from what it is sent. It keeps the
// nicknames registered with their passwords, each player's best score, the leaderboard made
// of them, prizes that scores win, and the games it recommends. All in memory.
//
// Run:  java stubs/StandInServer.java [port]      (8765 by default; 0 takes a free port)
// It prints "listening on <port>" when it is ready.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StandInServer {
    /** A registered player. */
    static final class Player {
        final int id;
        final String name;
        final String password;
        int best = -1;

        Player(int id, String name, String password) {
            this.id = id;
            this.name = name;
            this.password = password;
        }
    }

    /** Games this server recommends. */
    static final String[] CATALOGUE = { "Pocket Bowling", "Snake Run", "Sky Jumper", "Mini Golf" };
    /** Score a prize slot (1-10) asks for: 5000 points a slot. */
    static final int PRIZE_STEP = 5000;

    final Map<String, Player> players = new LinkedHashMap<>();
    /** Prizes left in each slot 1-10. */
    final int[] prizesLeft = { 0, 3, 3, 3, 2, 2, 2, 1, 1, 1, 1 };

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", args.length > 0 ? Integer.parseInt(args[0]) : 8765), 0);
        StandInServer game = new StandInServer();
        server.createContext("/", game::handle);
        server.start();
        System.out.println("listening on " + server.getAddress().getPort());
    }

    void handle(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(body);
        try (DataInputStream in = new DataInputStream(exchange.getRequestBody())) {
            in.readInt(); // protocol version
            Player player = players.get(in.readUTF());
            String op = in.readUTF();
            synchronized (this) {
                answer(op, player, in, out);
            }
        } catch (IOException e) {
            body.reset();
            out.writeInt(-1);
            out.writeUTF("Bad request");
        }
        exchange.sendResponseHeaders(200, body.size());
        exchange.getResponseBody().write(body.toByteArray());
        exchange.close();
    }

    /** Writes the answer's code, its message (but for M7RecommendGame), then its data. */
    void answer(String op, Player player, DataInputStream in, DataOutputStream out) throws IOException {
        switch (op) {
            case "M7Property": {
                String name = in.readUTF();
                String value = in.readUTF();
                if (!name.equals("nickname")) {
                    reply(out, -1, "Unknown property " + name);
                    return;
                }
                int bar = value.indexOf('|');
                login(value.substring(0, bar).trim(), value.substring(bar + 1), out);
                return;
            }
            case "M7RecommendGame":
                out.writeInt(1); // no message: the names follow the code
                out.writeInt(CATALOGUE.length);
                for (String game : CATALOGUE) {
                    out.writeUTF(game);
                }
                return;
            case "M7Query": {
                int id = in.readInt();
                Player owner = byId(id);
                // the player's standing: the games recommended to a registered player
                reply(out, owner == null ? 0 : CATALOGUE.length, owner == null ? "" : String.join(",", CATALOGUE));
                return;
            }
            case "M7SubmitScore": {
                int score = Integer.parseInt(in.readUTF());
                if (player == null) {
                    reply(out, -1, "Log in to send a score.");
                    return;
                }
                player.best = Math.max(player.best, score);
                int place = placeOf(player);
                reply(out, place, player.name + ", you are number " + place + " with " + player.best + " points.");
                return;
            }
            case "M7Check": {
                int slot = in.readInt();
                if (player == null || slot < 1 || slot > 10) {
                    reply(out, 0, "No prize this time.");
                } else if (player.best < slot * PRIZE_STEP) {
                    reply(out, 0, "This prize asks for " + slot * PRIZE_STEP + " points.");
                } else if (prizesLeft[slot] == 0) {
                    reply(out, 0, "No prize left in this draw.");
                } else {
                    prizesLeft[slot]--;
                    reply(out, 1, "You won a prize.");
                }
                return;
            }
            case "M7Download": {
                in.readInt(); // kind: the one leaderboard
                int entries = in.readInt();
                List<Player> ranked = ranking();
                reply(out, 1, "");
                int count = Math.min(entries, ranked.size());
                out.writeInt(count);
                for (int i = 0; i < count; i++) {
                    out.writeUTF(ranked.get(i).name);
                    out.writeInt(ranked.get(i).best);
                }
                out.writeInt(player == null || player.best < 0 ? 0 : placeOf(player));
                return;
            }
            default:
                reply(out, -1, "Unknown request " + op);
        }
    }

    /** A new nickname is registered; a known one logs in with its password. */
    void login(String name, String password, DataOutputStream out) throws IOException {
        Player known = players.get(name);
        if (name.isEmpty()) {
            reply(out, -43, "Enter a nickname.");
        } else if (known == null) {
            Player player = new Player(players.size() + 1, name, password);
            players.put(name, player);
            reply(out, player.id, name);
        } else if (password.isEmpty()) {
            reply(out, -41, "The nickname " + name + " is taken.");
        } else if (!known.password.equals(password)) {
            reply(out, -42, "Wrong password for " + name + ".");
        } else {
            reply(out, known.id, name);
        }
    }

    static void reply(DataOutputStream out, int result, String message) throws IOException {
        out.writeInt(result);
        out.writeUTF(message);
    }

    Player byId(int id) {
        for (Player p : players.values()) {
            if (p.id == id) {
                return p;
            }
        }
        return null;
    }

    /** Players with a score, best first. */
    List<Player> ranking() {
        List<Player> ranked = new ArrayList<>();
        for (Player p : players.values()) {
            if (p.best >= 0) {
                ranked.add(p);
            }
        }
        ranked.sort((a, b) -> b.best - a.best);
        return ranked;
    }

    int placeOf(Player player) {
        return ranking().indexOf(player) + 1;
    }
}
