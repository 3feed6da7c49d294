// Stand-in backend: the paths of grab luck: luck items, grabbing, my luck, winners, prize records.
// The items are the catalogue's "luck" {id, goodname, pic, pop_pic, price (G币 a share), costprice, num (shares in
// the draw), type ("1" a traffic prize of `flow` MB, "2" goods), details (HTML)}.
// Tables (see stubs/backend/TABLES.md): "luckentries" (own: {id, vid, luckid, code, addressid, ctime}: one share a user
// grabbed), "luckdraws" (own: {id, luckid, vid (winner), code, ktime}), "prizes" (won prizes), "ledger" (a paid grab
// is a spending row), "addresses" (read: the default address).
// The draw, the server's own rule: each user may grab one share of an item, paying its price from the balance, and
// gets a luck code (10000001 for the first share, then one up). When the item's last share (its num) is grabbed, one
// code is drawn at random among the item's codes; its holder wins the item (a "prizes" row) and the item is finished.
package com.calvolia.stubs.backend;

import static com.calvolia.stubs.backend.Backend.fail;
import static com.calvolia.stubs.backend.Backend.first;
import static com.calvolia.stubs.backend.Backend.ok;

import com.calvolia.stubs.backend.State.User;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

final class Luck {
    private static final int PAGE = 10;
    private static final String LOGO = "http://img.example/logo/default.png";
    private static final Random RANDOM = new Random();

    private Luck() {
    }

    static void register(final Backend b) {
        final State s = b.state;

        // Whether the user may grab: 1002 with the user's code when grabbed already, no side effects.
        b.on("Mall/getluckuser", p -> {
            JSONObject item = item(b, p.get("id"));
            if (item == null) {
                return error("该商品不存在");
            }
            JSONObject mine = entry(s, p.get("id"), p.get("vid"));
            if (mine != null) {
                return fail("您已抢过该商品").put("code", mine.getString("code"))
                        .put("goodname", item.getString("goodname"));
            }
            return draw(s, p.get("id")) != null ? error("本期已揭晓，请关注下期") : ok("可以抢购");
        });
        b.on("Mall/getluckdata", p -> {
            JSONObject item = item(b, p.get("id"));
            return item == null ? fail("该商品不存在") : ok("").put("data", new JSONObject()
                    .put("goodname", item.getString("goodname")).put("pop_pic", item.getString("pop_pic"))
                    .put("price", item.getString("price")).put("costprice", item.getString("costprice"))
                    .put("num", item.getString("num")));
        });
        b.on("Mall/getluckdetails", p -> {
            JSONObject item = item(b, p.get("id"));
            return Backend.html(item == null ? "<p>该商品不存在</p>" : item.getString("details"));
        });
        b.on("Mall/getlucksureorder", p -> {
            JSONObject item = item(b, p.get("id"));
            if (item == null) {
                return fail("该商品不存在");
            }
            JSONObject answer = ok("").put("good", new JSONObject().put("goodname", item.getString("goodname"))
                    .put("pic", item.getString("pic")).put("price", item.getString("price"))
                    .put("costprice", item.getString("costprice")));
            return answer.put("address", Addresses.defaultAddress(s, p.get("vid")));
        });
        // With an id (the item's pop-up): the item's name and price too.
        b.on("Mall/getluckpay", p -> {
            User user = s.user(p.get("vid"));
            if (user == null) {
                return fail("用户不存在");
            }
            JSONObject item = item(b, p.get("id"));
            JSONObject answer = ok("").put("balance", money(user.balance));
            return item == null ? answer : answer.put("good", new JSONObject()
                    .put("goodname", item.getString("goodname")).put("price", item.getString("price")));
        });
        b.on("Mall/addluckdata", p -> {
            User user = s.user(p.get("vid"));
            JSONObject item = item(b, p.get("id"));
            if (user == null || item == null) {
                return fail("该商品不存在");
            }
            if (entry(s, p.get("id"), user.vid) != null) {
                return fail("您已抢过该商品");
            }
            List<JSONObject> entries = entries(s, p.get("id"));
            if (entries.size() >= item.getInt("num")) {
                return fail("本期已揭晓，请关注下期");
            }
            double price = item.getDouble("price");
            if (user.balance < price) {
                return fail("余额不足");
            }
            user.balance -= price;
            String id = s.nextId();
            JSONObject mine = new JSONObject().put("id", id).put("vid", user.vid).put("luckid", p.get("id"))
                    .put("code", String.valueOf(10000001 + entries.size())).put("addressid", p.get("addressid"))
                    .put("ctime", time("yyyy-MM-dd HH:mm"));
            s.table("luckentries").add(mine);
            s.table("ledger").add(new JSONObject().put("id", s.nextId()).put("vid", user.vid).put("kind", "out")
                    .put("name", item.getString("goodname")).put("pic", item.getString("pic")).put("type", "3")
                    .put("aid", item.getString("id")).put("money", "-" + money(price)).put("iscps", "0")
                    .put("orderid", "QS" + time("yyyyMMddHHmmss") + id).put("riqi", time("MM-dd"))
                    .put("week", time("EEEE")).put("ctime", time("yyyy-MM-dd HH:mm")));
            entries.add(mine);
            if (entries.size() == item.getInt("num")) {
                JSONObject won = entries.get(RANDOM.nextInt(entries.size()));
                s.table("luckdraws").add(new JSONObject().put("id", s.nextId()).put("luckid", p.get("id"))
                        .put("vid", won.getString("vid")).put("code", won.getString("code"))
                        .put("ktime", time("yyyy-MM-dd HH:mm")));
                s.table("prizes").add(new JSONObject().put("id", s.nextId()).put("vid", won.getString("vid"))
                        .put("luckname", item.getString("goodname")).put("pic", item.getString("pic"))
                        .put("ctime", time("yyyy-MM-dd HH:mm")).put("type", item.getString("type"))
                        .put("status", "1").put("flow", item.optInt("flow")));
            }
            return ok("抢购成功").put("code", mine.getString("code")).put("goodname", item.getString("goodname"));
        });
        b.on("Mall/getluckwinning", p -> {
            JSONObject item = item(b, p.get("id"));
            JSONObject draw = draw(s, p.get("id"));
            if (item == null || draw == null) {
                return fail("本期尚未揭晓");
            }
            User winner = s.user(draw.getString("vid"));
            return ok("").put("randomcode", draw.getString("code")).put("username", shown(winner))
                    .put("logo", winner.picurl == null ? LOGO : winner.picurl)
                    .put("goodsdata", new JSONObject().put("goodname", item.getString("goodname"))
                            .put("pic", item.getString("pic")).put("price", item.getString("price"))
                            .put("costprice", item.getString("costprice"))
                            .put("count", String.valueOf(entries(s, p.get("id")).size())));
        });

        // The user's grabs, newest first; userluckstatus "0" all, "1" running, "2" drawn.
        b.on("Person/getluckuserlistdata", p -> {
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject mine : s.table("luckentries")) {
                if (!mine.getString("vid").equals(p.get("vid"))) {
                    continue;
                }
                JSONObject item = item(b, mine.getString("luckid"));
                JSONObject draw = draw(s, mine.getString("luckid"));
                int count = entries(s, mine.getString("luckid")).size();
                String status = draw == null ? "1" : "2";
                if (!p.get("userluckstatus").equals("0") && !p.get("userluckstatus").equals(status)) {
                    continue;
                }
                JSONObject row = new JSONObject().put("id", item.getString("id"))
                        .put("goodname", item.getString("goodname")).put("price", item.getString("price"))
                        .put("count", String.valueOf(count)).put("pic", item.getString("pic"))
                        .put("usercode", mine.getString("code")).put("status", status)
                        .put("pageclass", draw == null ? "2" : "3")
                        .put("ktime", draw == null ? "还差" + (item.getInt("num") - count) + "人开奖"
                                : draw.getString("ktime"));
                if (draw != null) {
                    row.put("username", shown(s.user(draw.getString("vid")))).put("code", draw.getString("code"));
                }
                rows.add(0, row);
            }
            return page(rows, p.get("to"));
        });
        // Prize records: the user's won prizes, newest first.
        b.on("Person/getluckdata", p -> {
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject prize : s.table("prizes")) {
                if (prize.getString("vid").equals(p.get("vid"))) {
                    rows.add(0, prize);
                }
            }
            return page(rows, p.get("to"));
        });
        // Stores a traffic prize: its MB go to the user's traffic.
        b.on("person/addflowdata", p -> {
            User user = s.user(p.get("vid"));
            JSONObject prize = null;
            for (JSONObject row : s.table("prizes")) {
                if (row.getString("id").equals(p.get("id")) && row.getString("vid").equals(p.get("vid"))
                        && row.getString("type").equals("1")) {
                    prize = row;
                }
            }
            if (user == null || prize == null) {
                return fail("奖品不存在");
            }
            if (!prize.getString("status").equals("1")) {
                return fail("该奖品已存入");
            }
            prize.put("status", "2");
            user.flow += prize.getInt("flow");
            return ok("存入成功");
        });
    }

    private static JSONObject item(Backend b, String id) throws Exception {
        return first(b.catalogue.getJSONArray("luck"), "id", id);
    }

    /** The shares grabbed of an item, in order. */
    private static List<JSONObject> entries(State s, String luckid) throws Exception {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject row : s.table("luckentries")) {
            if (row.getString("luckid").equals(luckid)) {
                rows.add(row);
            }
        }
        return rows;
    }

    private static JSONObject entry(State s, String luckid, String vid) throws Exception {
        return first(entries(s, luckid), "vid", vid);
    }

    /** The item's draw, or null while it runs. */
    private static JSONObject draw(State s, String luckid) throws Exception {
        return first(s.table("luckdraws"), "luckid", luckid);
    }

    /** A page of 10 rows from offset `to`; `to` of the answer = the next page's offset. */
    private static JSONObject page(List<JSONObject> rows, String to) throws Exception {
        int from = Integer.parseInt(to);
        JSONArray data = new JSONArray();
        for (int i = from; i < Math.min(from + PAGE, rows.size()); i++) {
            data.put(rows.get(i));
        }
        if (data.length() == 0) {
            return new JSONObject().put("isnull", "2");
        }
        return new JSONObject().put("isnull", "1").put("to", String.valueOf(from + data.length())).put("data", data);
    }

    /** A user as the winners' lists show them: the name, else the phone with its middle hidden, else the id. */
    private static String shown(User user) {
        if (user.name != null && !user.name.isEmpty()) {
            return user.name;
        }
        return user.phone == null ? "用户" + user.vid
                : user.phone.substring(0, 3) + "****" + user.phone.substring(user.phone.length() - 4);
    }

    private static JSONObject error(String text) throws Exception {
        return new JSONObject().put("result", "1003").put("error", text);
    }

    private static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    private static String time(String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
    }
}
