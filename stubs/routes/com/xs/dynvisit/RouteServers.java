/*
 * Stand-in for the cloud route servers, for tests, on loopback only. One HTTPS server answers
 * /entry_param_config with the config document it is given, /healthy_check with OK, and keeps
 * every POST (the logger's) for the caller to read; it listens on routes.httpsPort and on 443, the
 * port of the logger's default address. One HTTP DNS server, on routes.dnsPort, answers
 * /<account>/d?host=NAME with {"ips":["<NAME resolved>:<routes.httpsPort>"]}. The key pair is made by
 * keytool at build time (routes.keystore); surefire trusts it and resolves names from
 * src/test/resources/hosts.
 */
package com.xs.dynvisit;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class RouteServers {
    public static final int HTTPS_PORT = Integer.getInteger("routes.httpsPort");
    /** Each request as "Host /path?query". */
    public static final List<String> requests = new CopyOnWriteArrayList<>();
    /** Each POST as "/path body". */
    public static final List<String> posts = new CopyOnWriteArrayList<>();
    public static volatile String config = "{}";
    private static boolean sStarted;

    public static synchronized void start() throws Exception {
        if (sStarted) {
            return;
        }
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("routes.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        for (int port : new int[]{HTTPS_PORT, 443}) {
            HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", RouteServers::answerHttps);
            https.setExecutor(Executors.newCachedThreadPool());
            https.start();
        }
        HttpServer dns = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.getInteger("routes.dnsPort")), 0);
        dns.createContext("/", RouteServers::answerDns);
        dns.setExecutor(Executors.newCachedThreadPool());
        dns.start();
        sStarted = true;
    }

    private static void answerHttps(HttpExchange exchange) throws IOException {
        requests.add(exchange.getRequestHeaders().getFirst("Host") + " " + exchange.getRequestURI());
        String path = exchange.getRequestURI().getPath();
        if ("POST".equals(exchange.getRequestMethod())) {
            posts.add(path + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            answer(exchange, 200, "{}");
        } else if (path.equals("/entry_param_config")) {
            answer(exchange, 200, config);
        } else if (path.equals("/healthy_check")) {
            answer(exchange, 200, "OK");
        } else {
            answer(exchange, 404, "");
        }
    }

    private static void answerDns(HttpExchange exchange) throws IOException {
        requests.add(exchange.getRequestHeaders().getFirst("Host") + " " + exchange.getRequestURI());
        String query = exchange.getRequestURI().getQuery();
        String name = query == null || !query.startsWith("host=") ? "" : query.substring(5);
        try {
            answer(exchange, 200, "{\"ips\":[\"" + InetAddress.getByName(name).getHostAddress() + ":" + HTTPS_PORT + "\"]}");
        } catch (UnknownHostException e) {
            answer(exchange, 404, "");
        }
    }

    private static void answer(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
