/*
 * Stand-in for the app's backend gateway (the real one cannot be had here): a small HTTP server on
 * 127.0.0.1 that answers every path the app calls under /gw_v1/ (form posts, the GET personal.asp
 * and the multipart mydatasave.asp) from state kept in memory (Club), seeded afresh on each start
 * from /gateway/seed.json. It also serves the picture URLs it hands out (/pic/..., and the sticker
 * paths under /upload/sticker) as small solid-colour PNGs, or the image a member uploaded.
 * Sign-up codes are printed to System.out as the SMS stand-in, password reminders as the mail one.
 *
 * Ready-made accounts (password 1234 each):
 *   0912345678  MEMID 1001  male,   verified (ISAUTH "1")
 *   0987654321  MEMID 1002  female, verified (ISAUTH "1")
 *   0911111111  MEMID 1003  male,   not verified (ISAUTH "0")
 * Generated members: 64 female (MEMID 2001-2064, phones 0900020000...) and 24 male (3001-3024,
 * 0900030000...), password 1234, every third one not verified.
 *
 * Run on its own: java -Dgateway.port=8080 -cp <classes>:gson-2.8.6.jar gateway.GatewayServer
 */
package gateway;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public final class GatewayServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer http;
    private final Club club;

    private GatewayServer(HttpServer http) {
        this.http = http;
        try (InputStreamReader in = new InputStreamReader(GatewayServer.class.getResourceAsStream("/gateway/seed.json"), StandardCharsets.UTF_8)) {
            club = new Club(address(), GSON.fromJson(in, JsonObject.class));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Starts a server for the app in this process: serve, and it keeps the members' Firestore documents. */
    public static GatewayServer start(int port) {
        GatewayServer g = serve(port);
        synchronized (g.club) {
            g.club.firestore = true;
            g.club.mems.values().forEach(g.club::doc);
        }
        return g;
    }

    /** Starts a server with fresh state on 127.0.0.1; port 0 picks a free port. */
    public static GatewayServer serve(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            GatewayServer g = new GatewayServer(http);
            http.createContext("/gw_v1/", g::api);
            http.createContext("/pic/", g::picture);
            http.createContext("/upload/sticker/", g::picture);
            http.start();
            return g;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    public String address() { return "http://127.0.0.1:" + port(); }

    public void stop() { http.stop(0); }

    /** The sign-up code last sent to this phone number (what the SMS stand-in printed), or null. */
    public String smsCode(String mobile) {
        synchronized (club) {
            String[] p = club.pending.get(mobile);
            return p == null ? null : p[1];
        }
    }

    public static void main(String[] args) {
        GatewayServer g = serve(Integer.getInteger("gateway.port", 8080));
        System.out.println("Gateway listening on " + g.address());
    }

    private void api(HttpExchange ex) throws IOException {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> f = new HashMap<>();
            Map<String, Map.Entry<String, byte[]>> files = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), f);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) multipart(body, type, f, files);
            else form(new String(body, StandardCharsets.UTF_8), f);
            JsonObject r;
            synchronized (club) {
                r = club.call(ex.getRequestURI().getPath().substring("/gw_v1/".length()), f, files);
            }
            send(ex, r == null ? 404 : 200, "application/json; charset=utf-8",
                    GSON.toJson(r == null ? Club.o("message", "找不到此服務") : r).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", GSON.toJson(Club.o("message", "伺服器錯誤")).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void picture(HttpExchange ex) throws IOException {
        ex.getRequestBody().readAllBytes();
        String path = ex.getRequestURI().getPath();
        Map.Entry<String, byte[]> up;
        synchronized (club) {
            up = club.uploads.get(path);
        }
        if (up != null) {
            send(ex, 200, up.getKey(), up.getValue());
            return;
        }
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = 0x808080 | (path.hashCode() & 0x7f7f7f);
        for (int y = 0; y < 48; y++) for (int x = 0; x < 48; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        send(ex, 200, "image/png", out.toByteArray());
    }

    private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(b);
        }
    }

    private static void form(String s, Map<String, String> f) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) f.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    /** Parts by name: text parts into f, parts with a file name or an image type into files (type, bytes). */
    private static void multipart(byte[] body, String type, Map<String, String> f, Map<String, Map.Entry<String, byte[]>> files) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (!b.find()) return;
        String s = new String(body, StandardCharsets.ISO_8859_1); // one char per byte
        for (String part : s.split(Pattern.quote("--" + b.group(1)))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h);
            Matcher name = Pattern.compile("(?<![a-z])name=\"([^\"]*)\"").matcher(head), ct = Pattern.compile("(?i)content-type:\\s*(\\S+)").matcher(head);
            if (!name.find()) continue;
            byte[] data = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length()).getBytes(StandardCharsets.ISO_8859_1);
            String partType = ct.find() ? ct.group(1) : "text/plain";
            if (head.contains("filename=") || partType.startsWith("image/"))
                files.put(name.group(1), new AbstractMap.SimpleEntry<>(partType.startsWith("image/") ? partType : "image/jpeg", data));
            else f.put(name.group(1), new String(data, StandardCharsets.UTF_8));
        }
    }
}
