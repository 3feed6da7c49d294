// Stand-in backend: the paths of orders and paying them, the pay password.
// Tables (see stubs/backend/TABLES.md): "orders" (owned here), "ledger" (the spending rows of paid orders are written here),
// "bankcards" (read: the bank-card check), "paypwdchecks" {id, vid}: a passed bank-card check, which lets that user
// set a new pay password once.
// Order status, the server's own rule: "1" 待付款 -> paid (balance, balance + Alipay/WeChat, or Alipay/WeChat) ->
// "2" 待发货; "1" -> the buyer cancels -> "8" 已取消. The merchant (this server) ships "2" -> "3" 待收货 (logistics
// entries added); the buyer confirms receipt "3" -> "4" 已收货 and may apply for a refund "4" -> "5" 退款申请中,
// or cancel the application "5" -> "4". The merchant reviews "5": within 7 days of receipt -> "6" 同意退货, later
// -> "7" 申请被驳回 (refusereason). The buyer writes the return waybill "6" -> "9" 退货中; the merchant receives
// it and refunds what was paid to the balance "9" -> "10" 已退款.
// The merchant acts on an order waiting for it ("2", "5", "9") once a minute has passed since the order's last change
// (its "since" field, ms): at the buyer's next order read (Order/orderlist, getorderdetails, getlogistics).
package com.calvolia.stubs.backend;

import static com.calvolia.stubs.backend.Backend.fail;
import static com.calvolia.stubs.backend.Backend.first;
import static com.calvolia.stubs.backend.Backend.ok;

import com.calvolia.stubs.backend.State.User;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Orders {
    private static final String[] STATUS_TEXT = {"", "待付款", "待发货", "待收货", "已收货", "退款申请中", "同意退货",
        "申请被驳回", "已取消", "退货中", "已退款"};
    private static final long REFUND_DAYS = 7;
    private static final int PAGE = 10;
    private static final long MERCHANT_DELAY = 60000L;

    private Orders() {
    }

    /** Sets an order's status and its status text. */
    static void setStatus(JSONObject row, String status) throws Exception {
        row.put("status", status).put("paystatus", STATUS_TEXT[Integer.parseInt(status)])
                .put("since", String.valueOf(System.currentTimeMillis()));
    }

    static void register(final Backend b) {
        final State s = b.state;

        b.on("Person/veriftypaypwd", p -> {
            User user = s.user(p.get("vid"));
            if (user == null || user.payPassword == null) {
                return fail("您还未设置支付密码");
            }
            return p.get("password").equals(user.payPassword) ? ok("验证成功") : fail("支付密码错误");
        });
        b.on("Person/verifybankinfo", p -> {
            for (JSONObject card : s.table("bankcards")) {
                if (card.getString("vid").equals(p.get("vid")) && card.getString("banknum").equals(p.get("banknum"))
                        && card.getString("status").equals("4")) {
                    s.table("paypwdchecks").add(new JSONObject().put("id", s.nextId()).put("vid", p.get("vid")));
                    return ok("验证成功");
                }
            }
            return fail("银行卡号不正确或未审核通过").put("error", "银行卡号不正确或未审核通过");
        });
        b.on("Person/setuserpaypwd", p -> {
            User user = s.user(p.get("vid"));
            JSONObject check = null;
            for (JSONObject row : s.table("paypwdchecks")) {
                if (row.getString("vid").equals(p.get("vid"))) {
                    check = row;
                }
            }
            if (user == null || check == null) {
                return fail("请先验证银行卡");
            }
            if (!p.get("newpassword").matches("\\d{6}") || !p.get("newpassword").equals(p.get("newpasswords"))) {
                return fail("两次密码输入不一致");
            }
            s.table("paypwdchecks").remove(check);
            user.payPassword = p.get("newpassword");
            return ok("支付密码设置成功");
        });

        b.on("Order/orderlist", p -> {
            merchant(s, p.get("vid"));
            List<String> wanted = Arrays.asList(p.get("orderstatus").equals("5")
                    ? new String[] {"5", "6", "7", "9", "10"} : new String[] {p.get("orderstatus")});
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject row : s.table("orders")) {
                if (row.getString("vid").equals(p.get("vid"))
                        && (p.get("orderstatus").equals("0") || wanted.contains(row.getString("status")))) {
                    rows.add(0, row);
                }
            }
            int from = Integer.parseInt(p.get("to"));
            JSONArray data = new JSONArray();
            for (int i = from; i < Math.min(from + PAGE, rows.size()); i++) {
                data.put(rows.get(i));
            }
            if (data.length() == 0) {
                return new JSONObject().put("isnull", "2");
            }
            return new JSONObject().put("isnull", "1").put("to", String.valueOf(from + data.length())).put("data", data);
        });
        b.on("Order/getorderdetails", p -> {
            merchant(s, p.get("vid"));
            for (JSONObject row : s.table("orders")) {
                if (row.getString("vid").equals(p.get("vid")) && row.getString("id").equals(p.get("id"))) {
                    JSONObject answer = new JSONObject(row.toString());
                    if (row.getJSONArray("logistics").length() > 0) {
                        answer.put("kuaidi", row.getJSONArray("logistics").getJSONObject(0));
                    }
                    return answer.put("result", "1001");
                }
            }
            return fail("订单不存在");
        });
        b.on("Order/getlogistics", p -> {
            merchant(s, p.get("vid"));
            JSONObject row = order(s, p);
            return row == null ? fail("订单不存在") : ok("").put("data", row.getJSONArray("logistics"));
        });

        b.on("Order/getpaydata", p -> {
            JSONObject row = order(s, p);
            if (row == null || !row.getString("status").equals("1")) {
                return fail(row == null ? "订单不存在" : "该订单无需支付");
            }
            double due = due(row);
            double balance = s.user(p.get("vid")).balance;
            // order_money is the whole amount due, freight included, so express_money (freight not yet counted) is 0.
            return ok("").put("goodname", row.getString("goodname"))
                    .put("orderprice", money(due) + "G币").put("express_moneys", row.getString("freight") + "G币")
                    .put("balance", money(balance) + "G币").put("balancepay", "-￥" + money(Math.min(balance, due)))
                    .put("price", money(Math.max(due - balance, 0)) + "GB")
                    .put("cha", money(Math.max(due - balance, 0))).put("order_money", money(due))
                    .put("express_money", "0.00").put("userbalance", money(balance)).put("yuan", money(due));
        });
        b.on("Order/balancesubmit", p -> {
            JSONObject row = unpaid(s, p);
            User user = s.user(p.get("vid"));
            if (row == null || user.balance < due(row)) {
                return fail(row == null ? "订单不存在或已支付" : "余额不足");
            }
            return paid(s, row, user, due(row), "0");
        });
        b.on("Order/balanalipaysubmit", p -> {
            JSONObject row = unpaid(s, p);
            User user = s.user(p.get("vid"));
            return row == null ? fail("订单不存在或已支付")
                    : paid(s, row, user, Math.min(user.balance, due(row)), p.get("paytype"));
        });
        b.on("Order/alipaysubmit", p -> {
            JSONObject row = unpaid(s, p);
            return row == null ? fail("订单不存在或已支付") : paid(s, row, s.user(p.get("vid")), 0, p.get("paytype"));
        });
        // The pay service refused the bill number (already used): the order gets a new one.
        b.on("Order/loadorderid", p -> {
            JSONObject row = unpaid(s, p);
            if (row == null) {
                return fail("订单不存在或已支付");
            }
            row.put("orderid", "DD" + time("yyyyMMddHHmmss") + s.nextId());
            return ok("").put("orderid", row.getString("orderid"));
        });

        b.on("Order/cancelorder", p -> step(s, p, "1", "8", "订单已取消"));
        b.on("Order/confirmreceipt", p -> {
            JSONObject row = order(s, p);
            if (row != null && row.getString("status").equals("3")) {
                log(row, "已签收，感谢使用");
                row.put("rtime", String.valueOf(System.currentTimeMillis()));
            }
            return step(s, p, "3", "4", "已确认收货");
        });
        b.on("Order/applyrefund", p -> step(s, p, "4", "5", "退款/退货申请已提交，等待商家审核"));
        b.on("Order/cancelrefund", p -> step(s, p, "5", "4", "退款/退货申请已取消"));
        b.on("Order/getrefusedata", p -> {
            JSONObject row = order(s, p);
            return row == null || !row.getString("status").equals("7") ? fail("该订单没有被驳回的申请")
                    : ok(row.getString("refusereason"));
        });
        b.on("Order/getshopdata", p -> {
            JSONObject row = order(s, p);
            if (row == null || !row.getString("status").equals("6")) {
                return new JSONObject().put("result", "该订单不能退货");
            }
            JSONObject shop = merchantOf(b, row.getString("business_id"));
            return new JSONObject().put("result", "请将商品寄回：" + row.getString("shopname")
                    + (shop == null ? "" : "，" + shop.getString("b_address") + "，电话 " + shop.getString("b_mobile"))
                    + "，并填写快递单号");
        });
        b.on("Order/returnsuccessaddinfo", p -> {
            JSONObject row = order(s, p);
            if (row == null || !row.getString("status").equals("6") || p.get("refundtracking").trim().isEmpty()) {
                return fail("请填写正确的快递单号");
            }
            row.put("refundtracking", p.get("refundtracking").trim());
            setStatus(row, "9");
            return ok("运单号已提交");
        });
    }

    /** The merchant's step on the user's orders that have waited for it long enough. */
    private static void merchant(State s, String vid) throws Exception {
        for (JSONObject row : s.table("orders")) {
            if (!row.getString("vid").equals(vid)
                    || System.currentTimeMillis() - Long.parseLong(row.optString("since", "0")) < MERCHANT_DELAY) {
                continue;
            }
            String status = row.getString("status");
            if (status.equals("2")) {
                log(row, "商家已发货，快递单号 " + row.getString("orderid").substring(2));
                log(row, "快件已揽收，正在发往" + (row.getString("address").isEmpty() ? "收件地" : row.getString("address")));
                setStatus(row, "3");
            } else if (status.equals("5")) {
                long days = (System.currentTimeMillis() - Long.parseLong(row.optString("rtime", "0"))) / 86400000L;
                if (days < REFUND_DAYS) {
                    setStatus(row, "6");
                } else {
                    row.put("refusereason", "已超过收货后" + REFUND_DAYS + "天的退款/退货期限");
                    setStatus(row, "7");
                }
            } else if (status.equals("9")) {
                s.user(vid).balance += Double.parseDouble(row.getString("paid"));
                setStatus(row, "10");
            }
        }
    }

    /** The user's order with the request's orderid (the order number), or null. */
    private static JSONObject order(State s, Map<String, String> p) throws Exception {
        return first(s.table("orders"), "vid", p.get("vid"), "orderid", p.get("orderid"));
    }

    private static JSONObject unpaid(State s, Map<String, String> p) throws Exception {
        JSONObject row = order(s, p);
        return row != null && row.getString("status").equals("1") ? row : null;
    }

    /** A buyer's action: the order moves from one status to the next. */
    private static JSONObject step(State s, Map<String, String> p, String from, String to, String text)
            throws Exception {
        JSONObject row = order(s, p);
        if (row == null || !row.getString("status").equals(from)) {
            return fail("订单状态已改变，请刷新");
        }
        setStatus(row, to);
        return ok(text);
    }

    /** Records a payment: the balance part is taken, the order waits for shipping, the ledger gets a spending row. */
    private static JSONObject paid(State s, JSONObject row, User user, double fromBalance, String paytype)
            throws Exception {
        user.balance -= fromBalance;
        row.put("paid", money(due(row))).put("paytype", paytype);
        setStatus(row, "2");
        s.table("ledger").add(new JSONObject().put("id", s.nextId()).put("vid", user.vid).put("kind", "out")
                .put("name", row.getString("goodname")).put("pic", row.getString("pic"))
                .put("type", row.getString("kind")).put("aid", row.getString("goodid"))
                .put("money", "-" + money(due(row))).put("iscps", row.getString("iscps"))
                .put("orderid", row.getString("orderid")).put("riqi", time("MM-dd")).put("week", time("EEEE"))
                .put("ctime", time("yyyy-MM-dd HH:mm")));
        return ok("支付成功");
    }

    private static JSONObject merchantOf(Backend b, String businessId) throws Exception {
        return first(b.catalogue.getJSONArray("merchants"), "id", businessId);
    }

    /** Adds a logistics entry (newest first). */
    private static void log(JSONObject row, String info) throws Exception {
        JSONArray old = row.getJSONArray("logistics");
        JSONArray logistics = new JSONArray().put(new JSONObject().put("time", time("yyyy-MM-dd HH:mm:ss"))
                .put("processInfo", info));
        for (int i = 0; i < old.length(); i++) {
            logistics.put(old.get(i));
        }
        row.put("logistics", logistics);
    }

    private static double due(JSONObject row) throws Exception {
        return Double.parseDouble(row.getString("money")) + Double.parseDouble(row.getString("freight"));
    }

    private static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    private static String time(String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
    }
}
