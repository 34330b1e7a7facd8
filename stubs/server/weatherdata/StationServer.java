/*
 * Replacement of the station server (https://weather-data.example/), which can't be had here; see
 * README.md. It serves a stations file in the format of stubs/stations.json:
 *   POST /              the file's stations, gzip JSON;
 *   GET  /stats/ID.svg  a bar chart of station ID's readings in that file, gzip SVG; 404 for an
 *                       unknown id.
 * It listens on 127.0.0.1:443 with the certificate that build/prepare.sh makes (-Dstub.keystore);
 * the JVM's hosts file points weather-data.example at it.
 */
package weatherdata;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Runs an HTTPS server on loopback port 443 that answers from a stations JSON file: a POST to the
 * root returns the file as it is, and a GET of /stats/<digits>.svg draws that station's readings
 * as an SVG bar chart. The constructor loads the PKCS12 keystore named by the stub.keystore
 * property, builds a TLS context from it and starts listening, so start() hands back a running
 * server and stop() ends it. handle() rereads the file on every request, so edits to it take
 * effect without a restart, and every 200 body is gzipped.
 */
public final class StationServer {

    private static final char[] PASSWORD = "changeit".toCharArray();
    /**
     * matches() needs the whole path, so /stats/12.svg yields id "12" while /stats/12.svgz or
     * /stats/a.svg fall through to 404.
     */
    private static final Pattern CHART = Pattern.compile("/stats/(\\d+)\\.svg");
    /**
     * Pixel length of the bar for the station's largest magnitude; bars start at x=150, so the
     * longest ends at 350, just before the value text at x=360.
     */
    private static final int BAR_WIDTH = 200;

    private final Path stationsFile;
    private final HttpsServer server;

    private StationServer(final Path stationsFile) throws Exception {
        this.stationsFile = stationsFile;
        final KeyStore keys = KeyStore.getInstance("PKCS12");
        // Without -Dstub.keystore the path is null and construction fails here.
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
            keys.load(in, PASSWORD);
        }
        final KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        // The same password unlocks the private key, so the keystore must use one password for
        // both store and key.
        keyManagers.init(keys, PASSWORD);
        final SSLContext ssl = SSLContext.getInstance("TLS");
        // Null trust managers and random source take the platform defaults.
        ssl.init(keyManagers.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        // One context on "/" catches every path, so handle() does its own routing and 404s.
        server.createContext("/", this::handle);
        // No executor is set, so exchanges are handled one at a time on the server's own thread.
        server.start();
    }

    /** Serves the file that -Dstations names, else stubs/stations.json. */
    public static StationServer start() throws Exception {
        // A relative path resolves against the JVM's working directory.
        return start(Paths.get(System.getProperty("stations", "stubs/stations.json")));
    }

    public static StationServer start(final Path stationsFile) throws Exception {
        return new StationServer(stationsFile);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(final HttpExchange exchange) throws IOException {
        try {
            final String path = exchange.getRequestURI().getPath();
            final Matcher chart = CHART.matcher(path);
            // Body left null means 404, for a wrong method, an unknown path or a station id not in
            // the file.
            byte[] body = null;
            String type = null;
            if ("POST".equals(exchange.getRequestMethod()) && "/".equals(path)) {
                // Sent byte for byte without parsing, so the file's own encoding must match the
                // UTF-8 the header claims.
                body = Files.readAllBytes(stationsFile);
                type = "application/json; charset=utf-8";
            } else if ("GET".equals(exchange.getRequestMethod()) && chart.matches()) {
                // The file's top level is keyed by station id; get() gives null for an absent id.
                final JsonNode station = new ObjectMapper().readTree(stationsFile.toFile()).get(chart.group(1));
                if (station != null) {
                    body = chart(station).getBytes(StandardCharsets.UTF_8);
                    type = "image/svg+xml; charset=utf-8";
                }
            }
            if (body == null) {
                // A length of -1 tells the server there is no body.
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            // Compressed first because the fixed Content-Length must be the gzipped size.
            final byte[] gzip = gzip(body);
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
            exchange.sendResponseHeaders(200, gzip.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(gzip);
            }
        } finally {
            // Runs even when reading or parsing throws, so the connection is always released.
            exchange.close();
        }
    }

    /**
     * One bar a reading, its length in proportion to the largest value of the station; a missing
     * value ('!') gets no bar and the word "missing".
     */
    static String chart(final JsonNode station) {
        final List<String[]> rows = new ArrayList<>();
        double largest = 0;
        // Each reading's value stays text; one starting with '!' is missing and left out of the
        // scale, any other must parse as a double or the request fails. With values 4, -8 and
        // "!x", largest becomes 8 by magnitude.
        final Iterator<Map.Entry<String, JsonNode>> readings = station.path("observations").fields();
        while (readings.hasNext()) {
            final Map.Entry<String, JsonNode> reading = readings.next();
            final String value = reading.getValue().path("value").asText();
            final String time = reading.getValue().path("time").asText();
            rows.add(new String[]{reading.getKey(), value, time});
            if (!value.startsWith("!")) {
                largest = Math.max(largest, Math.abs(Double.parseDouble(value)));
            }
        }
        // 50 pixels of header plus 30 a row: three readings give 140, and the last row, at y=105,
        // ends its 20-pixel bar at 125.
        final int height = 50 + 30 * rows.size();
        final StringBuilder svg = new StringBuilder()
                .append("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"480\" height=\"").append(height).append("\">\n")
                .append("<rect width=\"480\" height=\"").append(height).append("\" fill=\"black\"/>\n")
                .append("<text x=\"10\" y=\"25\" fill=\"white\" font-size=\"18\">").append(escape(station.path("name").asText())).append("</text>\n");
        int y = 45;
        for (final String[] row : rows) {
            final boolean missing = row[1].startsWith("!");
            svg.append("<text x=\"10\" y=\"").append(y + 15).append("\" fill=\"white\">").append(escape(row[0])).append("</text>");
            if (!missing) {
                // The zero guard covers a station whose values are all 0 or missing. Tracing 4
                // against largest 8: round(200 * 4 / 8) = 100.
                final long width = largest == 0 ? 0 : Math.round(BAR_WIDTH * Math.abs(Double.parseDouble(row[1])) / largest);
                svg.append("<rect x=\"150\" y=\"").append(y).append("\" width=\"").append(width).append("\" height=\"20\" fill=\"#4FC3F7\"/>");
            }
            svg.append("<text x=\"360\" y=\"").append(y + 15).append("\" fill=\"white\">")
                    .append(missing ? "missing" : escape(row[1])).append(' ').append(escape(row[2])).append("</text>\n");
            y += 30;
        }
        return svg.append("</svg>\n").toString();
    }

    private static String escape(final String text) {
        // Ampersands go first so the entities added after them are not escaped again; quotes stay
        // as they are, as text only lands in element content.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static byte[] gzip(final byte[] body) throws IOException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the gzip stream writes its trailer, which must happen before toByteArray.
        try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
            out.write(body);
        }
        return bytes.toByteArray();
    }
}
