// Stand-in backend: the paths of the wallet: balance, withdrawals, income and spending.
// Tables: "withdrawals" (own), "ledger" (find writes income rows, orders spending rows) and "bankcards" (addr's);
// their fields are in stubs/backend/TABLES.md.
package com.calvolia.stubs.backend;

import static com.calvolia.stubs.backend.Backend.fail;
import static com.calvolia.stubs.backend.Backend.ok;

import com.calvolia.stubs.backend.State.User;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

final class Wallet {
    private static final int PAGE = 10;

    private Wallet() {
    }

    static void register(final Backend b) {
        final State s = b.state;
        b.on("Wallet/getwalletdata", p -> {
            User user = s.user(p.get("vid"));
            if (user == null) {
                return fail("用户不存在");
            }
            double profit = 0;
            double cps = 0;
            for (JSONObject row : s.table("ledger")) {
                if (user.vid.equals(row.optString("vid")) && "income".equals(row.optString("type"))) {
                    profit += row.optDouble("amount", 0);
                    if ("2".equals(row.optString("iscps")) || "3".equals(row.optString("iscps"))) {
                        cps += row.optDouble("amount", 0);
                    }
                }
            }
            return ok("").put("balance", money(user.balance)).put("profit", money(profit))
                    .put("cpsdata", money(cps)).put("flow", String.valueOf(user.flow));
        });
        b.on("Wallet/getwithdrawalsdata", p -> {
            User user = s.user(p.get("vid"));
            if (user == null) {
                return refuse("用户不存在");
            }
            JSONObject card = card(s, user.vid, null);
            if (card == null) {
                return refuse("请先绑定银行卡并通过验证");
            }
            return card(card, ok("")).put("balance", money(user.balance));
        });
        b.on("Wallet/getbanklist", p -> {
            final JSONArray cards = new JSONArray();
            for (JSONObject card : s.table("bankcards")) {
                if (card.optString("vid").equals(p.get("vid")) && "4".equals(card.optString("status"))) {
                    JSONObject row = new JSONObject().put("id", card.getString("id")).put("bankinfo",
                            card.getString("bankname") + "(" + last4(card) + ")");
                    if (card.getString("id").equals(p.get("id"))) {
                        row.put("class", card.getString("bankclass"));
                    }
                    cards.put(row);
                }
            }
            return cards;
        });
        b.on("Wallet/getbankdetails", p -> {
            JSONObject card = card(s, p.get("vid"), p.get("id"));
            return card == null ? fail("银行卡不存在") : card(card, ok(""));
        });
        b.on("Wallet/withdrewrecordadd", p -> {
            User user = s.user(p.get("vid"));
            JSONObject card = user == null ? null : card(s, user.vid, p.get("bankid"));
            if (card == null) {
                return refuse("请选择已验证的银行卡");
            }
            BigDecimal amount;
            try {
                amount = new BigDecimal(p.get("withdraw")).setScale(2, RoundingMode.HALF_UP);
            } catch (NumberFormatException | NullPointerException e) {
                amount = BigDecimal.ZERO;
            }
            String type = p.get("withdrawalstype");
            int hours = "1".equals(type) ? 24 : "2".equals(type) ? 72 : "3".equals(type) ? 2 : 0;
            if (amount.signum() <= 0 || hours == 0) {
                return refuse("请输入提现金额并选择到账时间");
            }
            // 24 hours: 5%, at least 2; 3 days: 1%, at least 1; 2 hours: 10%, at least 2; bank class "2": no fee.
            BigDecimal fee = amount.multiply(new BigDecimal(hours == 24 ? "0.05" : hours == 72 ? "0.01" : "0.10"))
                    .max(new BigDecimal(hours == 72 ? "1" : "2")).setScale(2, RoundingMode.HALF_UP);
            if ("2".equals(card.getString("bankclass"))) {
                fee = BigDecimal.ZERO.setScale(2);
            }
            BigDecimal total = amount.add(fee);
            if (total.compareTo(BigDecimal.valueOf(user.balance)) > 0) {
                return refuse("余额不足：提现金额加手续费共" + total + "G币，超过可用余额");
            }
            user.balance = BigDecimal.valueOf(user.balance).subtract(total).doubleValue();
            long now = System.currentTimeMillis();
            String id = s.nextId();
            s.table("withdrawals").add(new JSONObject().put("id", id).put("vid", user.vid)
                    .put("orderid", new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date(now)) + id)
                    .put("bankid", card.getString("id")).put("weihao", last4(card))
                    .put("banktype", card.getString("bankname") + card.optString("banktype"))
                    .put("bankclass", card.getString("bankclass")).put("money", amount.toString())
                    .put("counterfee", fee.toString()).put("withdrawalstype", type).put("ctime", time(now))
                    .put("due", now + hours * 3600000L).put("dtime", time(now + hours * 3600000L)).put("status", "1"));
            return ok("提现申请提交成功");
        });
        b.on("Wallet/withdrewrecordlist", p -> {
            String status = p.get("recordstatus");
            List<JSONObject> rows = new ArrayList<JSONObject>();
            settle(s);
            for (JSONObject row : s.table("withdrawals")) {
                boolean done = "2".equals(row.getString("status"));
                if (row.getString("vid").equals(p.get("vid"))
                        && ("0".equals(status) || "1".equals(status) && !done || "2".equals(status) && done)) {
                    rows.add(row);
                }
            }
            return page(rows, p.get("to"));
        });
        b.on("Wallet/withdrewrecorddel", p -> {
            settle(s);
            for (Iterator<JSONObject> it = s.table("withdrawals").iterator(); it.hasNext(); ) {
                JSONObject row = it.next();
                if (row.getString("id").equals(p.get("id")) && row.getString("vid").equals(p.get("vid"))
                        && "1".equals(row.getString("status"))) {
                    it.remove();
                    User user = s.user(row.getString("vid"));
                    user.balance = new BigDecimal(row.getString("money")).add(new BigDecimal(row.getString("counterfee")))
                            .add(BigDecimal.valueOf(user.balance)).doubleValue();
                    return ok("取消提现成功");
                }
            }
            return fail("该提现已无法取消");
        });
        b.on("Wallet/paymentslist", p -> page(rows(s, p.get("vid"), "type", "income"), p.get("to")));
        b.on("Wallet/exchanglists", p -> page(rows(s, p.get("vid"), "kind", "out"), p.get("to")));
    }

    /** The bank pays a withdrawal when its expected arrival time (due, millis) has come. */
    private static void settle(State s) throws Exception {
        for (JSONObject row : s.table("withdrawals")) {
            if (row.getLong("due") <= System.currentTimeMillis()) {
                row.put("status", "2");
            }
        }
    }

    /** A failure as the withdrawal screen reads it (`error`). */
    private static JSONObject refuse(String text) throws Exception {
        return fail(text).put("error", text);
    }

    /** The user's verified card with that id, or (id null) the first one; null when there is none. */
    private static JSONObject card(State s, String vid, String id) {
        for (JSONObject card : s.table("bankcards")) {
            if (card.optString("vid").equals(vid) && "4".equals(card.optString("status"))
                    && (id == null || id.equals(card.optString("id")))) {
                return card;
            }
        }
        return null;
    }

    private static JSONObject card(JSONObject card, JSONObject reply) throws Exception {
        return reply.put("bankid", card.getString("id")).put("bankname", card.getString("bankname"))
                .put("bankclass", card.getString("bankclass")).put("banknum", "**** **** **** " + last4(card));
    }

    private static String last4(JSONObject card) throws Exception {
        String num = card.getString("banknum");
        return num.substring(Math.max(0, num.length() - 4));
    }

    private static List<JSONObject> rows(State s, String vid, String key, String value) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject row : s.table("ledger")) {
            if (row.optString("vid").equals(vid) && value.equals(row.optString(key))) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** Rows newest first (highest id), PAGE of them below the id `to` ("0" = from the newest). */
    private static JSONObject page(List<JSONObject> rows, String to) throws Exception {
        rows.sort((x, y) -> Long.compare(y.optLong("id"), x.optLong("id")));
        long below = to == null || "0".equals(to) ? Long.MAX_VALUE : Long.parseLong(to);
        JSONArray data = new JSONArray();
        String last = to;
        for (JSONObject row : rows) {
            if (row.optLong("id") < below && data.length() < PAGE) {
                data.put(row);
                last = row.getString("id");
            }
        }
        return ok("").put("isnull", data.length() == 0 ? "2" : "1").put("to", last).put("data", data);
    }

    private static String money(double value) {
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).toString();
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
    }
}
