/*
 * Stand-in for the app's PHP web service, which we do not have (see README): one service behind the
 * twelve hosts the app names (all mapped to 127.0.0.1 by stubs/backend/hosts), http on port 80 and
 * https on port 443. Each area registers its calls by name and answers them on https alone; images
 * under poze/ are plain placeholders, on both.
 */
package ro.quaritia.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public final class Backend {

    /** One call of the web service: the decoded form fields in, the JSON reply out. */
    public interface Call {
        JSONObject answer(Map<String, String> form) throws Exception;
    }

    private static final String PREFIX = "/preview/android_la_pescuit/";
    private static final Map<String, Call> CALLS = new HashMap<>();
    private static boolean started;

    private Backend() {
    }

    public static void register(String name, Call call) {
        CALLS.put(name, call);
    }

    /** Starts the service once per JVM. */
    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        Accounts.register();
        Lakes.register();
        Comments.register();
        Journal.register();
        Places.register();
        Shop.register();
        Sponsorship.register();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        for (HttpServer server : new HttpServer[] {http, https}) {
            server.createContext(PREFIX, Backend::handle);
            server.setExecutor(Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "backend");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        }
        started = true;
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "target/backend.jks"))) {
            keys.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(PREFIX.length());
        byte[] body;
        String type;
        int status = HttpURLConnection.HTTP_OK;
        try {
            if (path.startsWith("poze/")) {
                body = placeholder(path);
                type = "image/png";
            } else {
                String name = path.replaceFirst("^webservice/", "").replaceFirst("\\.php$", "");
                Call call = exchange instanceof HttpsExchange ? CALLS.get(name) : null;
                type = "application/json; charset=utf-8";
                if (call == null) {
                    status = HttpURLConnection.HTTP_NOT_FOUND;
                    body = new byte[0];
                } else {
                    JSONObject reply;
                    synchronized (Store.class) {
                        reply = call.answer(form(exchange));
                    }
                    body = reply.toString().getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = HttpURLConnection.HTTP_INTERNAL_ERROR;
            type = "text/plain";
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    /** A plain picture in one colour, taken from the path so that different pictures tell apart. */
    private static byte[] placeholder(String path) throws IOException {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
