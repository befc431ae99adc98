// A stand-in for the app's firmware-download and log-upload servers: a JDK HTTPS server on loopback
// port 10000, started by the tests and by the start command (RunApp). Test scope only.
package com.raltalia.bms.standin;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.conscrypt.Conscrypt;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's two servers (firmware download and log upload), on loopback port 10000 over
 * HTTPS. The app's host names reach it through the JVM's settings, not through code: the pom passes
 * -Djdk.net.hosts.file=stubs/hosts and trusts the key store (target/https/server.p12) that keytool makes at
 * build time, which is also the server's key. Its TLS comes from Conscrypt, as Robolectric's sandbox does.
 * GET /files/sys/download/downFile/NAME serves files/NAME (404 when absent); POST /bms/sys/logs/writelog/
 * stores the multipart part "file" under uploads/ and answers {"success":true}.
 */
public final class StandInServer implements AutoCloseable {
    private static final String DOWNLOAD = "/files/sys/download/downFile/";
    private static final String PASSWORD = "changeit";
    public final Path files;
    public final Path uploads;
    /** "METHOD host path" of every request, in order (tests check which host name the app used). */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** While true every upload is answered 500, as a failing server does. */
    public volatile boolean failUploads;
    private final HttpsServer server;

    public StandInServer(Path dir) throws Exception {
        files = Files.createDirectories(dir.resolve("files"));
        uploads = Files.createDirectories(dir.resolve("uploads"));
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("javax.net.ssl.trustStore")))) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509");
        keys.init(keyStore, PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS", Conscrypt.newProvider());
        tls.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 10000), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext(DOWNLOAD, this::download);
        server.createContext("/bms/sys/logs/writelog/", this::writeLog);
        server.start();
    }

    private void download(HttpExchange exchange) throws IOException {
        try (exchange) {
            requests.add("GET " + exchange.getRequestHeaders().getFirst("Host") + " " + exchange.getRequestURI().getPath());
            Path file = files.resolve(exchange.getRequestURI().getPath().substring(DOWNLOAD.length())).normalize();
            if (!file.startsWith(files) || !Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            exchange.sendResponseHeaders(200, Files.size(file));
            try (OutputStream out = exchange.getResponseBody()) {
                Files.copy(file, out);
            }
        }
    }

    private void writeLog(HttpExchange exchange) throws IOException {
        try (exchange) {
            requests.add("POST " + exchange.getRequestHeaders().getFirst("Host") + " " + exchange.getRequestURI().getPath());
            String body = new String(exchange.getRequestBody().readAllBytes(), ISO_8859_1);
            Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(
                    String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")));
            Matcher part = boundary.find() ? Pattern.compile("(?s)--" + Pattern.quote(boundary.group(1))
                    + "\r\nContent-Disposition:[^\r]*name=\"file\"; filename=\"([^\"]*)\"\r\n.*?\r\n\r\n(.*?)\r\n--"
                    + Pattern.quote(boundary.group(1))).matcher(body) : null;
            boolean stored = !failUploads && part != null && part.find();
            if (stored) {
                Files.write(uploads.resolve(Paths.get(part.group(1)).getFileName()), part.group(2).getBytes(ISO_8859_1));
            }
            byte[] answer = ("{\"success\":" + stored + "}").getBytes(UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            exchange.sendResponseHeaders(stored ? 200 : failUploads ? 500 : 400, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
