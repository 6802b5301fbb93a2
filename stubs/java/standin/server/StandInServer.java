/*
 * Stand-in for the app's backend server (which can't be had): one small HTTP server on this machine
 * (127.0.0.1, default port 18090) that keeps its state in memory and answers the app's endpoints
 * /api/<name> in the JSON shape its beans parse, serves uploaded files under /files/, drawn images
 * under /img/, plain pages under /page/, and stands in for WeChat's sign-in web API under /sns/.
 * It prints the codes it expects (picture code, SMS code) on System.out.
 */
package standin.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

public class StandInServer {
    public static final int DEFAULT_PORT = 18090;
    /** Endpoints answered without a login token. */
    static final Set<String> PUBLIC = new HashSet<>(Arrays.asList("img_code", "check_img_code", "login", "third_login", "bind",
            "check_login", "login_bg", "common_config", "check_version", "meb_list"));

    public final Store store;
    /** http://127.0.0.1:port/ */
    public final String base;
    final Map<String, Api.Handler> routes = new HashMap<>();
    /** WeChat sign-in codes by access token. */
    private final Map<String, String> wxTokens = new HashMap<>();
    private final HttpServer http;

    /** Port 0 takes any free port (see base). */
    public StandInServer(int port) {
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        store = new Store(base);
        new AccountApi(this);
        new MaterialApi(this);
        new LibraryApi(this);
        new ClassApi(this);
        new MoneyApi(this);
        new InfoApi(this);
        http.createContext("/", this::handle);
    }

    public StandInServer start() {
        http.start();
        System.out.println("[stand-in server] listening on " + base);
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) {
        new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT).start();
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        Object answer;
        try {
            String path = ex.getRequestURI().getPath();
            Req r = new Req(ex);
            synchronized (store) {
                if (path.startsWith("/api/")) answer = api(path.substring(5), r);
                else if (path.startsWith("/files/") && store.files.containsKey(path.substring(7)))
                    answer = new Req.Bytes(URLConnection.guessContentTypeFromName(path), store.files.get(path.substring(7)));
                else if (path.startsWith("/img/")) answer = new Req.Bytes("image/png", png(path.substring(5).replace(".png", ""), 240, 160));
                else if (path.startsWith("/page/")) answer = page(path.substring(6));
                else if (path.startsWith("/sns/")) answer = sns(path.substring(5), r);
                else answer = null;
            }
            if (answer == null) {
                status = 404;
                answer = Api.fail(404, "not found: " + path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            answer = Api.fail(500, String.valueOf(e));
        }
        Req.Bytes out = answer instanceof Req.Bytes ? (Req.Bytes) answer
                : new Req.Bytes("application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        ex.getResponseHeaders().set("Content-Type", out.type == null ? "application/octet-stream" : out.type);
        ex.sendResponseHeaders(status, out.body.length);
        OutputStream os = ex.getResponseBody();
        os.write(out.body);
        os.close();
    }

    private Object api(String name, Req r) throws Exception {
        Api.Handler h = routes.get(name);
        if (h == null) return Api.fail(404, "no such endpoint: " + name);
        r.user = store.userByToken(r.header("token"));
        if (r.user == null && !PUBLIC.contains(name)) return Api.fail(401, "请先登录");
        return h.call(r);
    }

    /** WeChat's sign-in web API: a code gives a token and an openid, the token gives the profile. */
    private Object sns(String name, Req r) {
        if (name.equals("oauth2/access_token")) {
            if (r.s("code").isEmpty()) return Api.obj("errcode", 40029, "errmsg", "invalid code");
            String token = UUID.randomUUID().toString().replace("-", "");
            wxTokens.put(token, r.s("code"));
            return Api.obj("access_token", token, "expires_in", 7200, "refresh_token", token, "openid", "wx" + r.s("code"),
                    "scope", "snsapi_userinfo", "unionid", "union" + r.s("code"));
        }
        if (name.equals("userinfo")) {
            String code = wxTokens.get(r.s("access_token"));
            if (code == null) return Api.obj("errcode", 40001, "errmsg", "invalid access_token");
            return Api.obj("openid", "wx" + code, "unionid", "union" + code, "nickname", "微信用户" + code, "sex", 1, "province", "Guangdong",
                    "city", "Shenzhen", "country", "CN", "headimgurl", base + "img/wx" + code + ".png", "privilege", new com.google.gson.JsonArray());
        }
        return null;
    }

    /** A plain page of the data file's "pages" (terms, privacy, about ...). */
    private Object page(String name) {
        JsonObject pages = store.data.getAsJsonObject("pages");
        if (!pages.has(name)) return null;
        String html = "<html><head><meta charset=\"utf-8\"></head><body>" + pages.get(name).getAsString() + "</body></html>";
        return new Req.Bytes("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** A PNG showing the text (a solid image where no font can be drawn). */
    static byte[] png(String text, int w, int h) throws IOException {
        System.setProperty("java.awt.headless", "true");
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x277AEA));
        g.fillRect(0, 0, w, h);
        try {
            g.setColor(Color.WHITE);
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.min(h / 2, w * 2 / Math.max(4, text.length() + 2))));
            g.drawString(text, w / 12, h * 2 / 3);
        } catch (Throwable noFonts) {
            // keeps the solid image
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
