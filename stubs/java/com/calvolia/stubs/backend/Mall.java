// Stand-in backend: the paths of the mall: exchange goods (list, details, specs, questions, collecting) and buying
// them (attributes, the confirm page with its couriers, the order). The goods, their couriers and the remote regions
// are the catalogue's "goods" {list, express, remote}. A goods is on sale ("lx" "1") between its start and end and
// counts down to its end; before its start it counts down to the start; after its end it leaves the list. Its stock
// and sold count follow the orders made for it (cancelled and refunded ones aside). Freight = the courier's money,
// plus its "remote" money when the address names a remote region.
// Tables (see stubs/backend/TABLES.md): "goodquestions" and "luckchances" (own), "collections" (kind "good" rows), "orders"
// (kind "1" rows), "ledger" (a spending row for bought chances), "addresses" (read).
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

final class Mall {
    /** Goods and questions a page. */
    private static final int PAGE = 3;
    /** The price of one chance on the grab page, in G币. */
    private static final double CHANCE = 1.0;

    private Mall() {
    }

    static void register(final Backend b) {
        final State s = b.state;
        b.on("Mall/goodlist", p -> {
            JSONArray list = b.catalogue.getJSONObject("goods").getJSONArray("list");
            List<JSONObject> open = new ArrayList<JSONObject>();
            for (int i = 0; i < list.length(); i++) {
                if (System.currentTimeMillis() < time(list.getJSONObject(i), "end")) {
                    open.add(list.getJSONObject(i));
                }
            }
            int from = Integer.parseInt(p.get("to"));
            if (from >= open.size()) {
                return new JSONObject().put("isnull", "2").put("to", p.get("to"));
            }
            JSONArray data = new JSONArray();
            for (JSONObject g : open.subList(from, Math.min(from + PAGE, open.size()))) {
                long left = ((onSale(g) ? time(g, "end") : time(g, "start")) - System.currentTimeMillis()) / 1000;
                data.put(new JSONObject().put("id", g.getString("id")).put("img", g.getString("img"))
                        .put("lx", onSale(g) ? "1" : "2").put("day", String.valueOf(left / 86400))
                        .put("hour", String.valueOf(left / 3600 % 24)).put("minute", String.valueOf(left / 60 % 60))
                        .put("second", String.valueOf(left % 60)).put("price", g.getString("price"))
                        .put("costprice", g.getString("costprice")));
            }
            return new JSONObject().put("isnull", "1").put("to", String.valueOf(from + data.length())).put("data", data);
        });
        b.on("Good/getgooddata", p -> {
            JSONObject g = good(b, p.get("id"));
            if (g == null) {
                return fail("商品不存在");
            }
            double price = g.getDouble("price");
            JSONObject data = new JSONObject().put("lx", onSale(g) ? "1" : "2").put("shopname", g.getString("name"))
                    .put("price", g.getString("price")).put("costprice", g.getString("costprice"))
                    .put("show_pic", g.getString("show_pic")).put("pic", merchant(b, g).optString("logo"))
                    .put("zhekou", String.format(Locale.US, "%.1f折", price * 10 / g.getDouble("costprice")))
                    .put("num", String.valueOf(g.getInt("sold") + ordered(s, g)));
            if (onSale(g)) {
                data.put("time", g.getString("end").substring(0, 16) + " 结束");
            }
            return new JSONObject().put("getresult", collection(s, p.get("vid"), g) != null ? "2" : "1").put("data", data);
        });
        b.on("Mall/getgooddetails", p -> {
            JSONObject g = good(b, p.get("id"));
            return g == null ? fail("商品不存在") : Backend.html(g.getString("details"));
        });
        b.on("Good/getspecdata", p -> {
            JSONObject g = good(b, p.get("id"));
            return g == null ? fail("商品不存在") : new JSONObject().put("spec", g.getJSONArray("spec"));
        });
        b.on("Good/gethelpdata", p -> {
            JSONObject g = good(b, p.get("id"));
            if (g == null) {
                return fail("商品不存在");
            }
            List<JSONObject> all = new ArrayList<JSONObject>();
            for (JSONObject row : s.table("goodquestions")) {
                if (row.getString("goodid").equals(g.getString("id"))) {
                    all.add(0, row);
                }
            }
            for (int i = g.getJSONArray("questions").length() - 1; i >= 0; i--) {
                all.add(g.getJSONArray("questions").getJSONObject(i));
            }
            String to = p.containsKey("to") ? p.get("to") : "0";
            int from = Integer.parseInt(to);
            JSONObject reply = new JSONObject().put("count", String.valueOf(all.size()));
            if (from >= all.size()) {
                return reply.put("isnull", "2").put("to", to);
            }
            List<JSONObject> page = all.subList(from, Math.min(from + PAGE, all.size()));
            return reply.put("isnull", "1").put("to", String.valueOf(from + page.size())).put("data", new JSONArray(page));
        });
        b.on("Good/addhelpdata", p -> {
            User user = s.user(p.get("vid"));
            JSONObject g = good(b, p.get("id"));
            if (user == null) {
                return fail("请先登录");
            }
            if (g == null) {
                return fail("商品不存在");
            }
            if (p.get("content").trim().isEmpty()) {
                return fail("请输入您的问题");
            }
            String name = user.name != null && !user.name.isEmpty() ? user.name
                    : user.phone.substring(0, 3) + "****" + user.phone.substring(7);
            s.table("goodquestions").add(new JSONObject().put("id", s.nextId()).put("goodid", g.getString("id"))
                    .put("vid", user.vid).put("username", name).put("status", "1").put("content", p.get("content"))
                    .put("ctime", now("yyyy-MM-dd HH:mm")));
            return ok("提问成功，请等待商家回复");
        });
        b.on("Mall/collectgooddata", p -> {
            User user = s.user(p.get("vid"));
            JSONObject g = good(b, p.get("id"));
            if (user == null || g == null) {
                return fail(user == null ? "请先登录" : "商品不存在");
            }
            JSONObject row = collection(s, user.vid, g);
            if ("2".equals(p.get("type"))) {
                if (row == null) {
                    s.table("collections").add(new JSONObject().put("id", s.nextId()).put("vid", user.vid)
                            .put("kind", "good").put("aid", g.getString("id")).put("img", g.getString("img"))
                            .put("title", g.getString("name")).put("subTitle", g.getString("price") + "G币"));
                }
                return ok("收藏成功");
            }
            s.table("collections").remove(row);
            return ok("取消收藏");
        });
        b.on("Mall/getgoodattributes", p -> {
            JSONObject g = good(b, p.get("id"));
            String error = s.user(p.get("vid")) == null ? "请先登录" : g == null ? "商品不存在"
                    : !onSale(g) ? "该商品尚未开抢" : stock(s, g) < 1 ? "该商品已兑完" : null;
            if (error != null) {
                return new JSONObject().put("isnull", "2").put("error", error);
            }
            return new JSONObject().put("isnull", "1").put("price", g.getString("price"))
                    .put("stock", String.valueOf(stock(s, g))).put("pic", g.getString("img"))
                    .put("property", g.getJSONArray("property"));
        });
        b.on("Mall/getsureorder", p -> {
            JSONObject g = good(b, p.get("id"));
            if (s.user(p.get("vid")) == null || g == null) {
                return fail(g == null ? "商品不存在" : "请先登录");
            }
            JSONObject reply = new JSONObject();
            JSONObject address = Addresses.defaultAddress(s, p.get("vid"));
            if (address != null) {
                reply.put("address", address);
            }
            int num = Integer.parseInt(p.get("num"));
            double price = g.getDouble("price");
            JSONObject express = express(b, g.getString("expressid"));
            int freight = freight(b, express, address);
            return reply.put("good", new JSONObject().put("shopname", g.getString("name")).put("pic", g.getString("img"))
                    .put("num", String.valueOf(num)).put("price", money(price) + "G币").put("danjia", String.valueOf(price))
                    .put("business_id", g.getString("business_id"))
                    .put("yunfei", express.getString("name") + " " + freight + "G币")
                    .put("expressid", express.getString("id")).put("expressmoney", String.valueOf(freight))
                    .put("prices", money(price * num + freight) + "G币").put("stock", String.valueOf(stock(s, g))));
        });
        b.on("Mall/getexpresslist", p -> {
            JSONObject address = address(s, p.get("vid"), p.get("addressid"));
            JSONArray all = b.catalogue.getJSONObject("goods").getJSONArray("express");
            JSONArray data = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                data.put(new JSONObject().put("id", all.getJSONObject(i).getString("id"))
                        .put("name", all.getJSONObject(i).getString("name"))
                        .put("money", String.valueOf(freight(b, all.getJSONObject(i), address))));
            }
            return new JSONObject().put("data", data);
        });
        b.on("Mall/getaddressexpress", p -> {
            JSONObject express = express(b, p.get("expressid"));
            if (express == null) {
                return fail("没有这家快递");
            }
            int freight = freight(b, express, address(s, p.get("vid"), p.get("addressid")));
            return new JSONObject().put("data", new JSONObject().put("id", express.getString("id"))
                    .put("name", express.getString("name")).put("money", String.valueOf(freight)));
        });
        b.on("Mall/sureoderdata", p -> {
            User user = s.user(p.get("vid"));
            JSONObject g = good(b, p.get("goodsid"));
            if (user == null) {
                return fail("请先登录");
            }
            if (g == null || !onSale(g)) {
                return fail(g == null ? "商品不存在" : "该商品尚未开抢");
            }
            int num = Integer.parseInt(p.get("number"));
            if (num < 1 || num > stock(s, g)) {
                return fail("库存不足");
            }
            JSONObject address = address(s, user.vid, p.get("addressid"));
            if (address == null) {
                return fail("请选择收货地址");
            }
            JSONObject express = express(b, p.get("expressid"));
            if (express == null) {
                return fail("请选择快递");
            }
            String id = s.nextId();
            String orderid = "DD" + now("yyyyMMddHHmmss") + id;
            double price = g.getDouble("price");
            JSONObject order = new JSONObject().put("id", id).put("orderid", orderid).put("vid", user.vid)
                    .put("goodname", g.getString("name"))
                    .put("property", p.get("property").replaceFirst("^已选：", "").trim()).put("pic", g.getString("img"))
                    .put("price", money(price)).put("costprice", g.getString("costprice")).put("num", String.valueOf(num))
                    .put("money", money(price * num)).put("freight", money(freight(b, express, address)))
                    .put("shopname", merchant(b, g).optString("b_name")).put("business_id", g.getString("business_id"))
                    .put("type", "1").put("iscps", "1").put("contact", address.getString("name"))
                    .put("phone", address.getString("tel")).put("address", address.getString("address"))
                    .put("ctime", now("yyyy-MM-dd HH:mm")).put("kind", "1").put("goodid", g.getString("id"))
                    .put("logistics", new JSONArray()).put("refusereason", "").put("refundtracking", "");
            Orders.setStatus(order, "1");
            s.table("orders").add(order);
            return ok("下单成功").put("orderid", orderid);
        });
        // The grab page (GrabWebViewFragment) and its chances pop-up (GradluckBuyPopWindow; Mall/getluckpay is Luck's).
        b.on("Mall/getlucklink", p -> {
            User user = s.user(p.get("vid"));
            return user == null ? fail("请先登录") : ok("").put("link", "http://h5.example/luck/index.html?vid=" + user.vid);
        });
        // That link's page: the luck items (name, price), each a link whose share= is the item's id.
        b.on("luck/index.html", p -> {
            StringBuilder page = new StringBuilder("<html><body><ul>");
            for (JSONObject item : Backend.rows(b.catalogue.getJSONArray("luck"))) {
                page.append("<li><a href=\"http://h5.example/luck/index.html?share=").append(item.getString("id"))
                        .append("\">").append(item.getString("goodname")).append("</a> ")
                        .append(item.getString("price")).append("G币</li>");
            }
            return Backend.html(page.append("</ul></body></html>").toString());
        });
        b.on("Mall/addluckpaydata", p -> {
            User user = s.user(p.get("vid"));
            int num = Integer.parseInt(p.get("num"));
            if (user == null || num < 1) {
                return fail(user == null ? "请先登录" : "购买数量不得小于1");
            }
            if (user.balance < num * CHANCE) {
                return fail("余额不足");
            }
            user.balance -= num * CHANCE;
            String id = s.nextId();
            s.table("luckchances").add(new JSONObject().put("id", id).put("vid", user.vid).put("num", String.valueOf(num))
                    .put("money", money(num * CHANCE)).put("ctime", now("yyyy-MM-dd HH:mm")));
            s.table("ledger").add(new JSONObject().put("id", s.nextId()).put("vid", user.vid).put("kind", "out")
                    .put("name", "抢手气次数×" + num).put("pic", "http://img.example/pic/luckchance.png").put("type", "3")
                    .put("aid", "").put("money", "-" + money(num * CHANCE)).put("iscps", "0")
                    .put("orderid", "QC" + now("yyyyMMddHHmmss") + id).put("riqi", now("MM-dd")).put("week", now("EEEE"))
                    .put("ctime", now("yyyy-MM-dd HH:mm")));
            return ok("购买成功");
        });
    }

    private static JSONObject good(Backend b, String id) throws Exception {
        return first(b.catalogue.getJSONObject("goods").getJSONArray("list"), "id", id);
    }

    private static JSONObject merchant(Backend b, JSONObject g) throws Exception {
        JSONObject m = first(b.catalogue.getJSONArray("merchants"), "id", g.getString("business_id"));
        return m == null ? new JSONObject() : m;
    }

    private static JSONObject express(Backend b, String id) throws Exception {
        return first(b.catalogue.getJSONObject("goods").getJSONArray("express"), "id", id);
    }

    /** The courier's money to an address (none yet: its plain money). */
    private static int freight(Backend b, JSONObject express, JSONObject address) throws Exception {
        int money = express.getInt("money");
        JSONArray remote = b.catalogue.getJSONObject("goods").getJSONArray("remote");
        for (int i = 0; address != null && i < remote.length(); i++) {
            if (address.getString("address").contains(remote.getString(i))) {
                return money + express.getInt("remote");
            }
        }
        return money;
    }

    /** One of the user's addresses, or null. */
    private static JSONObject address(State s, String vid, String id) throws Exception {
        return first(s.table("addresses"), "vid", vid, "id", id);
    }

    private static JSONObject collection(State s, String vid, JSONObject g) throws Exception {
        return first(s.table("collections"), "vid", vid, "kind", "good", "aid", g.getString("id"));
    }

    /** How many of the goods the orders hold (cancelled and refunded ones aside). */
    private static int ordered(State s, JSONObject g) throws Exception {
        int n = 0;
        for (JSONObject row : s.table("orders")) {
            if (row.optString("kind").equals("1") && row.optString("goodid").equals(g.getString("id"))
                    && !row.optString("status").matches("8|10")) {
                n += row.getInt("num");
            }
        }
        return n;
    }

    private static int stock(State s, JSONObject g) throws Exception {
        return g.getInt("stock") - ordered(s, g);
    }

    private static boolean onSale(JSONObject g) throws Exception {
        return time(g, "start") <= System.currentTimeMillis() && System.currentTimeMillis() < time(g, "end");
    }

    private static long time(JSONObject g, String key) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(g.getString(key)).getTime();
    }

    private static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
    }
}
