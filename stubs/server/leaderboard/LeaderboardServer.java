/*
 * Stand-in for the game's leaderboard server: a small in-memory HTTP server on this machine that
 * answers register2.php, submit2.php, getScore2.php and changeUsername.php with the XML replies
 * WBGCParser reads (root <message status="YES|NO">). Any other path answers too, which is what the
 * app's online check needs.
 *
 * Run it on its own with:  java stubs/server/leaderboard/LeaderboardServer.java [port]   (default 80)
 */
package leaderboard;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class LeaderboardServer {
    static class Player {
        final String id;
        String name;
        String facebookId = "";
        final Map<String, Integer> scores = new HashMap<>();

        Player(String id) {
            this.id = id;
        }
    }

    private final Map<String, Player> players = new LinkedHashMap<>();
    private int nextId = 1;
    private HttpServer server;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        new LeaderboardServer().start(port);
        System.out.println("Leaderboard stand-in listening on port " + port);
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        try (InputStream in = exchange.getRequestBody()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        String path = exchange.getRequestURI().getPath();
        String reply;
        synchronized (this) {
            reply = answer(path.substring(path.lastIndexOf('/') + 1), form);
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    String answer(String endpoint, Map<String, String> form) {
        String playerId = form.getOrDefault("playerID", "0");
        Player player = players.get(playerId);
        switch (endpoint) {
            case "register2.php":
                return register(player, playerId, form.getOrDefault("faceID", ""), form.getOrDefault("userName", ""));
            case "submit2.php":
                return submit(player, form.get("disciplineID"), form.get("score"), "YES".equals(form.get("save")));
            case "getScore2.php":
                return player == null ? message(false, "") : scores(player, form.get("disciplineID"));
            case "changeUsername.php":
                String userName = form.getOrDefault("userName", "");
                if (player == null || userName.isEmpty()) {
                    return message(false, "");
                }
                player.name = userName;
                return message(true, user(player));
            default:
                return message(true, "");
        }
    }

    /**
     * playerID "0" makes a new player, unless a Facebook id already known names one; a known
     * playerID with a Facebook id links it and takes the name.
     */
    private String register(Player player, String playerId, String faceId, String userName) {
        if ("0".equals(playerId)) {
            for (Player known : players.values()) {
                if (!faceId.isEmpty() && faceId.equals(known.facebookId)) {
                    return message(true, user(known));
                }
            }
            player = new Player(String.valueOf(nextId++));
            player.name = userName.isEmpty() ? "Guest" + player.id : userName;
            players.put(player.id, player);
        } else if (player == null) {
            return message(false, "");
        }
        if (!faceId.isEmpty()) {
            player.facebookId = faceId;
            if (!userName.isEmpty()) {
                player.name = userName;
            }
        }
        return message(true, user(player));
    }

    /** save keeps the given score; otherwise the higher of the old and the new one stays. */
    private String submit(Player player, String disciplineId, String score, boolean save) {
        int value;
        try {
            value = Integer.parseInt(score);
        } catch (NumberFormatException | NullPointerException e) {
            return message(false, "");
        }
        if (player == null) {
            return message(false, "");
        }
        Integer old = player.scores.get(disciplineId);
        player.scores.put(disciplineId, save || old == null ? value : Math.max(old, value));
        return message(true, "");
    }

    /** The asking player's own line first (rank -1 without a score), then every ranked player, best first. */
    private String scores(Player asking, String disciplineId) {
        List<Player> ranked = new ArrayList<>();
        for (Player p : players.values()) {
            if (p.scores.containsKey(disciplineId)) {
                ranked.add(p);
            }
        }
        ranked.sort((a, b) -> b.scores.get(disciplineId) - a.scores.get(disciplineId));
        int ownRank = ranked.indexOf(asking) + 1;
        StringBuilder rows = new StringBuilder();
        rows.append(String.format("<scoreUser name=\"%s\" score=\"%d\" rank=\"%d\" facebookId=\"%s\"/>",
                escape(asking.name), asking.scores.getOrDefault(disciplineId, 0), ownRank == 0 ? -1 : ownRank,
                escape(asking.facebookId)));
        for (int i = 0; i < ranked.size(); i++) {
            Player p = ranked.get(i);
            rows.append(String.format("<score pid=\"%s\" name=\"%s\" score=\"%d\" rank=\"%d\" facebookId=\"%s\"/>",
                    p.id, escape(p.name), p.scores.get(disciplineId), i + 1, escape(p.facebookId)));
        }
        return message(true, rows.toString());
    }

    private static String user(Player player) {
        return "<user id=\"" + player.id + "\" name=\"" + escape(player.name) + "\"/>";
    }

    private static String message(boolean yes, String content) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><message status=\"" + (yes ? "YES" : "NO") + "\">"
                + content + "</message>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
