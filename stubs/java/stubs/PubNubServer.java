/*
 * Stand-in for the PubNub network: a small HTTP server on localhost speaking the part of PubNub's REST
 * protocol that pubnub-gson 4.29.2 uses (time, publish, subscribe long-poll, history, leave), with the
 * messages kept per channel in memory.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class PubNubServer {
    /** A published message: its channel, JSON payload and timetoken. */
    private static final class Published {
        final String channel;
        final String json;
        final long timetoken;

        Published(String channel, String json, long timetoken) {
            this.channel = channel;
            this.json = json;
            this.timetoken = timetoken;
        }
    }

    private final HttpServer server;
    private final List<Published> messages = new ArrayList<>();
    private long lastTimetoken;

    public PubNubServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "pubnub-stand-in");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", this::handle);
        server.start();
    }

    /** The origin (host:port) to give PubNub's configuration. */
    public String getOrigin() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized long nextTimetoken() {
        lastTimetoken = Math.max(lastTimetoken + 1, System.currentTimeMillis() * 10000);
        return lastTimetoken;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getRawPath().substring(1).split("/");
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? decode(kv[1]) : "");
        }
        try {
            if (path[0].equals("time")) {
                respond(exchange, "[" + nextTimetoken() + "]");
            } else if (path[0].equals("publish")) {
                long timetoken = nextTimetoken();
                synchronized (this) {
                    // Every publish is stored for subscribers and history, even with store=0. Keys
                    // in the path are never checked. PubNub rejects unknown keys and leaves
                    // store=0 messages out of history.
                    messages.add(new Published(decode(path[4]), decode(path[6]), timetoken));
                    notifyAll();
                }
                respond(exchange, "[1,\"Sent\",\"" + timetoken + "\"]");
            } else if (path[0].equals("v2") && path[1].equals("subscribe")) {
                respond(exchange, subscribe(path[2], decode(path[3]).split(","), Long.parseLong(query.getOrDefault("tt", "0"))));
            } else if (path[0].equals("v2") && path[1].equals("history")) {
                respond(exchange, history(decode(path[5]), query));
            } else if (path[0].equals("v2") && path[1].equals("presence")) {
                // Every presence call gets this fixed leave answer, unlike PubNub, where here-now,
                // state and heartbeat calls return their own data.
                respond(exchange, "{\"status\":200,\"message\":\"OK\",\"action\":\"leave\",\"service\":\"Presence\"}");
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
        } catch (InterruptedException e) {
            exchange.sendResponseHeaders(500, -1);
        }
    }

    /** Answers with the messages of the channels after timetoken, waiting up to five seconds for one. */
    private synchronized String subscribe(String subKey, String[] channels, long timetoken) throws InterruptedException {
        // A subscribe is held at most five seconds here. PubNub keeps an idle long-poll open for
        // minutes.
        long deadline = System.currentTimeMillis() + 5000;
        List<Published> found = new ArrayList<>();
        while (timetoken != 0) {
            for (Published message : messages) {
                if (message.timetoken > timetoken && List.of(channels).contains(message.channel)) {
                    found.add(message);
                }
            }
            long left = deadline - System.currentTimeMillis();
            if (!found.isEmpty() || left <= 0) {
                break;
            }
            wait(left);
        }
        long next = timetoken == 0 ? nextTimetoken() : found.isEmpty() ? timetoken : found.get(found.size() - 1).timetoken;
        StringBuilder body = new StringBuilder("{\"t\":{\"t\":\"" + next + "\",\"r\":1},\"m\":[");
        for (int i = 0; i < found.size(); i++) {
            Published message = found.get(i);
            body.append(i == 0 ? "" : ",").append("{\"a\":\"1\",\"f\":0,\"p\":{\"t\":\"").append(message.timetoken)
                    .append("\",\"r\":1},\"k\":\"").append(subKey).append("\",\"c\":\"").append(message.channel)
                    .append("\",\"d\":").append(message.json).append(",\"b\":\"").append(message.channel).append("\"}");
        }
        return body.append("]}").toString();
    }

    /** The newest count messages of the channel before start (the oldest ones when reverse), oldest first. */
    private synchronized String history(String channel, Map<String, String> query) {
        // The end and include_token parameters are ignored, and count is not capped at 100 as
        // PubNub caps it.
        long start = Long.parseLong(query.getOrDefault("start", String.valueOf(Long.MAX_VALUE)));
        int count = Integer.parseInt(query.getOrDefault("count", "100"));
        List<Published> found = new ArrayList<>();
        for (Published message : messages) {
            if (message.channel.equals(channel) && message.timetoken < start) {
                found.add(message);
            }
        }
        if (found.size() > count) {
            found = Boolean.parseBoolean(query.get("reverse")) ? found.subList(0, count) : found.subList(found.size() - count, found.size());
        }
        StringBuilder body = new StringBuilder("[[");
        for (int i = 0; i < found.size(); i++) {
            body.append(i == 0 ? "" : ",").append(found.get(i).json);
        }
        long first = found.isEmpty() ? 0 : found.get(0).timetoken;
        long last = found.isEmpty() ? 0 : found.get(found.size() - 1).timetoken;
        return body.append("],").append(first).append(",").append(last).append("]").toString();
    }

    private static String decode(String value) {
        return URLDecoder.decode(value.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private static void respond(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
