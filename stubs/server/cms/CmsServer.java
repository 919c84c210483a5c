// Stand-in for the CMS server that drives the player (a server that commands other machines, which can't
// be had here). It speaks what the player's code speaks: activation, auth with the player's hash, the data
// of a folder written by the user (profile, schedule, timelines, cycles, layouts, layers, widgets,
// plugins, content models, software), downloads with HEAD and Range, uploads kept on disk, and the raw
// TCP socket that carries the operator's commands. It keeps no accounts and never blocks a device on its
// own: every operator state is set by a typed command.
//
// Start:   java stubs/server/cms/CmsServer.java <data folder> [http port, 8080] [socket port, 8987]
// Type:    help
package cms;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CmsServer {
    public static final String API = "/api/v0/";

    private final File data;
    private final File uploads;
    private final HttpServer http;
    private final ServerSocket socketServer;
    private final SecureRandom random = new SecureRandom();
    private final AtomicInteger counter = new AtomicInteger();
    private final ScheduledExecutorService heartbeat = Executors.newSingleThreadScheduledExecutor();
    /** Codes the operator has bound, and the devices made from them: id -> {code, salt, sid}. */
    private final Set<String> activatedCodes = ConcurrentHashMap.newKeySet();
    private final Map<String, Device> devices = new ConcurrentHashMap<>();
    private final List<Player> players = new CopyOnWriteArrayList<>();
    private volatile boolean blocked, gone, noMoney, slow;

    static final class Device {
        final String id, code, salt;
        volatile String sid;

        Device(String id, String code, String salt) {
            this.id = id;
            this.code = code;
            this.salt = salt;
        }
    }

    static final class Player {
        final Socket socket;
        final Writer out;
        volatile String deviceId;

        Player(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new java.io.OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        }

        synchronized void send(String json) throws IOException {
            out.write(json + "|");
            out.flush();
        }
    }

    public CmsServer(File data, int httpPort, int socketPort) throws IOException {
        this.data = data;
        this.uploads = new File(data, "uploads");
        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        socketServer = new ServerSocket(socketPort, 50, loopback);
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int socketPort() {
        return socketServer.getLocalPort();
    }

    public void start() {
        http.start();
        Thread accept = new Thread(this::acceptPlayers, "cms-socket");
        accept.setDaemon(true);
        accept.start();
        heartbeat.scheduleAtFixedRate(() -> broadcast("{\"type\":\"heartBeat\",\"data\":{\"timestamp\":"
                + System.currentTimeMillis() + "}}"), 30, 30, TimeUnit.SECONDS);
        log("http://127.0.0.1:" + httpPort() + API + " and socket 127.0.0.1:" + socketPort()
                + ", data " + data.getAbsolutePath());
    }

    public void stop() {
        http.stop(0);
        heartbeat.shutdownNow();
        try {
            socketServer.close();
            for (Player p : players) p.socket.close();
        } catch (IOException ignored) {
        }
    }

    // ---- operator ----------------------------------------------------------------------------------------

    /** Carries out one typed line; answers what it did. */
    public String operator(String line) {
        String[] w = line.trim().split("\\s+", 2);
        String arg = w.length > 1 ? w[1].trim() : null;
        switch (w[0]) {
            case "":
                return "";
            case "help":
                return "activate <code> | block | unblock | gone | back | nomoney | money | slow | fast | devices | quit\n"
                        + "socket commands: restart [hard] | sync_all | sync | profile | content | widget |"
                        + " reload_content [contentId] | update_config <cfg.json text> | delete_config | send_config |"
                        + " get_logs | delete_logs | delete_unused_content | action <actionId> |"
                        + " screenshot [id]";
            case "activate":
                if (arg == null) return "activate needs the code the player shows";
                activatedCodes.add(arg);
                return "code " + arg + " bound";
            case "block": blocked = true; return "devices answer 403 (blocked)";
            case "unblock": blocked = false; return "devices are not blocked";
            case "gone": gone = true; return "devices answer 410 (gone)";
            case "back": gone = false; return "devices are back";
            case "nomoney": noMoney = true; return "devices answer 403 (not enough money)";
            case "money": noMoney = false; return "money is back";
            case "slow": slow = true; return "files go out at 64 KB/s";
            case "fast": slow = false; return "files go out at full speed";
            case "devices": return devices.keySet() + " online " + players.size();
            default:
                String command = command(w[0], arg);
                if (command == null) return "unknown: " + w[0] + " (help)";
                int sent = broadcast(command);
                return "sent " + command + " to " + sent + " player(s)";
        }
    }

    private String command(String name, String arg) {
        String commandData;
        switch (name) {
            case "restart":
                commandData = "{\"type\":\"" + ("hard".equals(arg) ? "hard" : "soft") + "\"}";
                break;
            case "screenshot":
                commandData = "{\"screenshotId\":\"" + (arg != null ? arg : "s" + counter.incrementAndGet()) + "\"}";
                break;
            case "reload_content":
                commandData = arg != null ? "{\"_id\":\"" + arg + "\"}" : "{}";
                break;
            case "update_config":
                if (arg == null) return null;
                commandData = "{\"config\":" + quote(arg) + "}";
                break;
            case "action":
                if (arg == null) return null;
                commandData = "{\"actionId\":\"" + arg + "\"}";
                break;
            case "sync_all": case "sync": case "profile": case "content": case "widget": case "delete_config":
            case "send_config": case "get_logs": case "delete_logs": case "delete_unused_content":
                commandData = "{}";
                break;
            default:
                return null;
        }
        return "{\"type\":\"command\",\"data\":{\"command\":\"" + name + "\",\"commandData\":" + commandData
                + ",\"commandId\":\"" + counter.incrementAndGet() + "\"}}";
    }

    // ---- socket ------------------------------------------------------------------------------------------

    private void acceptPlayers() {
        while (!socketServer.isClosed()) {
            try {
                Player player = new Player(socketServer.accept());
                players.add(player);
                Thread t = new Thread(() -> readPlayer(player), "cms-player");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void readPlayer(Player player) {
        try (InputStream in = player.socket.getInputStream()) {
            StringBuilder message = new StringBuilder();
            int c;
            java.io.Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
            while ((c = reader.read()) != -1) {
                if (c != '|') {
                    message.append((char) c);
                    continue;
                }
                String text = message.toString();
                message.setLength(0);
                log("socket <- " + text);
                if ("identification".equals(field(text, "type"))) {
                    player.deviceId = field(text, "_id");
                    player.send("{\"type\":\"messageAccepted\"}");
                }
            }
        } catch (IOException ignored) {
        } finally {
            players.remove(player);
            log("socket closed " + player.deviceId);
        }
    }

    /** Sends to every identified player; answers how many. */
    private int broadcast(String json) {
        int sent = 0;
        for (Player p : players) {
            if (p.deviceId == null) continue;
            try {
                p.send(json);
                sent++;
            } catch (IOException e) {
                players.remove(p);
            }
        }
        return sent;
    }

    // ---- http --------------------------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (!path.startsWith(API)) {
                if (path.startsWith("/files/")) {
                    file(ex, new File(data, path.substring(1)));
                } else if (path.equals("/weather")) {
                    weather(ex);
                } else {
                    send(ex, 404, "not found");
                }
                return;
            }
            String[] p = path.substring(API.length()).split("/");
            log(method + " " + ex.getRequestURI());
            if (p[0].isEmpty() || p[0].equals("ping")) {
                send(ex, 200, "{}");
            } else if (p[0].equals("devices") && p.length == 1 && method.equals("POST")) {
                register(ex);
            } else if (p[0].equals("devices") && p.length == 3 && p[2].equals("auth")) {
                auth(ex, p[1]);
            } else if (state(ex)) {
                route(ex, method, p);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    /** The operator's states, then the session: false when the request is answered here. */
    private boolean state(HttpExchange ex) throws IOException {
        if (gone) {
            send(ex, 410, "device is gone");
            return false;
        }
        if (noMoney) {
            send(ex, 403, "not enough money");
            return false;
        }
        if (blocked) {
            send(ex, 403, "device is blocked");
            return false;
        }
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        for (Device d : devices.values()) {
            if (d.sid != null && cookie != null && cookie.contains("sid=" + d.sid)) return true;
        }
        Device any = devices.values().stream().findFirst().orElse(null);
        send(ex, 401, "{\"salt\":\"" + (any != null ? any.salt : "") + "\"}");
        return false;
    }

    private void route(HttpExchange ex, String method, String[] p) throws IOException {
        String id = p.length > 1 ? p[1] : "";
        if (p[0].equals("devices") && p.length == 2 && method.equals("PUT")) {
            save(ex, "profile-updates", "json");
            send(ex, 200, "{}");
        } else if (p[0].equals("devices") && id.equals("software")) {
            software(ex, p.length > 3 && p[3].equals("info"));
        } else if (p[0].equals("devices") && p.length == 2) {
            json(ex, "profile.json");
        } else if (p[0].equals("devices") && p.length == 3 && (p[2].equals("schedule") || p[2].equals("cycles"))) {
            json(ex, p[2] + ".json");
        } else if (p[0].equals("devices") && p.length == 3 && p[2].equals("statistics")) {
            save(ex, "statistics", "json");
            send(ex, 200, "{}");
        } else if (p[0].equals("devices") && p.length == 3 && p[2].equals("screenshots")) {
            save(ex, "screenshot-requests", "json");
            send(ex, 200, "{\"serverVersion\":\"stand-in\",\"requestId\":\"" + counter.incrementAndGet()
                    + "\",\"date\":\"" + java.time.Instant.now() + "\",\"result\":{\"_id\":\"s"
                    + counter.incrementAndGet() + "\"}}");
        } else if (p[0].equals("devices") && p.length == 4 && p[2].equals("screenshots")) {
            save(ex, "screenshots/" + p[3], "multipart");
            send(ex, 200, "{}");
        } else if (p[0].equals("devices") && p.length == 3 && p[2].equals("logs")) {
            save(ex, "logs", "multipart");
            send(ex, 200, "{}");
        } else if (p[0].equals("devices") && p.length >= 4 && (p[2].equals("content") || p[2].equals("graphics")
                || p[2].equals("fonts"))) {
            media(ex, p[2], String.join("_", java.util.Arrays.copyOfRange(p, 3, p.length)));
        } else if (p[0].equals("schedules") && p.length == 4) {
            json(ex, "timelines/" + p[3] + ".json");
        } else if (p[0].equals("cycles") && p.length == 3) {
            json(ex, "cycles/" + id + ".json");
        } else if (p[0].equals("layouts") || p[0].equals("contents")) {
            json(ex, p[0] + "/" + id + ".json");
        } else if (p[0].equals("layers")) {
            json(ex, "layers/" + id + (p.length == 3 ? ".widgets" : "") + ".json");
        } else if (p[0].equals("plugins")) {
            json(ex, "plugins.json");
        } else {
            send(ex, 404, "not found");
        }
    }

    /** POST devices: prints the code; once the operator has bound it, answers a new device's id and salt. */
    private void register(HttpExchange ex) throws IOException {
        String body = body(ex);
        String code = field(body, "code");
        log("activation code " + code + " (" + field(body, "deviceType") + "): type 'activate " + code + "'");
        if (code == null || !activatedCodes.contains(code)) {
            send(ex, 200, "{}");
            return;
        }
        Device device = devices.values().stream().filter(d -> d.code.equals(code)).findFirst().orElse(null);
        if (device == null) {
            device = new Device(hex(12), code, hex(16));
            devices.put(device.id, device);
            log("device " + device.id + " made from code " + code);
        }
        send(ex, 200, "{\"deviceId\":\"" + device.id + "\",\"salt\":\"" + device.salt + "\"}");
    }

    /** POST devices/{id}/auth: the body is the hash, SHA-256(hex(SHA-256(hex(code) hex(id))) hex(salt)). */
    private void auth(HttpExchange ex, String id) throws IOException {
        String hash = body(ex).trim().replace("\"", "");
        Device device = devices.get(id);
        if (device == null) {
            send(ex, gone ? 410 : 404, "unknown device");
            return;
        }
        if (!hash.equals(sha256(sha256(device.code + device.id) + device.salt))) {
            send(ex, 401, "{\"salt\":\"" + device.salt + "\"}");
            return;
        }
        device.sid = hex(16);
        ex.getResponseHeaders().add("Set-Cookie", "sid=" + device.sid + "; Path=/");
        send(ex, 200, "{}");
    }

    private void software(HttpExchange ex, boolean info) throws IOException {
        String json = read(new File(data, "software.json"));
        if (json == null) {
            send(ex, 404, "no software");
        } else if (info) {
            send(ex, 200, json);
        } else {
            file(ex, new File(data, "software/" + field(json, "version") + "." + field(json, "ext")));
        }
    }

    /** A media file of a kind: media/<kind>/<id> with any extension. */
    private void media(HttpExchange ex, String kind, String id) throws IOException {
        File[] found = new File(data, "media/" + kind).listFiles((dir, name) -> name.equals(id) || name.startsWith(id + "."));
        if (found == null || found.length == 0) {
            send(ex, 404, "no " + kind + " " + id);
        } else {
            file(ex, found[0]);
        }
    }

    /** Stand-in of a weather service: a forecast made from the location it is given. */
    private void weather(HttpExchange ex) throws IOException {
        String place = query(ex.getRequestURI().getRawQuery()).getOrDefault("q", "");
        Matcher m = Pattern.compile("(-?[\\d.]+),(-?[\\d.]+)").matcher(place);
        // A position is used as it is; a place's name stands for a position made from the name.
        double lat = m.matches() ? Double.parseDouble(m.group(1)) : Math.floorMod(place.hashCode(), 140) - 70;
        double lon = m.matches() ? Double.parseDouble(m.group(2)) : Math.floorMod(place.hashCode() / 140, 360) - 180;
        double kelvin = 303.15 - Math.abs(lat) * 0.6;
        String[] icons = {"01d", "02d", "03d", "04d", "09d", "10d", "11d", "13d", "50d"};
        String icon = icons[(int) Math.floorMod(Math.round(lat + lon), icons.length)];
        send(ex, 200, String.format(java.util.Locale.ROOT,
                "{\"lat\":%.4f,\"lon\":%.4f,\"name\":%s,\"temp\":%.2f,\"icon\":\"%s\"}",
                lat, lon, quote(m.matches() ? String.format(java.util.Locale.ROOT, "%.2f, %.2f", lat, lon) : place), kelvin, icon));
    }

    /** A JSON file of the data folder; ${server} in it stands for this server's address. */
    private void json(HttpExchange ex, String name) throws IOException {
        String json = read(new File(data, name));
        if (json == null) send(ex, 404, "no " + name);
        else send(ex, 200, json.replace("${server}", "http://127.0.0.1:" + httpPort()));
    }

    /** A file, whole or by Range, with its Content-Length; HEAD answers the length alone. */
    private void file(HttpExchange ex, File f) throws IOException {
        if (!f.isFile()) {
            send(ex, 404, "no " + f.getName());
            return;
        }
        long length = f.length();
        long start = 0, end = length - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
        boolean partial = m != null && m.matches();
        if (partial) {
            start = Long.parseLong(m.group(1));
            if (!m.group(2).isEmpty()) end = Math.min(end, Long.parseLong(m.group(2)));
            ex.getResponseHeaders().add("Content-Range", "bytes " + start + "-" + end + "/" + length);
        }
        ex.getResponseHeaders().add("Accept-Ranges", "bytes");
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().add("Content-Length", String.valueOf(length));
            ex.sendResponseHeaders(200, -1);
            return;
        }
        long count = end - start + 1;
        ex.sendResponseHeaders(partial ? 206 : 200, count);
        try (RandomAccessFile raf = new RandomAccessFile(f, "r"); OutputStream out = ex.getResponseBody()) {
            raf.seek(start);
            byte[] buf = new byte[64 * 1024];
            while (count > 0) {
                if (slow) try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    return;
                }
                int n = raf.read(buf, 0, (int) Math.min(buf.length, count));
                if (n < 0) break;
                out.write(buf, 0, n);
                count -= n;
            }
        }
    }

    /** Keeps an upload where the operator can look: uploads/<what>/<n>.<ext>, a multipart part by its name. */
    private void save(HttpExchange ex, String what, String ext) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        File dir = new File(uploads, what);
        dir.mkdirs();
        String name = counter.incrementAndGet() + "." + ext;
        if (ext.equals("multipart")) {
            byte[][] part = filePart(body, ex.getRequestHeaders().getFirst("Content-Type"));
            if (part != null) {
                name = new String(part[0], StandardCharsets.UTF_8);
                body = part[1];
            }
        }
        File out = new File(dir, name);
        Files.write(out.toPath(), body);
        log("kept " + out.getPath() + " (" + body.length + " bytes)");
    }

    /** The file name and bytes of the first part of a multipart body. */
    private static byte[][] filePart(byte[] body, String contentType) {
        Matcher b = contentType == null ? null : Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
        if (b == null || !b.find()) return null;
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + b.group(1);
        int start = text.indexOf(boundary);
        int headersEnd = text.indexOf("\r\n\r\n", start);
        int end = text.indexOf("\r\n" + boundary, headersEnd);
        if (start < 0 || headersEnd < 0 || end < 0) return null;
        Matcher f = Pattern.compile("filename=\"([^\"]+)\"").matcher(text.substring(start, headersEnd));
        String name = f.find() ? new File(f.group(1)).getName() : "part";
        byte[] bytes = java.util.Arrays.copyOfRange(body, headersEnd + 4, end);
        return new byte[][]{name.getBytes(StandardCharsets.UTF_8), bytes};
    }

    // ---- helpers -----------------------------------------------------------------------------------------

    private static void send(HttpExchange ex, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", text.startsWith("{") || text.startsWith("[")
                ? "application/json" : "text/plain");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String body(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static String read(File f) throws IOException {
        return f.isFile() ? Files.readString(f.toPath()) : null;
    }

    /** The value of a string (or plain) field of a flat JSON text. */
    static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(name) + "\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|[^,}\\s]+)")
                .matcher(json);
        if (!m.find()) return null;
        return m.group(2) != null ? m.group(2) : m.group(1);
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static Map<String, String> query(String q) {
        Map<String, String> map = new java.util.HashMap<>();
        if (q != null) for (String kv : q.split("&")) {
            String[] p = kv.split("=", 2);
            map.put(p[0], p.length > 1 ? java.net.URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
        }
        return map;
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return toHex(b);
    }

    private static String toHex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    /** SHA-256 over the bytes of a hex text, as the player's SHA256Utils.encode; lowercase hex. */
    static String sha256(String hex) {
        try {
            byte[] bytes = new byte[hex.length() / 2];
            for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            return toHex(MessageDigest.getInstance("SHA-256").digest(bytes));
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static void log(String s) {
        System.out.println("[cms] " + s);
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.out.println("usage: java stubs/server/cms/CmsServer.java <data folder> [http port] [socket port]");
            return;
        }
        CmsServer server = new CmsServer(new File(args[0]),
                args.length > 1 ? Integer.parseInt(args[1]) : 8080,
                args.length > 2 ? Integer.parseInt(args[2]) : 8987);
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
            String answer = server.operator(line);
            if (!answer.isEmpty()) log(answer);
        }
        server.stop();
    }
}
