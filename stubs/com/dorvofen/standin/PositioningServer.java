// Stand-in for the positioning server, which cannot be had here: serves venue maps and takes the
// device-info, nav-state and Wi-Fi uploads of the library. JDK only; runnable as
//   java stubs/com/dorvofen/standin/PositioningServer.java <port> <mapsDir> <uploadsDir> [logLocation logWifi locUpdateInterval wifiUpdateInterval]
// Maps are files <mapsDir>/<customerId>/<mapId>_<version>.slm.
// It speaks plain HTTP/1.1 on a ServerSocket rather than through com.sun.net.httpserver, because
// the library matches the header names Content-Disposition and Content-Length case-sensitively and
// that server rewrites them as Content-disposition and Content-length.
package com.dorvofen.standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public final class PositioningServer {

    private static final Pattern SENT_TIME = Pattern.compile("\"sentTime\"\\s*:\\s*(-?\\d+)");

    private final ServerSocket socket;
    private final File mapsDir;
    private final File uploadsDir;
    private volatile boolean logLocation;
    private volatile boolean logWifi;
    private volatile int locUpdateInterval;
    private volatile int wifiUpdateInterval;

    public PositioningServer(int port, File mapsDir, File uploadsDir) throws IOException {
        this.mapsDir = mapsDir;
        this.uploadsDir = uploadsDir;
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    /** Which uploads the reply to a device-info upload switches on, and their intervals in ms. */
    public void setLogging(boolean logLocation, boolean logWifi, int locUpdateInterval, int wifiUpdateInterval) {
        this.logLocation = logLocation;
        this.logWifi = logWifi;
        this.locUpdateInterval = locUpdateInterval;
        this.wifiUpdateInterval = wifiUpdateInterval;
    }

    public void start() {
        Thread acceptor = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket client = socket.accept();
                    Thread handler = new Thread(() -> handle(client), "positioning stand-in request");
                    handler.setDaemon(true);
                    handler.start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "positioning stand-in");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public void stop() throws IOException {
        socket.close();
    }

    public String url() {
        return "http://127.0.0.1:" + socket.getLocalPort();
    }

    /** One request per connection: request line, headers, a Content-Length body; then close. */
    private void handle(Socket client) {
        try (Socket c = client) {
            InputStream in = new BufferedInputStream(c.getInputStream());
            String[] requestLine = readLine(in).split(" ");
            int length = 0;
            for (String header = readLine(in); !header.isEmpty(); header = readLine(in)) {
                int colon = header.indexOf(':');
                if (colon > 0 && header.substring(0, colon).trim().equalsIgnoreCase("Content-Length")) {
                    length = Integer.parseInt(header.substring(colon + 1).trim());
                }
            }
            byte[] body = in.readNBytes(length);
            String target = requestLine[1];
            int q = target.indexOf('?');
            String path = q < 0 ? target : target.substring(0, q);
            Map<String, String> query = query(q < 0 ? "" : target.substring(q + 1));
            OutputStream out = c.getOutputStream();
            switch (path) {
                case "/getmapinfo": mapInfo(query, out); break;
                case "/getmap": map(query, out); break;
                case "/uploaddeviceinfo": deviceInfo(body, out); break;
                case "/uploadnavstate": upload(body, "navstate.log", out); break;
                case "/uploadwifi": upload(body, "wifi.log", out); break;
                default: send(out, 404, null, "no such path\n".getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException | RuntimeException e) {
            System.err.println("positioning stand-in: " + e);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b >= 0 && b != '\n'; b = in.read()) {
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> out = new HashMap<>();
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                out.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return out;
    }

    /** The newest map file of that customer and map, or null. */
    private File newestMap(String customerId, String mapId) {
        File[] files = customerId == null ? null : new File(mapsDir, customerId).listFiles();
        File newest = null;
        if (files != null) {
            for (File f : files) {
                String name = f.getName();
                if (name.startsWith(mapId + "_") && name.endsWith(".slm") && version(f) > 0
                        && (newest == null || version(f) > version(newest))) {
                    newest = f;
                }
            }
        }
        return newest;
    }

    private static int version(File map) {
        String name = map.getName();
        try {
            return Integer.parseInt(name.substring(name.lastIndexOf('_') + 1, name.length() - 4));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Answers "maxVersion=N", N being 0 when the customer has no such map. */
    private void mapInfo(Map<String, String> query, OutputStream out) throws IOException {
        File newest = newestMap(query.get("custid"), query.get("mapid"));
        send(out, 200, null, ("maxVersion=" + (newest == null ? 0 : version(newest)) + "\n").getBytes(StandardCharsets.UTF_8));
    }

    /** Streams the newest map as an attachment; without one the reply has no attachment. */
    private void map(Map<String, String> query, OutputStream out) throws IOException {
        File newest = newestMap(query.get("custid"), query.get("mapid"));
        if (newest == null) {
            send(out, 404, null, "no map for this customer\n".getBytes(StandardCharsets.UTF_8));
        } else {
            send(out, 200, "Content-Disposition: attachment; filename=" + newest.getName(), Files.readAllBytes(newest.toPath()));
        }
    }

    private void deviceInfo(byte[] body, OutputStream out) throws IOException {
        String json = new String(body, StandardCharsets.UTF_8);
        append("deviceinfo.log", json.replace('\n', ' '));
        Matcher m = SENT_TIME.matcher(json);
        if (!m.find()) {
            send(out, 400, null, "no sentTime\n".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String reply = "{\"logLocation\":" + logLocation + ",\"logWifi\":" + logWifi
                + ",\"locUpdateInterval\":" + locUpdateInterval + ",\"wifiUpdateInterval\":" + wifiUpdateInterval
                + ",\"checksum\":" + m.group(1) + "}";
        send(out, 200, null, reply.getBytes(StandardCharsets.UTF_8));
    }

    /** Keeps the gzip JSON it receives, one line each, and echoes its sentTime as 8 bytes. */
    private void upload(byte[] body, String logName, OutputStream out) throws IOException {
        String json;
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(body))) {
            json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher m = SENT_TIME.matcher(json);
        if (!m.find()) {
            send(out, 400, null, "no sentTime\n".getBytes(StandardCharsets.UTF_8));
            return;
        }
        append(logName, json.replace('\n', ' '));
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        new DataOutputStream(reply).writeLong(Long.parseLong(m.group(1)));
        send(out, 200, null, reply.toByteArray());
    }

    private synchronized void append(String logName, String line) throws IOException {
        Files.write(new File(uploadsDir, logName).toPath(), (line + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    private static void send(OutputStream out, int status, String extraHeader, byte[] body) throws IOException {
        String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\n"
                + (extraHeader == null ? "" : extraHeader + "\r\n")
                + "Content-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        if (args.length < 3) {
            System.err.println("usage: PositioningServer <port> <mapsDir> <uploadsDir> [logLocation logWifi locUpdateInterval wifiUpdateInterval]");
            System.exit(2);
        }
        PositioningServer server = new PositioningServer(Integer.parseInt(args[0]), new File(args[1]), new File(args[2]));
        if (args.length >= 7) {
            server.setLogging(Boolean.parseBoolean(args[3]), Boolean.parseBoolean(args[4]),
                    Integer.parseInt(args[5]), Integer.parseInt(args[6]));
        }
        server.start();
        System.out.println("positioning server stand-in on " + server.url());
        Thread.currentThread().join();
    }
}
