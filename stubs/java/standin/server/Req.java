/*
 * Stand-in for the app's backend server (which can't be had): one request as the app sends it -
 * params from the query string, a form body or a multipart body (the upload under "file"),
 * headers "token" and "filePath", and the user the token belongs to.
 */
package standin.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Req {
    /** A non-JSON answer. */
    static final class Bytes {
        final String type;
        final byte[] body;

        Bytes(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    final Map<String, String> p = new HashMap<>();
    final HttpExchange ex;
    byte[] file;
    String fileName = "";
    JsonObject user;

    Req(HttpExchange ex) throws IOException {
        this.ex = ex;
        form(ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        String type = header("Content-Type");
        if (type.startsWith("multipart/form-data")) {
            multipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
        } else if (body.length > 0) {
            form(new String(body, StandardCharsets.UTF_8));
        }
    }

    String header(String name) {
        String v = ex.getRequestHeaders().getFirst(name);
        return v == null ? "" : v;
    }

    String s(String k) {
        return s(k, "");
    }

    String s(String k, String def) {
        String v = p.get(k);
        return v == null ? def : v;
    }

    boolean has(String k) {
        return p.containsKey(k);
    }

    int i(String k, int def) {
        try {
            return (int) Double.parseDouble(s(k));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    double d(String k) {
        try {
            return Double.parseDouble(s(k));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A comma separated list of ids. */
    List<Integer> ids(String k) {
        List<Integer> l = new ArrayList<>();
        for (String v : s(k).split(",")) {
            try {
                l.add(Integer.parseInt(v.trim()));
            } catch (NumberFormatException e) {
                // not an id
            }
        }
        return l;
    }

    String uid() {
        return Api.str(user, "uid");
    }

    private void form(String q) throws IOException {
        if (q == null || q.isEmpty()) return;
        for (String kv : q.split("&")) {
            int eq = kv.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), "UTF-8");
            p.put(k, eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
        }
    }

    private void multipart(byte[] body, String boundary) {
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, sep, 0);
        while (at >= 0) {
            int head = at + sep.length + 2;
            int headEnd = indexOf(body, blank, head);
            int next = headEnd < 0 ? -1 : indexOf(body, sep, headEnd);
            if (next < 0) break;
            String headers = new String(body, head, headEnd - head, StandardCharsets.UTF_8);
            byte[] value = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = attr(headers, "name");
            String filename = attr(headers, "filename");
            if (filename != null) {
                file = value;
                fileName = filename;
            } else if (name != null) {
                p.put(name, new String(value, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    private static String attr(String headers, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) if (data[i + j] != part[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
