/*
 * Stand-in for the agency's token server behind app_server_url and app_server_url_verifica_token:
 * a small HTTP server on this machine. It takes the POST form fields token and id_agencia; on the
 * path of the registration URL it keeps the token for that agency, and on the path of the check
 * URL it answers {"atualizar":"1"} when it holds no such token for that agency, else
 * {"atualizar":"0"}. received() says what it has been sent.
 */
package tokenserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AgencyTokenServer {
    private final HttpServer server;
    private final Set<String> tokens = new HashSet<>();
    private final List<String> received = new ArrayList<>();

    public AgencyTokenServer(String registerUrl, String verifyUrl) throws IOException {
        URI register = URI.create(registerUrl);
        server = HttpServer.create(new InetSocketAddress(register.getHost(), register.getPort()), 0);
        server.createContext(register.getPath(), exchange -> {
            String key = take(exchange);
            synchronized (this) {
                tokens.add(key);
            }
            answer(exchange, "");
        });
        server.createContext(URI.create(verifyUrl).getPath(), exchange -> {
            String key = take(exchange);
            boolean held;
            synchronized (this) {
                held = tokens.contains(key);
            }
            answer(exchange, "{\"atualizar\":\"" + (held ? "0" : "1") + "\"}");
        });
        server.start();
    }

    /** Each request as "path token=... id_agencia=...", in the order they came. */
    public synchronized List<String> received() {
        return new ArrayList<>(received);
    }

    public void stop() {
        server.stop(0);
    }

    /** Reads the form, notes it, and gives the agency and token it names as one key. */
    private String take(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (nameValue.length == 2)
                form.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8), URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
        }
        synchronized (this) {
            received.add(exchange.getRequestURI().getPath() + " token=" + form.get("token") + " id_agencia=" + form.get("id_agencia"));
        }
        return form.get("id_agencia") + " " + form.get("token");
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
