// Stand-in backend: the paths of addresses and bank cards (tables "addresses" and "bankcards", see stubs/backend/TABLES.md),
// and the sending of an entity prize (table "prizes") to an address.
// Bank-card review, the server's own rule: a new card is pending ("1"); the user's next Person/getbanklist after one
// that showed it pending reviews it: a number that passes the Luhn check awaits the small-amount check ("3", the bank
// "sends" a random amount 0.01-0.99 and the user has 3 tries), any other is refused ("2", with a reject text).
package com.calvolia.stubs.backend;

import static com.calvolia.stubs.backend.Backend.fail;
import static com.calvolia.stubs.backend.Backend.first;
import static com.calvolia.stubs.backend.Backend.ok;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class Addresses {
    /** Card number prefix -> bank name, BankAdapter's bankclass "1".."11". */
    private static final String[][] BANKS = {
        {"622202", "中国工商银行", "1"}, {"622630", "华夏银行", "2"}, {"621700", "中国建设银行", "3"},
        {"621799", "中国邮政储蓄银行", "4"}, {"622690", "中信银行", "5"}, {"622260", "交通银行", "6"},
        {"622588", "招商银行", "7"}, {"622848", "中国农业银行", "8"}, {"621661", "中国银行", "9"},
        {"622298", "平安银行", "10"}, {"622622", "中国民生银行", "11"}};
    private static final Random RANDOM = new Random();

    private Addresses() {
    }

    /** The user's default address as the confirm screens read it ({id,name,tel,address}), or null. */
    static JSONObject defaultAddress(State s, String vid) throws Exception {
        for (JSONObject row : s.table("addresses")) {
            if (row.getString("vid").equals(vid) && row.getString("isdefault").equals("2")) {
                return new JSONObject().put("id", row.getString("id")).put("name", row.getString("name"))
                        .put("tel", row.getString("tel")).put("address", row.getString("address"));
            }
        }
        return null;
    }

    static void register(final Backend b) {
        final State s = b.state;
        b.on("Person/getaddresslist", p -> {
            JSONArray data = new JSONArray();
            for (JSONObject row : s.table("addresses")) {
                if (row.getString("vid").equals(p.get("vid"))) {
                    data.put(new JSONObject().put("id", row.getString("id")).put("name", row.getString("name"))
                            .put("tel", row.getString("tel")).put("address", row.getString("address"))
                            .put("isdefault", row.getString("isdefault")));
                }
            }
            return ok("").put("data", data);
        });
        b.on("Person/getaddressdetails", p -> {
            JSONObject row = find(s, "addresses", p.get("vid"), p.get("id"));
            if (row == null) {
                return fail("地址不存在");
            }
            return ok("").put("name", row.getString("name")).put("tel", row.getString("tel"))
                    .put("province", row.getString("province")).put("city", row.getString("city"))
                    .put("district", row.getString("district")).put("address", row.getString("detail"))
                    .put("isdefault", row.getString("isdefault"));
        });
        b.on("Person/addaddressinfo", p -> save(s, p, new JSONObject().put("id", s.nextId()).put("vid", p.get("vid"))));
        b.on("Person/editaddressinfo", p -> save(s, p, find(s, "addresses", p.get("vid"), p.get("id"))));
        b.on("Person/setdefaultaddress", p -> {
            JSONObject row = find(s, "addresses", p.get("vid"), p.get("id"));
            if (row == null) {
                return fail("地址不存在");
            }
            makeDefault(s, row);
            return ok("设置成功");
        });
        b.on("Person/deladdressdata", p -> {
            JSONObject row = find(s, "addresses", p.get("vid"), p.get("id"));
            if (row == null) {
                return fail("地址不存在");
            }
            s.table("addresses").remove(row);
            keepDefault(s, p.get("vid"));
            return ok("删除成功");
        });
        b.on("person/addentitydata", p -> {
            JSONObject prize = find(s, "prizes", p.get("vid"), p.get("id"));
            if (prize == null || !prize.getString("type").equals("2")) {
                return fail("奖品不存在");
            }
            if (!prize.getString("status").equals("1")) {
                return fail("该奖品已使用");
            }
            if (find(s, "addresses", p.get("vid"), p.get("addressid")) == null) {
                return fail("地址不存在");
            }
            prize.put("status", "2").put("addressid", p.get("addressid"));
            return ok("使用成功");
        });

        b.on("Person/getbanklist", p -> {
            JSONArray data = new JSONArray();
            for (JSONObject card : s.table("bankcards")) {
                if (!card.getString("vid").equals(p.get("vid"))) {
                    continue;
                }
                if (card.getString("status").equals("1") && card.has("listed")) {
                    review(card);
                }
                if (card.getString("status").equals("1")) {
                    card.put("listed", "1");
                }
                String num = card.getString("banknum");
                data.put(new JSONObject().put("id", card.getString("id")).put("bankname", card.getString("bankname"))
                        .put("bankclass", card.getString("bankclass"))
                        .put("banknum", "**** **** **** " + num.substring(num.length() - 4))
                        .put("status", card.getString("status")).put("banktype", card.getString("banktype"))
                        .put("reject", card.getString("reject")));
            }
            return ok("").put("isnull", data.length() == 0 ? "2" : "1").put("data", data);
        });
        b.on("person/addbankinfo", p -> {
            for (JSONObject card : s.table("bankcards")) {
                if (card.getString("vid").equals(p.get("vid")) && card.getString("banknum").equals(p.get("banknum"))) {
                    return error("1003", "该银行卡已绑定");
                }
            }
            JSONObject card = new JSONObject().put("id", s.nextId()).put("vid", p.get("vid"));
            JSONObject refused = fill(card, p);
            if (refused != null) {
                return refused;
            }
            s.table("bankcards").add(card);
            return ok("添加成功");
        });
        b.on("Person/getbankdetails", p -> {
            JSONObject card = find(s, "bankcards", p.get("vid"), p.get("id"));
            return card == null ? error("1002", "银行卡不存在") : ok("").put("banknum", card.getString("banknum"));
        });
        b.on("Person/editbankinfo", p -> {
            JSONObject card = find(s, "bankcards", p.get("vid"), p.get("id"));
            if (card == null || !card.getString("status").equals("2")) {
                return error("1002", "没有需要修改的银行卡");
            }
            JSONObject refused = fill(card, p);
            return refused == null ? ok("修改成功") : refused;
        });
        b.on("Person/getmoneynum", p -> {
            JSONObject card = find(s, "bankcards", p.get("vid"), p.get("id"));
            return card == null ? error("1002", "银行卡不存在") : ok("").put("num", card.getString("num"));
        });
        b.on("Person/veriftymoney", p -> {
            JSONObject card = find(s, "bankcards", p.get("vid"), p.get("id"));
            if (card == null || !card.getString("status").equals("3")) {
                return error("1002", "该银行卡无需验证");
            }
            if (!p.get("money").matches("\\d+(\\.\\d{1,2})?")) {
                return error("1002", "请输入收到的金额");
            }
            if (new BigDecimal(p.get("money")).compareTo(new BigDecimal(card.getString("money"))) == 0) {
                card.put("status", "4");
                return ok("验证成功");
            }
            int num = Integer.parseInt(card.getString("num")) - 1;
            card.put("num", String.valueOf(num));
            if (num == 0) {
                card.put("status", "2").put("reject", "随机金额验证失败，请重新提交");
                return error("1003", "验证超过次数");
            }
            return error("1002", "金额不正确，您还有" + num + "次机会");
        });
        b.on("Person/delbankdata", p -> {
            JSONObject card = find(s, "bankcards", p.get("vid"), p.get("id"));
            if (card == null) {
                return error("1002", "银行卡不存在");
            }
            s.table("bankcards").remove(card);
            return ok("删除成功");
        });
    }

    /** The user's row of a table by id, or null. */
    private static JSONObject find(State s, String table, String vid, String id) throws Exception {
        return first(s.table(table), "id", id, "vid", vid);
    }

    /** Adds (row not yet in the table) or edits an address from the form. */
    private static JSONObject save(State s, Map<String, String> p, JSONObject row) throws Exception {
        if (row == null) {
            return fail("地址不存在");
        }
        if (p.get("name").isEmpty() || p.get("tel").isEmpty()) {
            return fail("请填写收货人姓名和手机号码");
        }
        if (!p.get("tel").matches("1\\d{10}")) {
            return fail("请输入正确的手机号码");
        }
        if (p.get("province").isEmpty() || p.get("address").isEmpty()) {
            return fail("请填写所在地区和详细地址");
        }
        row.put("name", p.get("name")).put("tel", p.get("tel")).put("province", p.get("province"))
                .put("city", p.get("city")).put("district", p.get("district")).put("detail", p.get("address"))
                .put("address", p.get("province") + " " + p.get("city") + " " + p.get("district") + " " + p.get("address"))
                .put("isdefault", "1");
        List<JSONObject> rows = s.table("addresses");
        if (!rows.contains(row)) {
            rows.add(row);
        }
        if (p.get("isdefault").equals("2")) {
            makeDefault(s, row);
        }
        keepDefault(s, p.get("vid"));
        return ok("保存成功");
    }

    private static void makeDefault(State s, JSONObject row) throws Exception {
        for (JSONObject other : s.table("addresses")) {
            if (other.getString("vid").equals(row.getString("vid"))) {
                other.put("isdefault", other == row ? "2" : "1");
            }
        }
    }

    /** A user with addresses always has a default one: the oldest, when none is. */
    private static void keepDefault(State s, String vid) throws Exception {
        JSONObject first = null;
        for (JSONObject row : s.table("addresses")) {
            if (row.getString("vid").equals(vid)) {
                if (row.getString("isdefault").equals("2")) {
                    return;
                }
                first = first == null ? row : first;
            }
        }
        if (first != null) {
            first.put("isdefault", "2");
        }
    }

    /** Sets a card's number and holder from the form, pending review; a refusal reply, or null. */
    private static JSONObject fill(JSONObject card, Map<String, String> p) throws Exception {
        String num = p.get("banknum");
        if (p.get("truename").isEmpty()) {
            return error("1002", "请填写持卡人姓名");
        }
        if (!num.matches("\\d{16,19}")) {
            return error("1002", "请输入正确的银行卡号");
        }
        for (String[] bank : BANKS) {
            if (num.startsWith(bank[0])) {
                card.put("banknum", num).put("truename", p.get("truename")).put("bankname", bank[1])
                        .put("bankclass", bank[2]).put("banktype", "储蓄卡").put("status", "1").put("reject", "")
                        .put("num", "3").remove("listed");
                return null;
            }
        }
        return error("1002", "暂不支持该银行的银行卡");
    }

    /** The bank's review of a pending card. */
    private static void review(JSONObject card) throws Exception {
        String num = card.getString("banknum");
        int sum = 0;
        for (int i = 0; i < num.length(); i++) {
            int d = num.charAt(num.length() - 1 - i) - '0';
            sum += i % 2 == 0 ? d : d * 2 % 10 + d * 2 / 10;
        }
        if (sum % 10 == 0) {
            card.put("status", "3").put("money", String.format("0.%02d", 1 + RANDOM.nextInt(99)));
        } else {
            card.put("status", "2").put("reject", "卡号校验未通过，请核对后重新提交");
        }
    }

    private static JSONObject error(String result, String text) throws Exception {
        return new JSONObject().put("result", result).put("error", text);
    }
}
