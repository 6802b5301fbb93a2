/*
 * Stand-in for the app's backend server (which can't be had): the wallet (balance from sales,
 * withdrawal requests that are kept but never paid out) and VIP membership (plans and privileges
 * from the data file; redeem codes are licence keys and are always refused; VIP is never granted).
 */
package standin.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class MoneyApi extends Api {

    MoneyApi(StandInServer s) {
        super(s);
        on("balance", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject o : db.paidOrders()) {
                JsonObject lib = is(o, "kind", 0) ? find(db.libs, "lid", str(o, "relevance_id")) : null;
                if (lib == null || !is(lib, "uid", r.uid())) continue;
                l.add(obj("id", num(o, "order_id"), "title", "出售《" + str(lib, "name") + "》", "sign", "+", "middle", money(dbl(o, "pay_price")),
                        "create_time", (long) (dbl(o, "pay_time") > 0 ? dbl(o, "pay_time") : dbl(o, "create_time"))));
            }
            for (JsonObject w : where(db.withdrawals, "uid", r.uid())) {
                l.add(obj("id", num(w, "id"), "title", "提现", "sign", "-", "middle", str(w, "price"), "create_time", num(w, "create_time")));
            }
            l.sort(order("create_time", "id"));
            return page(r, l, "id");
        });
        on("balance_extract", r -> {
            List<JsonObject> l = MaterialApi.copies(where(db.withdrawals, "uid", r.uid()));
            l.sort(order("create_time", "id"));
            return page(r, l, "id");
        });
        on("balance_tixian", r -> {
            if (num(r.user, "wechat_auth") != 1) return fail("请先授权微信");
            if (!r.user.has("pay_pwd")) return fail("请先设置支付密码");
            if (!is(r.user, "pay_pwd", r.s("pwd"))) return fail("支付密码错误");
            if (r.d("price") <= 0) return fail("请输入提现金额");
            if (r.d("price") > db.balance(r.user)) return fail("余额不足");
            db.withdrawals.add(obj("id", db.nextId(), "uid", r.uid(), "price", money(r.d("price")), "status", "0", "create_time", now()));
            System.out.println("[stand-in server] withdrawal of " + money(r.d("price")) + " by user " + r.uid() + " kept as requested (never paid out)");
            return ok();
        });
        on("member_list", r -> ok(db.data.get("member_list")));
        on("meb_list", r -> ok(db.data.get("meb_list")));
        on("member_auth", r -> fail("兑换码无效"));
    }
}
