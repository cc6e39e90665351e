/*
 * Stand-in for the game's score server (www.scores.example/hof/...), which can't be had here.
 * It keeps the submitted scores in memory and answers the Global Scorecard from them.
 *
 * Start it with `java stubs/ScoreServer.java PORT`: it listens on 127.0.0.1:PORT and takes the
 * MIDlet's requests as an HTTP proxy would, once the emulator runs with
 * -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
 */
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ScoreServer
{
    // each entry: name, score, email, country
    private static final List<String[]> entries = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/hof/submitscore.asp", ScoreServer::submit);
        server.createContext("/hof/showscore.asp", ScoreServer::show);
        server.start();
        System.out.println("Score server stand-in listening on 127.0.0.1:" + port);
    }

    // submitscore.asp?game=H2O&name=...&score=...&series=240&email=...&country=...
    private static void submit(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        String[] entry = {query.get("name"), query.get("score"), query.get("email"), query.get("country")};
        synchronized (entries) {
            entries.add(entry);
        }
        System.out.println("submitted " + String.join(", ", entry));
        answer(exchange, "OK");
    }

    // showscore.asp?game=H2O&series=240&top=10: the best entries as name~~score~~name~~score...
    private static void show(HttpExchange exchange) throws IOException {
        int top = Integer.parseInt(query(exchange).getOrDefault("top", "10"));
        List<String[]> best;
        synchronized (entries) {
            best = new ArrayList<>(entries);
        }
        best.sort((a, b) -> Long.compare(Long.parseLong(b[1]), Long.parseLong(a[1])));
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < Math.min(top, best.size()); i++) {
            if (i > 0) body.append("~~");
            body.append(best.get(i)[0]).append("~~").append(best.get(i)[1]);
        }
        answer(exchange, body.toString());
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> values = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query == null) return values;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return values;
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.ISO_8859_1);
        exchange.getResponseHeaders().set("Content-Type", "text/plain");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
