// Part of the backend stand-in (see Backend): stands in for Google's OAuth token endpoint (JWT-bearer grant
// of a service account, RS256 checked against the key made here) and FCM's HTTP v1 messages:send, which
// hands the data message to the Firebase stand-in's delivery (FirebaseMessaging.deliver).
package standin.backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Fcm {
    static final String EMAIL = "fcm-sender@standin.iam.gserviceaccount.com", SCOPE = "https://www.googleapis.com/auth/firebase.messaging";
    final Backend backend;
    final KeyPair key;
    final Set<String> accessTokens = Collections.synchronizedSet(new HashSet<>());
    /** Every message accepted by messages:send, as its JSON text. */
    public final List<String> sent = new CopyOnWriteArrayList<>();

    Fcm(Backend backend) throws Exception {
        this.backend = backend;
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(2048);
        key = g.generateKeyPair();
    }

    String tokenUri() {
        return "http://127.0.0.1:" + backend.port() + "/token";
    }

    /** Value for FcmSender.fcmUrl (system property fcm.url). */
    public String sendUrl() {
        return "http://127.0.0.1:" + backend.port() + "/v1/projects/standin/messages:send";
    }

    /** The service-account JSON that the backend answers as the scalar json. */
    public String serviceAccountJson() {
        String pem = "-----BEGIN PRIVATE KEY-----\n" + Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(key.getPrivate().getEncoded()) + "\n-----END PRIVATE KEY-----\n";
        Map<String, String> json = new LinkedHashMap<>();
        json.put("type", "service_account");
        json.put("project_id", "standin");
        json.put("private_key_id", "standin-key");
        json.put("private_key", pem);
        json.put("client_email", EMAIL);
        json.put("client_id", "100000000000000000001");
        json.put("token_uri", tokenUri());
        return new Gson().toJson(json);
    }

    void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int code;
        String answer;
        try {
            if (path.equals("/token")) {
                String token = grant(body);
                code = token == null ? 400 : 200;
                answer = token == null ? "{\"error\":\"invalid_grant\"}" : "{\"access_token\":\"" + token + "\",\"expires_in\":3600,\"token_type\":\"Bearer\"}";
            } else if (path.matches("/v1/projects/[^/]+/messages:send")) {
                String auth = ex.getRequestHeaders().getFirst("Authorization");
                if (auth == null || !accessTokens.contains(auth.replaceFirst("^Bearer ", ""))) {
                    code = 401;
                    answer = "{\"error\":{\"code\":401,\"status\":\"UNAUTHENTICATED\"}}";
                } else {
                    JsonObject message = JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("message");
                    String topic = message.has("topic") ? message.get("topic").getAsString() : "";
                    if (!topic.matches("[a-zA-Z0-9-_.~%]{1,900}")) {
                        code = 400;
                        answer = "{\"error\":{\"code\":400,\"status\":\"INVALID_ARGUMENT\"}}";
                    } else {
                        Map<String, String> data = new LinkedHashMap<>();
                        if (message.has("data")) message.getAsJsonObject("data").entrySet().forEach(e -> data.put(e.getKey(), e.getValue().getAsString()));
                        sent.add(message.toString());
                        com.google.firebase.messaging.FirebaseMessaging.deliver(topic, data);
                        code = 200;
                        answer = "{\"name\":\"projects/standin/messages/" + sent.size() + "\"}";
                    }
                }
            } else {
                code = 404;
                answer = "{}";
            }
        } catch (Throwable e) {
            code = 500;
            answer = "{\"error\":{\"code\":500,\"message\":\"" + e.toString().replace("\"", "'") + "\"}}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** Checks a urn:ietf:params:oauth:grant-type:jwt-bearer request; returns a new access token or null. */
    String grant(String form) throws Exception {
        Map<String, String> f = new HashMap<>();
        for (String kv : form.split("&")) {
            String[] p = kv.split("=", 2);
            if (p.length == 2) f.put(URLDecoder.decode(p[0], "UTF-8"), URLDecoder.decode(p[1], "UTF-8"));
        }
        String[] jwt = f.getOrDefault("assertion", "").split("\\.");
        if (!"urn:ietf:params:oauth:grant-type:jwt-bearer".equals(f.get("grant_type")) || jwt.length != 3) return null;
        Signature s = Signature.getInstance("SHA256withRSA");
        s.initVerify(key.getPublic());
        s.update((jwt[0] + "." + jwt[1]).getBytes(StandardCharsets.US_ASCII));
        if (!s.verify(Base64.getUrlDecoder().decode(jwt[2]))) return null;
        JsonObject claims = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(jwt[1]), StandardCharsets.UTF_8)).getAsJsonObject();
        long now = System.currentTimeMillis() / 1000;
        if (!EMAIL.equals(claims.get("iss").getAsString()) || !tokenUri().equals(claims.get("aud").getAsString())
                || !claims.has("scope") || !claims.get("scope").getAsString().contains(SCOPE) || claims.get("exp").getAsLong() < now) return null;
        String token = "ya29.standin-" + UUID.randomUUID();
        accessTokens.add(token);
        return token;
    }
}
