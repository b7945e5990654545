package com.brinovio.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.net.ssl.SSLContext;

/**
 * Stand-in for the vendor's licence and statistics server, which is not part of this project. It
 * serves the URLs that BrinovioRenderSDK names over HTTPS on 127.0.0.1:7080, with the key and
 * certificate of the JVM's javax.net.ssl.keyStore, and prints each request (method, path, Cookie,
 * body). It always refuses a licence.
 */
public final class LicenceServerStub {

    /**
     * Every request line printed, in order of arrival.
     */
    public static final BlockingQueue<String> REQUESTS = new LinkedBlockingQueue<>();

    private static HttpsServer sServer;

    private LicenceServerStub() {
    }

    /**
     * Starts the server once per class loader; later calls do nothing.
     */
    public static synchronized void start() throws Exception {
        if (sServer != null) {
            return;
        }
        sServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 7080), 0);
        sServer.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        sServer.createContext("/AccessCenter/sdk/", LicenceServerStub::handle);
        sServer.start();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String line = method + " " + path + " Cookie: " + exchange.getRequestHeaders().getFirst("Cookie") + " " + body;
        String reply;
        int status = 200;
        if (method.equals("POST") && path.equals("/AccessCenter/sdk/licenseVerify")) {
            exchange.getResponseHeaders().add("Set-Cookie", "SESSION=" + UUID.randomUUID() + "; Path=/AccessCenter");
            reply = "{\"code\":10003}";
        } else if (method.equals("GET") && path.startsWith("/AccessCenter/sdk/adaptor/")) {
            reply = "{\"code\":0,\"type\":1}";
        } else if (method.equals("POST") && path.equals("/AccessCenter/sdk/action")) {
            try {
                JSONArray events = new JSONArray(body);
                List<String> actions = new ArrayList<>();
                for (int i = 0; i < events.length(); i++) {
                    actions.add(events.getJSONObject(i).getString("action"));
                }
                line += " -> " + events.length() + " events " + actions;
                reply = "{\"code\":0}";
            } catch (JSONException e) {
                status = 400;
                reply = "{\"code\":400}";
            }
        } else {
            status = 404;
            reply = "{\"code\":404}";
        }
        System.out.println("licence stub: " + line);
        REQUESTS.add(line);
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("licence stub: listening on https://127.0.0.1:7080");
    }
}
