/*
 * Serves fixed HTTP replies on the loopback address, with one handler per path prefix; each builds
 * its reply as a string from the static tables, and send writes it with the content type and
 * length and then closes the body. Rates come from dividing the per-dollar amounts, so one CNY in
 * USD is 1.0 / 7.25, about 0.138. An unknown base gives 404 in both rate handlers.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the keyboard's outside servers, for runs and tests on this machine (no outside
 * server is called). It answers the paths the code asks for:
 * <ul>
 * <li>the two exchange-rate sources: {@code /npm/@fawazahmed0/currency-api@latest/v1/currencies/<base>.json}
 * ({@code {"date":..,"<base>":{"usd":..}}}) and {@code /v1/latest?base=..&symbols=..}
 * ({@code {"base":..,"date":..,"rates":{"USD":..}}}), computed from its own small table of
 * amounts per US dollar;</li>
 * <li>the update server: {@code /release/main/<file>} for the update files in its own small release
 * table ({@code version_ja.json}: version 14, "1.4.0"), 404 for any other file;</li>
 * <li>the download server: {@code /keyboard/share.png}, a QR-like PNG it draws from the share
 * address (a pattern, not a scannable code);</li>
 * <li>the promotion server: {@code /keyboard/promotions.json}, a list of two promotions.</li>
 * </ul>
 * Start: {@code java stubs/StubServer.java <port>} (0 picks a free port; the port is printed), or
 * {@code StubServer.start(port)} from a test. The code is pointed at it with the system properties
 * fanyun.rates1, fanyun.rates2, fanyun.update, fanyun.share and fanyun.promotions, each set to
 * {@code http://127.0.0.1:<port>} (see README, "Stand-ins").
 */
public final class StubServer {
    /** Amounts of each currency per one US dollar. */
    static final Map<String, Double> PER_USD = new LinkedHashMap<>();

    static {
        // These amounts are fixed, so every rate reply is the same on each call, unlike the live
        // exchange-rate sources, whose rates change over time.
        PER_USD.put("USD", 1.0);
        PER_USD.put("CNY", 7.25);
        PER_USD.put("EUR", 0.92);
        PER_USD.put("JPY", 150.0);
        PER_USD.put("GBP", 0.79);
        PER_USD.put("HKD", 7.8);
        PER_USD.put("KRW", 1350.0);
        PER_USD.put("TWD", 32.0);
    }

    /** The update files the code asks for, by name under /release/main/: version code and version name. */
    static final Map<String, Object[]> RELEASES = new LinkedHashMap<>();

    static {
        RELEASES.put("version_ja.json", new Object[]{14, "1.4.0"});
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("StubServer listening on " + server.getAddress().getPort());
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/npm/", StubServer::jsdelivrRates);
        server.createContext("/v1/latest", StubServer::frankfurterRates);
        server.createContext("/release/main/", StubServer::release);
        server.createContext("/keyboard/share.png", exchange -> send(exchange, 200, "image/png", qrPng("https://downloads.example/keyboard")));
        server.createContext("/keyboard/promotions.json", exchange -> send(exchange, 200, "application/json",
                "[{\"text\":\"FanYun themes: new backgrounds\",\"url\":\"https://downloads.example/keyboard/themes\",\"hasImage\":false},"
                        + "{\"text\":\"Try the Wubi board\",\"url\":\"https://downloads.example/keyboard/wubi\",\"hasImage\":false}]"));
        server.start();
        return server;
    }

    /** Rate of one unit of base in currency code, or null when either is unknown. */
    static Double rate(String base, String code) {
        Double from = PER_USD.get(base.toUpperCase(Locale.ROOT));
        Double to = PER_USD.get(code.toUpperCase(Locale.ROOT));
        return from == null || to == null ? null : to / from;
    }

    /** {@code /release/main/version_ja.json}: the release the table holds for that file, 404 for any other. */
    static void release(HttpExchange exchange) throws IOException {
        Object[] release = RELEASES.get(exchange.getRequestURI().getPath().substring("/release/main/".length()));
        if (release == null) {
            send(exchange, 404, "text/plain", "no such release file");
            return;
        }
        send(exchange, 200, "application/json", "{\"versionCode\":" + release[0] + ",\"versionName\":\"" + release[1]
                + "\",\"apkUrl\":\"https://downloads.example/keyboard/fanyun-" + release[1] + ".apk\"}");
    }

    /** {@code .../currencies/cny.json}: every known currency per one base unit, lowercase codes. */
    static void jsdelivrRates(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String base = path.substring(path.lastIndexOf('/') + 1).replace(".json", "").toLowerCase(Locale.ROOT);
        if (!path.contains("/currencies/") || rate(base, base) == null) {
            send(exchange, 404, "text/plain", "unknown currency");
            return;
        }
        StringBuilder rates = new StringBuilder();
        for (String code : PER_USD.keySet()) {
            rates.append(rates.length() == 0 ? "" : ",").append('"').append(code.toLowerCase(Locale.ROOT)).append("\":").append(rate(base, code));
        }
        // The date is always the server's current day, even though the rates it goes with never
        // change.
        send(exchange, 200, "application/json", "{\"date\":\"" + LocalDate.now() + "\",\"" + base + "\":{" + rates + "}}");
    }

    /** {@code /v1/latest?base=CNY&symbols=USD,EUR}: the requested symbols per one base unit. */
    static void frankfurterRates(HttpExchange exchange) throws IOException {
        Map<String, String> query = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String base = query.getOrDefault("base", "EUR").toUpperCase(Locale.ROOT);
        if (rate(base, base) == null) {
            send(exchange, 404, "application/json", "{\"message\":\"not found\"}");
            return;
        }
        String symbols = query.getOrDefault("symbols", String.join(",", PER_USD.keySet()));
        StringBuilder rates = new StringBuilder();
        for (String code : symbols.split(",")) {
            Double value = rate(base, code);
            if (value != null && !code.equalsIgnoreCase(base)) {
                rates.append(rates.length() == 0 ? "" : ",").append('"').append(code.toUpperCase(Locale.ROOT)).append("\":").append(value);
            }
        }
        send(exchange, 200, "application/json",
                "{\"amount\":1.0,\"base\":\"" + base + "\",\"date\":\"" + LocalDate.now() + "\",\"rates\":{" + rates + "}}");
    }

    /** A 25x25-module QR-like picture of text: three finder squares, the rest from text's hash. */
    static byte[] qrPng(String text) throws IOException {
        int modules = 25;
        int scale = 8;
        BufferedImage image = new BufferedImage((modules + 8) * scale, (modules + 8) * scale, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.BLACK);
        long seed = text.hashCode();
        for (int y = 0; y < modules; y++) {
            for (int x = 0; x < modules; x++) {
                seed = seed * 6364136223846793005L + 1442695040888963407L;
                boolean dark = finder(x, y) || finder(modules - 1 - x, y) || finder(x, modules - 1 - y)
                        || (!nearFinder(x, y, modules) && (seed >>> 62) % 2 == 0);
                if (dark) {
                    g.fillRect((x + 4) * scale, (y + 4) * scale, scale, scale);
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static boolean finder(int x, int y) {
        if (x > 6 || y > 6) {
            return false;
        }
        int ring = Math.max(Math.abs(x - 3), Math.abs(y - 3));
        return ring != 2;
    }

    static boolean nearFinder(int x, int y, int modules) {
        return (x < 8 && y < 8) || (x >= modules - 8 && y < 8) || (x < 8 && y >= modules - 8);
    }

    static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
