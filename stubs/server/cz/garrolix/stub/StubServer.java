// Stand-in for the IPTV back end (stubs/): the loopback HTTP server, its JSON envelope and the server-side controls.
package cz.garrolix.stub;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

/**
 * Answers the app's api/ actions as JSON objects: {"success":true, ...fields} or
 * {"success":false,"error":code,"errorDetail":text}, both with HTTP 200. stream/ answers an HLS
 * stream of silent AAC, img/ a small PNG. Unknown paths get HTTP 404.
 */
public final class StubServer {
    private static final JsonAdapter<Object> JSON = new Moshi.Builder().build().adapter(Object.class);

    private final HttpServer server;
    private final ExecutorService executor;
    private final BackEnd backEnd;
    private final List<String> requests = new ArrayList<>();
    private volatile boolean down;

    private StubServer(HttpServer server, ExecutorService executor) {
        this.server = server;
        this.executor = executor;
        this.backEnd = new BackEnd(baseUrl());
    }

    /** Starts a server on 127.0.0.1 at a free port. */
    public static StubServer start() {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            });
            http.setExecutor(pool);
            StubServer stub = new StubServer(http, pool);
            http.createContext("/", stub::handle);
            http.start();
            return stub;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start the stub server", e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The user's other device confirms the code shown in the app; false if no such open code. */
    public boolean confirmPairing(String pairingPin) {
        return backEnd.confirmPairing(pairingPin);
    }

    /** Every issued session becomes stale: its next use answers "not logged". */
    public void expireSessions() {
        backEnd.expireSessions();
    }

    public void setPairingCodeLifetimeSeconds(long seconds) {
        backEnd.setPairingCodeLifetimeSeconds(seconds);
    }

    /** "active", "inactive" or "disabled": the latter two answer their code at login and on every session call. */
    public void setDeviceState(String deviceId, String state) {
        backEnd.setDeviceState(deviceId, state);
    }

    /** Whether the user's home screen shows content rows (else the partner logo). */
    public void setHomeScreenEnabled(boolean enabled) {
        backEnd.setHomeScreenEnabled(enabled);
    }

    /** Whether the user's services include marketing messages (default true). */
    public void setMarketingMessagesEnabled(boolean enabled) {
        backEnd.setMarketingMessagesEnabled(enabled);
    }

    /** The event ids of the user's recordings. */
    public List<String> recordedEventIds() {
        return backEnd.recordedEventIds();
    }

    /** The addresses the forgotten-PIN e-mail went to, in order. */
    public List<String> forgottenPinMails() {
        return backEnd.forgottenPinMails();
    }

    /** A new marketing message, its headline and body text; overlay ones are offered over the screen. Returns its id. */
    public long addMessage(String headline, String text, boolean overlay, Long displayDurationSeconds) {
        return backEnd.addMessage(headline, text, overlay, displayDurationSeconds);
    }

    /** The operator's site child-locks the active profile (default off): its menu then asks for the PIN. */
    public void setChildLock(boolean locked) {
        backEnd.setChildLock(locked);
    }

    /** "<messageId> <source> <action>" of every marketing-message action reported, oldest first. */
    public List<String> messageActions() {
        return backEnd.messageActions();
    }

    /** Raw path and query of every request received, oldest first. */
    public List<String> requests() {
        synchronized (requests) {
            return List.copyOf(requests);
        }
    }

    /** Pairing another device: at most this many devices per user. */
    public void setDeviceLimit(int limit) {
        backEnd.setDeviceLimit(limit);
    }

    /** The user pays the order at the operator's shop; false if no such unpaid order. */
    public boolean payOrder(long orderId) {
        return backEnd.payOrder(orderId);
    }

    /** A search for this query answers after the given time. */
    public void setSearchDelay(String query, long millis) {
        backEnd.setSearchDelay(query, millis);
    }

    /** While down, every request gets HTTP 503. */
    public void setDown(boolean down) {
        this.down = down;
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String rawQuery = ex.getRequestURI().getRawQuery();
            String path = ex.getRequestURI().getPath();
            synchronized (requests) {
                requests.add(ex.getRequestURI().getRawPath() + (rawQuery == null ? "" : "?" + rawQuery));
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            if (down) {
                send(ex, 503, "text/plain", "Service unavailable".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String action = path.startsWith("/") ? path.substring(1) : path;
            if (action.startsWith("stream/")) {
                stream(ex, action, form(rawQuery));
                return;
            }
            if (action.startsWith("img/")) {
                send(ex, 200, "image/png", png(action));
                return;
            }
            Map<String, String> params = form(rawQuery);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Object json = null;
            if (body.length > 0 && type != null && type.contains("json")) {
                try {
                    json = JSON.fromJson(new String(body, StandardCharsets.UTF_8));
                } catch (IOException e) {
                    sendJson(ex, 200, error("bad request", "Body is no JSON: " + e.getMessage()));
                    return;
                }
            } else if (body.length > 0) {
                params.putAll(form(new String(body, StandardCharsets.UTF_8)));
            }
            Map<String, Object> answer;
            if (action.equals("api/content-search")) {
                try {
                    Thread.sleep(backEnd.searchDelay(params.get("query")));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            try {
                answer = backEnd.call(action, params, json);
                if (answer == null) {
                    sendJson(ex, 404, error("unknown action", action));
                    return;
                }
                Map<String, Object> ok = new LinkedHashMap<>();
                ok.put("success", true);
                ok.putAll(answer);
                answer = ok;
            } catch (BackEnd.ApiError e) {
                answer = error(e.code, e.getMessage());
                if (e.body != null) answer.putAll(e.body);
            }
            sendJson(ex, 200, answer);
        } catch (RuntimeException e) {
            sendJson(ex, 500, error("server error", String.valueOf(e)));
        }
    }

    private static Map<String, Object> error(String code, String detail) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("success", false);
        m.put("error", code);
        m.put("errorDetail", detail);
        return m;
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            m.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    /** One ADTS frame of silence (AAC-LC, 32 kHz, mono, 1024 samples): one channel element, no bands, end. */
    private static final byte[] SILENT_FRAME = {(byte) 0xFF, (byte) 0xF1, 0x54, 0x40, 0x01, 0x7F, (byte) 0xFC, 0x01, 0x40, 0x00, 0x07};
    /** Seconds of a segment: 125 frames. */
    private static final int SEGMENT = 4;

    /**
     * An .m3u8 lists the segments, each named by the epoch second it starts, from start to end
     * (epoch seconds in the query) with an end-list once end has passed; up to now while it runs,
     * played from start; without start, the last minute of the live broadcast. A segment is silent AAC.
     */
    private static void stream(HttpExchange ex, String action, Map<String, String> query) throws IOException {
        if (!action.endsWith(".m3u8")) {
            ByteArrayOutputStream segment = new ByteArrayOutputStream();
            for (int i = 0; i < 125; i++) segment.write(SILENT_FRAME);
            send(ex, 200, "audio/aac", segment.toByteArray());
            return;
        }
        String name = action.substring(action.lastIndexOf('/') + 1, action.length() - 5);
        long now = System.currentTimeMillis() / 1000, end = Long.parseLong(query.getOrDefault("end", Long.toString(Long.MAX_VALUE)));
        long start = Long.parseLong(query.getOrDefault("start", Long.toString(now - 60)));
        StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + SEGMENT
                + "\n#EXT-X-MEDIA-SEQUENCE:" + start / SEGMENT + "\n" + (query.containsKey("start") ? "#EXT-X-START:TIME-OFFSET=0\n" : ""));
        for (long i = start / SEGMENT; i < Math.min(end, now) / SEGMENT; i++) m3u8.append("#EXTINF:" + SEGMENT + ".0,\n" + name + "-" + i * SEGMENT + ".aac\n");
        if (end <= now) m3u8.append("#EXT-X-ENDLIST\n");
        send(ex, 200, "application/vnd.apple.mpegurl", m3u8.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A 16×16 picture in a colour taken from its path. */
    private static byte[] png(String path) throws IOException {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        int rgb = path.hashCode() & 0xFFFFFF;
        for (int y = 0; y < 16; y++) for (int x = 0; x < 16; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange ex, int code, Map<String, Object> answer) throws IOException {
        send(ex, code, "application/json; charset=utf-8", JSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
