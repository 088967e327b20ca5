// Stand-in for the app's version server (www.wordapp.example) and shop server (www.app.example),
// which can't be had here. HTTPS on 127.0.0.1:443 with a self-signed certificate (standin.p12);
// the tests reach it through the hosts file and trust store beside this file.
// Run: java stubs/server/StandInServer.java stubs/server/standin.properties
// The version server does its real work: it answers the newest version from the settings file,
// read again for every request. The shop paths are billing, a plain stand-in: the price from the
// settings and fresh order data; no payment is ever made or confirmed.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Properties;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {
    private static Path settingsFile;

    public static void main(String[] args) throws Exception {
        settingsFile = Path.of(args[0]);
        char[] password = "standin".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(settingsFile.resolveSibling("standin.p12").toFile())) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/download/sjdcgggbanben.php", exchange ->
                answerAction(exchange, "checkNewestVersion", "[{\"id\":1,\"verName\":\"" + setting("newestVersion") + "\"}]"));
        server.createContext("/zhifu/shedingpric.php", exchange ->
                answerAction(exchange, "geiwojiage", "{\"gkdcggg\":\"" + setting("price") + "\"}"));
        // The order string carries no sign parameter, though an Alipay app-payment order string
        // must be signed.
        server.createContext("/zhifu/gkdcdd3.php", exchange ->
                answer(exchange, 200, "app_id=" + setting("appId") + "&out_trade_no=" + fresh()
                        + "&total_amount=" + setting("price") + "&subject=gkdcggg"));
        // The sign is random hex, not a signature over the other fields as a WeChat app-payment
        // request requires.
        server.createContext("/wxzhifu/wxgkdcddutf8.php", exchange ->
                answer(exchange, 200, "{\"appid\":\"" + setting("appId") + "\",\"partnerid\":\"" + setting("partnerId")
                        + "\",\"prepayid\":\"" + fresh() + "\",\"noncestr\":\"" + fresh()
                        + "\",\"timestamp\":\"" + System.currentTimeMillis() / 1000
                        + "\",\"package\":\"Sign=WXPay\",\"sign\":\"" + fresh() + "\"}"));
        server.start();
        System.out.println("stand-in server on https://127.0.0.1:443");
    }

    /** Answers a POST whose form body names the expected action; any other action is refused. */
    private static void answerAction(HttpExchange exchange, String action, String body) throws IOException {
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (exchange.getRequestMethod().equals("POST") && form.equals("action=" + action)) {
            answer(exchange, 200, body);
        } else {
            answer(exchange, 400, "unknown action");
        }
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String setting(String key) throws IOException {
        Properties settings = new Properties();
        try (InputStream in = new FileInputStream(settingsFile.toFile())) {
            settings.load(in);
        }
        return settings.getProperty(key);
    }

    private static String fresh() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
