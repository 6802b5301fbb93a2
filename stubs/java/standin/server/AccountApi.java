/*
 * Stand-in for the app's backend server (which can't be had): accounts - picture and SMS codes
 * (printed on the console), phone and WeChat login, binding, tokens, the user's profile, the
 * payment password and uploads.
 */
package standin.server;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Random;

final class AccountApi extends Api {
    private final Random random = new SecureRandom();

    AccountApi(StandInServer s) {
        super(s);
        on("img_code", r -> {
            String code = String.format("%04d", random.nextInt(10000));
            db.imgCodes.put(r.s("uuid"), code);
            System.out.println("[stand-in server] picture code for uuid " + r.s("uuid") + ": " + code);
            return new Req.Bytes("image/png", StandInServer.png(code, 160, 64));
        });
        on("check_img_code", r -> {
            String want = db.imgCodes.remove(r.s("uuid"));
            if (want == null || !want.equalsIgnoreCase(r.s("code"))) return fail("图形验证码错误");
            if (!r.s("mobile").matches("1\\d{10}")) return fail("手机号格式不正确");
            String sms = String.format("%06d", random.nextInt(1000000));
            db.smsCodes.put(r.s("mobile"), sms);
            System.out.println("[stand-in server] SMS code for " + r.s("mobile") + ": " + sms);
            return ok(obj("result", true));
        });
        on("login", r -> {
            if (!sms(r.s("mobile"), r.s("code"))) return fail("短信验证码错误");
            JsonObject u = db.userByMobile(r.s("mobile"));
            if (u == null) u = db.newUser(r.s("mobile"));
            copy(u, r, "device", "push_id", "dev_type");
            return ok(obj("token", db.newToken(u)));
        });
        on("third_login", r -> {
            JsonObject u = r.s("openid").isEmpty() ? null : find(db.users, "openid", r.s("openid"));
            return ok(obj("token", u == null ? "" : db.newToken(u)));
        });
        on("bind", r -> {
            if (r.s("openid").isEmpty()) return fail("缺少微信授权");
            JsonObject other = find(db.users, "openid", r.s("openid"));
            if (other != null && !is(other, "mobile", r.s("mobile"))) return fail("该微信已绑定其他手机号");
            if (!sms(r.s("mobile"), r.s("code"))) return fail("短信验证码错误");
            JsonObject u = db.userByMobile(r.s("mobile"));
            if (u == null) {
                u = db.newUser(r.s("mobile"));
                copy(u, r, "nickname", "head");
            }
            wechat(u, r);
            copy(u, r, "address", "dev_type");
            return ok(obj("token", db.newToken(u)));
        });
        on("check_login", r -> ok(obj("result", db.replacedTokens.contains(r.header("token")))));
        on("set_push", r -> {
            copy(r.user, r, "device", "push_id", "dev_type");
            return ok();
        });
        on("logout", r -> {
            r.user.addProperty("token", "");
            return ok();
        });
        on("user_info", r -> ok(db.userInfo(r.user)));
        on("upload_userinfo", r -> {
            copy(r.user, r, "address", "head", "nickname", "video_intro", "device", "push_id", "dev_type");
            return ok();
        });
        on("upload_file", r -> {
            if (r.file == null) return fail("没有收到文件");
            String kind = r.header("filePath").isEmpty() ? "file" : r.header("filePath");
            String key = kind.replaceAll("[^A-Za-z0-9_-]", "_") + "/" + db.nextId() + "-" + r.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
            db.files.put(key, r.file);
            return ok(obj("url", base + "files/" + key, "short_url", base + "files/" + key));
        });
        on("wx_auth", r -> {
            JsonObject other = r.s("openid").isEmpty() ? null : find(db.users, "openid", r.s("openid"));
            if (r.s("openid").isEmpty() || other != null && other != r.user) return fail("该微信已绑定其他账号");
            wechat(r.user, r);
            return ok();
        });
        on("cancel_wx_auth", r -> {
            if (!is(r.user, "mobile", r.s("mobile")) || !sms(r.s("mobile"), r.s("code"))) return fail("短信验证码错误");
            for (String k : new String[]{"openid", "unionid", "wechat_name"}) r.user.addProperty(k, "");
            r.user.addProperty("wechat_auth", 0);
            return ok();
        });
        on("user_check_bind", r -> {
            if (!is(r.user, "mobile", r.s("mobile"))) return fail("手机号与当前账号不一致");
            if (!sms(r.s("mobile"), r.s("code"))) return fail("短信验证码错误");
            r.user.addProperty("verified", r.s("code"));
            return ok();
        });
        on("replace_binding", r -> {
            if (!r.user.has("verified") || !is(r.user, "mobile", r.s("mobile_old"))) return fail("请先验证原手机号");
            if (db.userByMobile(r.s("mobile")) != null) return fail("该手机号已被使用");
            if (!sms(r.s("mobile"), r.s("code"))) return fail("短信验证码错误");
            r.user.remove("verified");
            r.user.addProperty("mobile", r.s("mobile"));
            return ok();
        });
        on("set_psw", r -> {
            if (!r.user.has("verified") || !is(r.user, "verified", r.s("code"))) return fail("请先验证手机号");
            if (r.s("pwd").isEmpty() || !r.s("pwd").equals(r.s("repeat_pwd"))) return fail("两次输入的密码不一致");
            r.user.remove("verified");
            r.user.addProperty("pay_pwd", r.s("pwd"));
            return ok();
        });
    }

    /** Checks and uses up the SMS code sent to the mobile. */
    private boolean sms(String mobile, String code) {
        boolean ok = !code.isEmpty() && code.equals(db.smsCodes.get(mobile));
        if (ok) db.smsCodes.remove(mobile);
        return ok;
    }

    private static void copy(JsonObject u, Req r, String... keys) {
        for (String k : keys) if (!r.s(k).isEmpty()) u.addProperty(k, r.s(k));
    }

    private static void wechat(JsonObject u, Req r) {
        copy(u, r, "openid", "unionid");
        u.addProperty("wechat_name", r.s("nickname"));
        u.addProperty("wechat_auth", 1);
    }
}
