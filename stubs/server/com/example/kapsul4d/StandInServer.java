/*
 * Stand-in for the servers that can't be had here: the login link service and the update
 * endpoint at https://redirect.example, and the login page the link leads to. It listens on
 * 127.0.0.1:443 for the host names that stubs/server/hosts maps there (the JVM's
 * -Djdk.net.hosts.file), with a certificate made at start by the JDK's keytool that this JVM's
 * HTTPS connections then trust. Each URL's answer can be set, so a test can play a loop, an error
 * status or a bad Location, or hold every answer back; requests counts what was asked.
 */
package com.example.kapsul4d;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class StandInServer {
    public static final String LINK = "https://redirect.example/mobile-login";
    public static final String LOGIN_PAGE = "https://login.example/masuk";
    public static final String VERSION = "https://redirect.example/mobile-version";
    public static final Map<String, Integer> requests = new ConcurrentHashMap<>();
    private static final Map<String, String[]> answers = new ConcurrentHashMap<>();
    private static final char[] PASSWORD = "stand-in".toCharArray();
    /** While set, each answer waits until it is counted down. */
    public static volatile CountDownLatch held;
    private static HttpsServer server;

    /** Starts the server once per JVM and puts every answer back to its default. */
    public static synchronized void start() throws Exception {
        answers.clear();
        requests.clear();
        held = null;
        answer(LINK, 302, LOGIN_PAGE, "");
        answer(LOGIN_PAGE, 200, null, "<html><body>Masuk</body></html>");
        version("1", "1.0");
        if (server != null) {
            return;
        }
        SSLContext ssl = sslContext();
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", StandInServer::serve);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
    }

    /** Sets the answer for a URL; location may be null, and a missing URL gets 404. */
    public static void answer(String url, int status, String location, String body) {
        answers.put(url, new String[] {String.valueOf(status), location, body});
    }

    public static void version(String code, String name) {
        answer(VERSION, 200, null, "{\"versionCode\": " + code + ", \"versionName\": \"" + name + "\"}");
    }

    private static void serve(HttpExchange exchange) throws IOException {
        CountDownLatch gate = held;
        try {
            if (gate != null) {
                gate.await();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        String url = "https://" + host + exchange.getRequestURI().getPath();
        requests.merge(url, 1, Integer::sum);
        String[] answer = answers.getOrDefault(url, new String[] {"404", null, ""});
        if (answer[1] != null) {
            exchange.getResponseHeaders().set("Location", answer[1]);
        }
        byte[] body = answer[2].getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(Integer.parseInt(answer[0]), body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A key made now for the served host names, trusted by the same context. */
    private static SSLContext sslContext() throws Exception {
        Path store = Files.createTempDirectory("stand-in").resolve("server.p12");
        Process keytool = new ProcessBuilder(
                Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-keystore", store.toString(), "-storetype", "PKCS12",
                "-storepass", new String(PASSWORD), "-alias", "stand-in", "-keyalg", "RSA",
                "-validity", "2", "-dname", "CN=redirect.example",
                "-ext", "SAN=dns:redirect.example,dns:www.redirect.example,dns:login.example")
                .inheritIO().start();
        if (keytool.waitFor() != 0) {
            throw new IllegalStateException("keytool failed");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store.toFile())) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD);
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(keys);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        return ssl;
    }
}
