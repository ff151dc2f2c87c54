// Backend stand-in (test support, not app code): a small working replacement for the PHP backend
// that cannot be had. It listens on port 80 (http) and 443 (https) of the address the hosts file
// gives the app's host names, answers by the script's file name whatever the host and path, and
// dispatches on the form field "request" to the handlers that Routes registers.
package backendstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendStub {

    /** Answers one request; the reply is one JSON object. */
    public interface Handler {
        JSONObject handle(Form form) throws Exception;
    }

    private static final Map<String, Handler> routes = new HashMap<>();
    private static HttpServer http;
    private static HttpsServer https;

    /** A reply with its responseCode. */
    public static JSONObject reply(String responseCode) throws Exception {
        return new JSONObject().put("responseCode", responseCode);
    }

    /** Registers the handler of a script's request ("*" for every request of the script). */
    public static void route(String script, String request, Handler handler) {
        routes.put(script + "#" + request, handler);
    }

    public static synchronized void start() throws Exception {
        Store.reset();
        if (http != null) return;
        Routes.registerAll();
        InetAddress address = InetAddress.getByName("webservice.example");
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        };
        http = HttpServer.create(new InetSocketAddress(address, 80), 0);
        http.createContext("/", handler);
        http.start();
        https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", handler);
        https.start();
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        String file = System.getProperty("javax.net.ssl.trustStore").replace("truststore.p12", "server.p12");
        try (InputStream in = new FileInputStream(file)) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "changeit".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String script = path.substring(path.lastIndexOf('/') + 1);
        JSONObject reply;
        int status = 200;
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
            Form form = new Form(script, body.toString("ISO-8859-1"));
            String request = form.get("request");
            Handler handler = routes.get(script + "#" + request);
            if (handler == null) handler = routes.get(script + "#*");
            if (handler == null) {
                status = 404;
                reply = reply("failed").put("message", "unknown request");
            } else {
                synchronized (Store.class) {
                    reply = handler.handle(form);
                }
                if (!reply.has("Request_type")) reply.put("Request_type", request);
                if (!reply.has("request")) reply.put("request", request);
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            reply = new JSONObject();
        }
        byte[] bytes = reply.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
