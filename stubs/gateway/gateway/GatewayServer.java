/*
 * Stand-in for the home gateway's HTTP side (not the real device), and for the cloud and weather
 * hosts the app asks: a small server on this machine that answers the app's network.cgi, sdk.cgi,
 * media and camera requests from a GatewayState seeded from seed.json. Start it in-process from a
 * test (start/stop) or from the command line (main: port user password [seed]).
 */
package gateway;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Serves the app's gateway, cloud and weather requests over HTTP on 127.0.0.1. handle answers
 * cloud (/web/api/) and weather paths without a login, checks Basic auth on the rest, and hands
 * network.cgi and sdk.cgi bodies, media and camera paths to the GatewayState built from the seed,
 * which also records each request. start must run before any request arrives, since it sets state
 * and auth; stop shuts down the server and its thread pool.
 */
public class GatewayServer {

    public static final String DEFAULT_SEED = "stubs/gateway/gateway/seed.json";

    private HttpServer server;
    private ExecutorService pool;
    private GatewayState state;
    private String auth;

    /**
     * Listens on 127.0.0.1:port (0 picks a free port) with Basic auth user:password and state
     * loaded from seedPath (null: DEFAULT_SEED, relative to the working directory). Returns the port.
     */
    public int start(int port, String user, String password, String seedPath) throws IOException {
        String seed = new String(Files.readAllBytes(Paths.get(seedPath == null ? DEFAULT_SEED : seedPath)), StandardCharsets.UTF_8);
        try {
            state = new GatewayState(seed);
        } catch (org.json.JSONException e) {
            throw new IOException("bad seed " + seedPath + ": " + e.getMessage(), e);
        }
        auth = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        pool = Executors.newCachedThreadPool();
        server.setExecutor(pool);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) server.stop(0);
        if (pool != null) pool.shutdownNow();
        server = null;
    }

    /** The gateway's state: channel values, events, received commands. */
    public GatewayState state() {
        return state;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.err.println("usage: GatewayServer port user password [seed.json]");
            System.exit(2);
        }
        int port = new GatewayServer().start(Integer.parseInt(args[0]), args[1], args[2], args.length > 3 ? args[3] : null);
        System.out.println("gateway stand-in listening on 127.0.0.1:" + port);
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String query = ex.getRequestURI().getRawQuery();
            if (path.startsWith("/web/api/")) {
                cloud(ex, path, query);
                return;
            }
            if (path.equals("/data/2.5/weather")) {
                send(ex, 200, "application/json", state.weather(param(query, "lat"), param(query, "lon")));
                return;
            }
            if (!auth.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
                state.record(ex.getRequestMethod() + " " + path + " (unauthorized)");
                ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"gateway\"");
                send(ex, 401, "text/html", "401 Unauthorized");
                return;
            }
            String body = readBody(ex.getRequestBody());
            if (body.isEmpty() && query != null) body = query;
            if (path.equals("/network.cgi")) {
                send(ex, 200, "text/html", state.network(body, ex.getLocalAddress().getAddress().getHostAddress()));
            } else if (path.equals("/sdk.cgi")) {
                send(ex, 200, "text/html", state.sdk(body));
            } else if (path.startsWith("/media/")) {
                state.record("GET " + path);
                media(ex, path);
            } else if (path.startsWith("/cgi-bin/")) {
                state.record("GET " + path + (query == null ? "" : "?" + query));
                cameraCgi(ex, path, query);
            } else if (path.equals("/")) {
                send(ex, 200, "text/html", "<html><head><title>" + state.gatewayName() + "</title></head><body><h1>"
                        + state.gatewayName() + "</h1></body></html>");
            } else {
                send(ex, 404, "text/html", "404 Not Found");
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    private void cloud(HttpExchange ex, String path, String query) throws Exception {
        if (path.equals("/web/api/getskey.json")) {
            String session = UUID.randomUUID().toString();
            ex.getResponseHeaders().add("Set-Cookie", "session=" + session + "; Path=/");
            send(ex, 200, "application/json", state.cloudSkey(session));
        } else if (path.equals("/web/api/getactivationkey.json")) {
            send(ex, 200, "application/json", state.cloudActivationKey(param(query, "gwid"), param(query, "usernm"),
                    param(query, "mashedpw"), ex.getRequestHeaders().getFirst("Cookie")));
        } else {
            send(ex, 404, "text/html", "404 Not Found");
        }
    }

    /** SD card root, a camera's DICM index, a saved picture, or the camera's live snapshot. */
    private void media(HttpExchange ex, String path) throws IOException {
        String dicm = "/media/mmcblk0p1/DICM/";
        if (path.matches("/media/snapshot_\\d+\\.jpg") ) {
            int uid = Integer.parseInt(path.replaceAll("\\D", ""));
            if (state.isCamera(uid)) sendJpeg(ex, uid, String.valueOf(System.currentTimeMillis() / 1000L));
            else send(ex, 404, "text/html", "404 Not Found");
            return;
        }
        if (!state.sdCard()) {
            send(ex, 404, "text/html", "404 Not Found");
            return;
        }
        if (path.equals("/media/mmcblk0p1") || path.equals("/media/mmcblk0p1/")) {
            send(ex, 200, "text/html", index("/media/mmcblk0p1", List.of("DICM/")));
            return;
        }
        if (path.startsWith(dicm)) {
            String[] parts = path.substring(dicm.length()).split("/");
            List<String> files = state.mediaFiles(parts[0]);
            if (files != null && parts.length == 1) {
                send(ex, 200, "text/html", index(dicm + parts[0], files));
                return;
            }
            if (files != null && parts.length == 2 && (files.contains(parts[1]) || parts[1].equals("snapshot.jpg") && !files.isEmpty())) {
                sendJpeg(ex, Integer.parseInt(parts[0]), parts[1]);
                return;
            }
        }
        send(ex, 404, "text/html", "404 Not Found");
    }

    private static String index(String dir, List<String> names) {
        StringBuilder sb = new StringBuilder("<html><head><title>Index of ").append(dir).append("</title></head><body><ul>")
                .append("<li><a href=\"../\"> Parent Directory</a></li>");
        for (String n : names) sb.append("<li><a href=\"").append(n).append("\"> ").append(n).append("</a></li>");
        return sb.append("</ul></body></html>").toString();
    }

    private void cameraCgi(HttpExchange ex, String path, String query) throws Exception {
        switch (path) {
            case "/cgi-bin/scanwifi.cgi":
                send(ex, 200, "text/html", state.cameraScan());
                return;
            case "/cgi-bin/getwifiattr.cgi":
                send(ex, 200, "text/html", state.cameraWifiAttr());
                return;
            case "/cgi-bin/setwifiattr.cgi":
                state.setCameraWifi(param(query, "-ssid"));
                send(ex, 200, "text/html", "[Succeed]set ok.");
                return;
            default:
                send(ex, 404, "text/html", "404 Not Found");
        }
    }

    /** A solid placeholder picture, its colour taken from the camera and file name. */
    private static void sendJpeg(HttpExchange ex, int uid, String name) throws IOException {
        System.setProperty("java.awt.headless", "true");
        BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(Color.HSBtoRGB(((uid * 31 + name.hashCode()) & 0xff) / 255f, 0.5f, 0.8f)));
        g.fillRect(0, 0, 320, 240);
        g.setColor(Color.DARK_GRAY);
        g.fillRect(0, 200, 320, 40);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        ex.getResponseHeaders().set("Content-Type", "image/jpeg");
        ex.sendResponseHeaders(200, out.size());
        try (OutputStream os = ex.getResponseBody()) {
            out.writeTo(os);
        }
    }

    private static String param(String query, String name) {
        if (query == null) return "";
        for (String kv : query.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0 && kv.substring(0, eq).equals(name)) return GatewayState.percentDecode(kv.substring(eq + 1));
        }
        return "";
    }

    /** The app writes the body with DataOutputStream.writeBytes (one byte per char), so it is read back as ISO-8859-1. */
    private static String readBody(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }
}
