package com.tincent.android.utils;

import com.loopj.android.http.RequestParams;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the tincent framework's request signing: adds "timestamp" (seconds) and
 * "sign" = MD5 (hex) of the params sorted by name as k1=v1&k2=v2... followed by the secret.
 */
public class TXSignUtil {

    private static TXSignUtil sInstance;

    private TXSignUtil() {
    }

    public static TXSignUtil getInstance() {
        if (sInstance == null) {
            sInstance = new TXSignUtil();
        }
        return sInstance;
    }

    public void makeSign(String url, String method, RequestParams params, String secret, boolean debug) {
        params.remove("sign");
        params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : values(params).entrySet()) {
            sb.append(sb.length() > 0 ? "&" : "").append(entry.getKey()).append('=').append(entry.getValue());
        }
        sb.append(secret);
        if (debug) {
            TXDebug.o("sign", method + " " + url + " " + sb);
        }
        params.put("sign", md5(sb.toString()));
    }

    /** The plain (non-file) params; RequestParams keeps them in protected maps. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> values(RequestParams params) {
        Map<String, Object> all = new TreeMap<>();
        try {
            for (String name : new String[] {"urlParams", "urlParamsWithObjects"}) {
                Field field = RequestParams.class.getDeclaredField(name);
                field.setAccessible(true);
                all.putAll((Map<String, Object>) field.get(params));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return all;
    }

    private static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
