// Stand-in for the tracking back end (the SDK maker's server), not its code: plain JDK, on 127.0.0.1.
// activateMulti checks the sign and issues a track token, trackDeviceId 2 when the device is listed in
// FOLDER/clicks.txt (an ad click was recorded for it), else 1; backhaulConfig answers FOLDER/<channelId>.json.
// Start: java -cp target/classes trackserver.TrackServer PORT APP_KEY FOLDER
package trackserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public class TrackServer {
    private final String appKey;
    private final Path folder;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();

    private TrackServer(String appKey, Path folder) {
        this.appKey = appKey;
        this.folder = folder;
    }

    public static HttpServer start(int port, String appKey, Path folder) throws IOException {
        TrackServer track = new TrackServer(appKey, folder);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/track/mobile/activateMulti", ex -> answer(ex, track.activate(form(ex))));
        server.createContext("/track/mobile/customevent/backhaulConfig",
                ex -> answer(ex, track.backhaulConfig(ex.getRequestHeaders().getFirst("token"), form(ex))));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), args[1], Paths.get(args[2]));
        System.out.println("tracking back end on http://127.0.0.1:" + server.getAddress().getPort());
    }

    private String activate(Map<String, String> form) throws IOException {
        String sign = form.getOrDefault("sign", "");
        String json;
        try {
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DESede")
                    .generateSecret(new DESedeKeySpec(sign.substring(0, 24).getBytes(StandardCharsets.UTF_8))));
            json = new String(cipher.doFinal(Base64.getDecoder().decode(sign.substring(24))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "{\"status\":401,\"msg\":\"bad sign\"}";
        }
        if (!appKey.equals(field(json, "appKey")) || !Objects.equals(form.get("channelIds"), field(json, "channelIds"))) {
            return "{\"status\":401,\"msg\":\"bad sign\"}";
        }
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        Path clicks = folder.resolve("clicks.txt");
        List<String> clicked = Files.exists(clicks) ? Files.readAllLines(clicks) : List.of();
        boolean bought = Stream.of("oaid", "imei", "androidid").map(form::get)
                .anyMatch(id -> id != null && !id.isEmpty() && clicked.stream().anyMatch(line -> line.trim().equals(id)));
        return "{\"status\":200,\"data\":{\"trackToken\":\"" + token + "\",\"trackDeviceId\":" + (bought ? 2 : 1) + "}}";
    }

    private String backhaulConfig(String token, Map<String, String> form) throws IOException {
        if (token == null || !tokens.contains(token)) {
            return "{\"status\":401,\"msg\":\"bad token\"}";
        }
        Path config = folder.resolve(form.get("channelId") + ".json");
        String list = Files.exists(config) ? Files.readString(config) : "[]";
        return "{\"status\":200,\"data\":{\"backhaulConfigAdvertList\":" + list + "}}";
    }

    /** A string field of the sign's JSON, its escapes undone. */
    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\":\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1).replaceAll("\\\\(.)", "$1") : null;
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void answer(HttpExchange ex, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
