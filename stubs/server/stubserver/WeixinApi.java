/*
 * Stand-in for the WeChat sign-in service (the two addresses in the app's pay.weixin.WeixinConst,
 * not reachable here), served by the cloud server stand-in under /sns/: it turns an auth code into
 * an access token and openid, and a token into the user's unionid. The WeChat app is a host: a test
 * playing it gets the code for a WeChat user from authorize().
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class WeixinApi {
    /** Auth codes not yet exchanged, and issued access tokens: each to the WeChat user's unionid. */
    private static final Map<String, String> codes = new ConcurrentHashMap<>();
    private static final Map<String, String> tokens = new ConcurrentHashMap<>();

    static void register(CloudServer s) {
        s.http.createContext("/sns/", ex -> {
            try {
                serve(ex);
            } catch (Exception e) {
                throw new IOException(e);
            } finally {
                ex.close();
            }
        });
        System.setProperty("dongji.weixin", s.base());
    }

    /** The WeChat app's part: the user agreed to sign in; returns the code it hands the app. */
    public static String authorize(String unionId) {
        String code = UUID.randomUUID().toString();
        codes.put(code, unionId);
        return code;
    }

    private static void serve(HttpExchange ex) throws Exception {
        Map<String, String> q = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        for (String kv : query == null ? new String[0] : query.split("&")) {
            int i = kv.indexOf('=');
            q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        JSONObject out = new JSONObject();
        String path = ex.getRequestURI().getPath();
        if (path.endsWith("/oauth2/access_token")) {
            // The secret and grant_type are never checked and codes never expire in this stub,
            // unlike WeChat.
            String unionId = q.get("code") == null ? null : codes.remove(q.get("code"));
            if (unionId == null) {
                out.put("errcode", 40029).put("errmsg", "invalid code");
            } else {
                String token = UUID.randomUUID().toString();
                tokens.put(token, unionId);
                out.put("access_token", token).put("expires_in", 7200).put("openid", openId(q.get("appid"), unionId))
                        .put("scope", "snsapi_userinfo").put("unionid", unionId);
            }
        } else if (path.endsWith("/userinfo")) {
            String unionId = q.get("access_token") == null ? null : tokens.get(q.get("access_token"));
            // Any openid passes here with a valid token; WeChat rejects one not issued with that
            // token.
            if (unionId == null || !q.containsKey("openid")) {
                out.put("errcode", 40001).put("errmsg", "invalid credential");
            } else {
                out.put("openid", q.get("openid")).put("nickname", "微信用户").put("unionid", unionId);
            }
        } else {
            out.put("errcode", 40066).put("errmsg", "invalid url");
        }
        byte[] b = out.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(200, b.length);
        ex.getResponseBody().write(b);
    }

    /** A user's openid is per app. */
    private static String openId(String appId, String unionId) {
        return "o" + Crypto.md5(appId + unionId).substring(0, 27);
    }
}
