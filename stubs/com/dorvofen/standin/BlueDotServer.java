// Stand-in for the blue-dot service, which cannot be had here: holds the current position of each
// tracked device and answers a blue-dot request (GET <path>/?<URL-encoded {"macAddress":..,"venueGuid":..}>)
// with that device's blue dot as JSON; unknown devices or venues get HTTP 404. JDK only; runnable as
//   java stubs/com/dorvofen/standin/BlueDotServer.java <port> <devicesFile>
// Each line of the devices file: macHash venueGuid latitude longitude floorId buildingId level
package com.dorvofen.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BlueDotServer {

    public static final String PATH = "/bluedot";

    private static final Pattern MAC = Pattern.compile("\"macAddress\"\\s*:\\s*\"([^\"]*)\"");
    private static final Pattern VENUE = Pattern.compile("\"venueGuid\"\\s*:\\s*\"([^\"]*)\"");

    private final HttpServer server;
    private final Map<String, String> dots = new ConcurrentHashMap<>();

    public BlueDotServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PATH, this::blueDot);
    }

    /** Sets the current position of a device in a venue. */
    public void track(String macHash, String venueGuid, double latitude, double longitude, long floorId,
            long buildingId, int level) {
        String json = "{\"macAddress\":\"" + macHash + "\",\"location\":{\"latitude\":" + latitude
                + ",\"longitude\":" + longitude + "},\"updatedAt\":\"" + Instant.now() + "\",\"floorId\":" + floorId
                + ",\"buildingId\":" + buildingId + ",\"level\":" + level + "}";
        dots.put(macHash + " " + venueGuid, json);
    }

    public void load(File devicesFile) throws IOException {
        for (String line : Files.readAllLines(devicesFile.toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\\s+");
            if (f.length == 7) {
                track(f[0], f[1], Double.parseDouble(f[2]), Double.parseDouble(f[3]), Long.parseLong(f[4]),
                        Long.parseLong(f[5]), Integer.parseInt(f[6]));
            }
        }
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void blueDot(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String request = query == null ? "" : URLDecoder.decode(query, StandardCharsets.UTF_8);
        Matcher mac = MAC.matcher(request);
        Matcher venue = VENUE.matcher(request);
        String dot = mac.find() && venue.find() ? dots.get(mac.group(1) + " " + venue.group(1)) : null;
        byte[] body = (dot == null ? "{\"error\":\"unknown device or venue\"}" : dot).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(dot == null ? 404 : 200, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: BlueDotServer <port> <devicesFile>");
            System.exit(2);
        }
        BlueDotServer server = new BlueDotServer(Integer.parseInt(args[0]));
        server.load(new File(args[1]));
        server.start();
        System.out.println("blue-dot service stand-in on " + server.url() + " (core server URL: " + server.url() + ")");
    }
}
