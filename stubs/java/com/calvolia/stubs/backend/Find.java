// Stand-in backend: the paths of the find tab: home, adverts, comments, search, themes, merchants, share.
// Catalogue keys adverts, themes, merchants; tables "comments" (its own: {id, aid, cid, vid, time}), and the shared
// "collections", "ledger" and "orders" (stubs/backend/TABLES.md). Lists come 2 rows a page; `to` = the rows already sent.
package com.calvolia.stubs.backend;

import static com.calvolia.stubs.backend.Backend.fail;
import static com.calvolia.stubs.backend.Backend.first;
import static com.calvolia.stubs.backend.Backend.ok;

import com.calvolia.stubs.backend.State.User;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Find {
    static final String DEFAULT_CITY = "北京";
    private static final int PAGE = 2;
    private static final String[] WEEK = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    private Find() {
    }

    static void register(final Backend b) {
        final State s = b.state;
        b.on("Home/homemoney", p -> {
            String day = format("yyyy-MM-dd", System.currentTimeMillis());
            double today = 0;
            double cps = 0;
            int better = 0;
            Map<String, Double> byUser = new HashMap<String, Double>();
            for (JSONObject row : s.table("ledger")) {
                if (!"income".equals(row.optString("type"))) {
                    continue;
                }
                double amount = row.getDouble("amount");
                if (day.equals(format("yyyy-MM-dd", row.getLong("time")))) {
                    Double sum = byUser.get(row.getString("vid"));
                    byUser.put(row.getString("vid"), (sum == null ? 0 : sum) + amount);
                }
                if (row.getString("vid").equals(p.get("vid")) && !"1".equals(row.getString("iscps"))) {
                    cps += amount;
                }
            }
            if (byUser.containsKey(p.get("vid"))) {
                today = byUser.get(p.get("vid"));
            }
            for (double sum : byUser.values()) {
                if (sum > today) {
                    better++;
                }
            }
            return new JSONObject().put("todaydata", money(today)).put("cpsdata", money(cps))
                    .put("paiming", String.valueOf(better + 1));
        });
        b.on("Home/address_adv", p -> {
            String city = city(p);
            JSONArray special = new JSONArray();
            for (JSONObject theme : rows(b, "themes")) {
                if (city.equals(theme.getString("city")) && special.length() < 2) {
                    special.put(new JSONObject().put("pic", theme.getString("pic")).put("id", theme.getString("id"))
                            .put("ident", theme.getString("ident")));
                }
            }
            JSONArray recommend = new JSONArray();
            for (JSONObject adv : rows(b, "adverts")) {
                if (city.equals(adv.getString("city")) && "1".equals(adv.getString("recommend"))) {
                    recommend.put(new JSONObject().put("id", adv.getString("id")).put("pic", adv.getString("pic"))
                            .put("price", adv.getString("price")).put("etime", adv.getString("etime"))
                            .put("adv_title", adv.getString("adv_title")).put("address", adv.getString("address"))
                            .put("iscps", adv.getString("iscps")));
                }
            }
            return new JSONObject().put("city", city).put("special", special).put("recommend", recommend)
                    .put("isthemenull", special.length() == 0 ? "1" : "2")
                    .put("isadvnull", recommend.length() == 0 ? "1" : "2");
        });
        b.on("Advert/getclassadv", p -> {
            List<JSONObject> found = new ArrayList<JSONObject>();
            for (JSONObject adv : rows(b, "adverts")) {
                if (city(p).equals(adv.getString("city")) && adv.getString("classid").equals(p.get("classid"))) {
                    found.add(new JSONObject().put("id", adv.getString("id")).put("m_show_pic", adv.getString("pic"))
                            .put("price", adv.getString("price")).put("etime", adv.getString("etime"))
                            .put("classname", adv.getString("classname")).put("adv_title", adv.getString("adv_title"))
                            .put("address", adv.getString("address")).put("iscps", adv.getString("iscps")));
                }
            }
            JSONObject page = page(found, p.get("to"), "advdata");
            return page.put("isadvnull", page.getJSONArray("advdata").length() == 0 ? "2" : "1");
        });
        b.on("Advert/getadvdetails", p -> {
            JSONObject adv = find(rows(b, "adverts"), p.get("id"));
            if (adv == null) {
                return fail("广告不存在");
            }
            JSONObject reply = new JSONObject().put("data", new JSONObject().put("link", adv.getString("link"))
                    .put("address", adv.getString("address")).put("etime", adv.getString("etime"))
                    .put("price", adv.getString("price")).put("commission", adv.getString("commission")));
            reply.put("iscollect", collection(s, p.get("vid"), adv.getString("id")) == null ? "1002" : "1001");
            if (adv.has("goods")) {
                JSONObject goods = adv.getJSONObject("goods");
                reply.put("cpsdata", new JSONObject().put("present_price", goods.getString("present_price"))
                        .put("stock", goods.getString("stock")));
            }
            String isid = "0";
            JSONObject last = null;
            for (JSONObject c : s.table("comments")) {
                if (c.getString("aid").equals(adv.getString("id"))) {
                    last = c;
                    if (c.getString("vid").equals(p.get("vid"))) {
                        isid = c.getString("cid");
                    }
                }
            }
            if (last != null) {
                reply.put("commentdata", comment(s, adv, last));
            }
            JSONArray labels = new JSONArray();
            for (JSONObject label : Backend.rows(adv.getJSONArray("labels"))) {
                int count = 0;
                for (JSONObject c : s.table("comments")) {
                    if (c.getString("aid").equals(adv.getString("id")) && c.getString("cid").equals(label.getString("id"))) {
                        count++;
                    }
                }
                labels.put(new JSONObject(label.toString()).put("count", String.valueOf(count)));
            }
            return reply.put("comment", labels).put("isid", isid).put("iscomment", isid.equals("0") ? "2" : "1");
        });
        b.on("Advert/addcomentdata", p -> {
            User user = s.user(p.get("vid"));
            JSONObject adv = find(rows(b, "adverts"), p.get("aid"));
            if (user == null || adv == null || find(Backend.rows(adv.getJSONArray("labels")), p.get("cid")) == null) {
                return refuse("评论失败");
            }
            for (JSONObject c : s.table("comments")) {
                if (c.getString("aid").equals(adv.getString("id")) && c.getString("vid").equals(user.vid)) {
                    return refuse("您已评论过该广告");
                }
            }
            long now = System.currentTimeMillis();
            s.table("comments").add(new JSONObject().put("id", s.nextId()).put("aid", adv.getString("id"))
                    .put("cid", p.get("cid")).put("vid", user.vid).put("time", now));
            double reward = Double.parseDouble(adv.getString("price"));
            user.balance += reward;
            Calendar day = Calendar.getInstance();
            day.setTimeInMillis(now);
            s.table("ledger").add(new JSONObject().put("id", s.nextId()).put("vid", user.vid).put("type", "income")
                    .put("kind", "in").put("amount", reward).put("time", now)
                    .put("ctime", format("yyyy-MM-dd HH:mm", now)).put("riqi", format("MM-dd", now))
                    .put("week", WEEK[day.get(Calendar.DAY_OF_WEEK) - 1]).put("title", adv.getString("adv_title"))
                    .put("pic", adv.getString("pic")).put("profits", "+" + money(reward) + "G币").put("advtype", "1")
                    .put("aid", adv.getString("id")).put("iscps", adv.getString("iscps")).put("ident", "0"));
            return ok("评论成功").put("profit", money(reward) + "G币");
        });
        b.on("Advert/collectadvdata", p -> {
            User user = s.user(p.get("vid"));
            JSONObject adv = find(rows(b, "adverts"), p.get("advid"));
            if (user == null || adv == null) {
                return fail("收藏失败");
            }
            JSONObject row = collection(s, user.vid, adv.getString("id"));
            if ("2".equals(p.get("type")) && row == null) {
                s.table("collections").add(new JSONObject().put("id", s.nextId()).put("vid", user.vid)
                        .put("kind", "advert").put("aid", adv.getString("id")).put("img", adv.getString("pic"))
                        .put("title", adv.getString("adv_title")).put("subTitle", adv.getString("address"))
                        .put("iscps", adv.getString("iscps")));
            } else if ("1".equals(p.get("type"))) {
                s.table("collections").remove(row);
            }
            return ok("1".equals(p.get("type")) ? "取消收藏" : "收藏成功");
        });
        b.on("Advert/getcommentlist", p -> {
            JSONObject adv = find(rows(b, "adverts"), p.get("aid"));
            List<JSONObject> found = new ArrayList<JSONObject>();
            for (JSONObject c : s.table("comments")) {
                if (adv != null && c.getString("aid").equals(adv.getString("id"))) {
                    found.add(0, comment(s, adv, c).put("vid", c.getString("vid")));
                }
            }
            JSONObject page = page(found, p.get("to"), "data");
            return page.put("isnull", page.getJSONArray("data").length() == 0 ? "2" : "1");
        });
        b.on("Advert/getgoodattributes", p -> {
            JSONObject adv = find(rows(b, "adverts"), p.get("id"));
            if (adv == null || !adv.has("goods")) {
                return fail("该广告没有商品");
            }
            JSONObject goods = adv.getJSONObject("goods");
            JSONArray property = new JSONArray();
            for (JSONObject group : Backend.rows(goods.getJSONArray("property"))) {
                JSONArray values = new JSONArray();
                for (int i = 0; i < group.getJSONArray("shuxing").length(); i++) {
                    values.put(new JSONObject().put("shuxing", group.getJSONArray("shuxing").getString(i)));
                }
                property.put(new JSONObject().put("name", group.getString("name")).put("shuxing", values));
            }
            return new JSONObject().put("price", goods.getString("present_price") + "G币")
                    .put("stock", goods.getString("stock")).put("pic", adv.getString("pic")).put("property", property);
        });
        b.on("Advert/getsureorder", p -> {
            JSONObject adv = find(rows(b, "adverts"), p.get("id"));
            if (adv == null || !adv.has("goods")) {
                return fail("该广告没有商品");
            }
            JSONObject goods = adv.getJSONObject("goods");
            double danjia = Double.parseDouble(goods.getString("present_price"));
            int num = Integer.parseInt(p.get("num"));
            JSONObject reply = new JSONObject().put("good", new JSONObject().put("adv_title", adv.getString("adv_title"))
                    .put("pic", adv.getString("pic")).put("num", String.valueOf(num))
                    .put("price", goods.getString("present_price") + "G币").put("danjia", String.valueOf(danjia))
                    .put("business_id", adv.getString("business_id")).put("prices", (danjia * num) + "G币")
                    .put("stock", goods.getString("stock")));
            JSONObject address = Addresses.defaultAddress(s, p.get("vid"));
            if (address != null) {
                reply.put("address", address);
            }
            return reply;
        });
        b.on("Advert/sureoderdata", p -> {
            User user = s.user(p.get("vid"));
            JSONObject adv = find(rows(b, "adverts"), p.get("goodsid"));
            if (user == null || adv == null || !adv.has("goods")) {
                return fail("下单失败");
            }
            JSONObject goods = adv.getJSONObject("goods");
            int num = Integer.parseInt(p.get("number"));
            if (num < 1 || num > Integer.parseInt(goods.getString("stock"))) {
                return fail("库存不足");
            }
            JSONObject address = null;
            for (JSONObject row : s.table("addresses")) {
                if (row.getString("id").equals(p.get("addressid")) && row.getString("vid").equals(user.vid)) {
                    address = row;
                }
            }
            if (address == null) {
                return fail("请选择收货地址");
            }
            JSONObject shop = find(rows(b, "merchants"), adv.getString("business_id"));
            double price = Double.parseDouble(goods.getString("present_price"));
            long now = System.currentTimeMillis();
            String id = s.nextId();
            String orderid = "DD" + format("yyyyMMddHHmmss", now) + id;
            JSONObject order = new JSONObject().put("id", id).put("orderid", orderid).put("vid", user.vid)
                    .put("goodname", adv.getString("adv_title")).put("property", p.get("property"))
                    .put("pic", adv.getString("pic")).put("price", money(price))
                    .put("costprice", money(Double.parseDouble(goods.getString("costprice"))))
                    .put("num", String.valueOf(num)).put("money", money(price * num)).put("freight", "0.00")
                    .put("shopname", shop.getString("b_name")).put("business_id", shop.getString("id")).put("type", "1")
                    .put("iscps", "1").put("contact", address.getString("name")).put("phone", address.getString("tel"))
                    .put("address", address.getString("address")).put("ctime", format("yyyy-MM-dd HH:mm", now))
                    .put("kind", "2").put("goodid", adv.getString("id")).put("logistics", new JSONArray())
                    .put("refusereason", "").put("refundtracking", "");
            Orders.setStatus(order, "1");
            s.table("orders").add(order);
            return ok("下单成功").put("orderid", orderid);
        });
        b.on("home/getshopdetails", p -> {
            JSONObject shop = find(rows(b, "merchants"), p.get("business_id"));
            return shop == null ? fail("商家不存在") : new JSONObject(shop.toString());
        });
        b.on("Theme/getthemelist", p -> {
            List<JSONObject> found = new ArrayList<JSONObject>();
            for (JSONObject theme : rows(b, "themes")) {
                if (city(p).equals(theme.getString("city"))) {
                    found.add(new JSONObject().put("id", theme.getString("id")).put("pic", theme.getString("pic"))
                            .put("ident", theme.getString("ident")));
                }
            }
            JSONObject page = page(found, p.get("to"), "data");
            return page.put("isnull", page.getJSONArray("data").length() == 0 ? "2" : "1");
        });
        b.on("Theme/getthemelink", p -> {
            JSONObject theme = find(rows(b, "themes"), p.get("id"));
            return theme == null ? fail("专题不存在")
                    : ok("").put("link", theme.getString("link")).put("title", theme.getString("title"));
        });
        b.on("Advert/seachadvlist", p -> {
            String text = p.get("conditions").trim();
            JSONArray adv = new JSONArray();
            for (JSONObject row : rows(b, "adverts")) {
                if (row.getString("adv_title").contains(text)) {
                    adv.put(new JSONObject().put("id", row.getString("id")).put("title", row.getString("adv_title"))
                            .put("iscps", row.getString("iscps")));
                }
            }
            JSONArray theme = new JSONArray();
            for (JSONObject row : rows(b, "themes")) {
                if (row.getString("title").contains(text)) {
                    theme.put(new JSONObject().put("id", row.getString("id")).put("title", row.getString("title"))
                            .put("ident", row.getString("ident")));
                }
            }
            JSONObject reply = new JSONObject().put("isnull", adv.length() + theme.length() == 0 ? "1002" : "1001");
            if (adv.length() > 0) {
                reply.put("adv", adv);
            }
            if (theme.length() > 0) {
                reply.put("theme", theme);
            }
            return reply;
        });
        b.on("Advert/getsharelink", p -> {
            JSONObject adv = find(rows(b, "adverts"), p.get("advid"));
            return adv == null ? fail("广告不存在") : share(adv, adv.getString("adv_title"), "adv", p.get("vid"));
        });
        b.on("Theme/getthemeshare", p -> {
            JSONObject theme = find(rows(b, "themes"), p.get("id"));
            return theme == null ? fail("专题不存在") : share(theme, theme.getString("title"), "theme", p.get("vid"));
        });
        b.on("Theme/getarticleeshare", p -> {
            for (JSONObject theme : rows(b, "themes")) {
                JSONObject article = find(Backend.rows(theme.getJSONArray("articles")), p.get("id"));
                if (article != null) {
                    JSONObject data = share(article, article.getString("title"), "article", p.get("vid"));
                    return ok("").put("data", data);
                }
            }
            return fail("文章不存在").put("data", new JSONObject().put("errortext", "文章不存在"));
        });
    }

    /** The city a list is asked for; the first home load sends none. */
    private static String city(Map<String, String> p) {
        String city = p.get("city");
        return city == null || city.isEmpty() ? DEFAULT_CITY : city;
    }

    /** The rows after the `to` already sent, one page of them, with the new `to`. */
    private static JSONObject page(List<JSONObject> all, String to, String key) throws Exception {
        int from = Integer.parseInt(to);
        JSONArray rows = new JSONArray();
        for (int i = from; i < all.size() && i < from + PAGE; i++) {
            rows.put(all.get(i));
        }
        return new JSONObject().put(key, rows).put("to", String.valueOf(from + rows.length()));
    }

    private static JSONObject comment(State s, JSONObject adv, JSONObject c) throws Exception {
        User user = s.user(c.getString("vid"));
        return new JSONObject().put("username", user.name != null ? user.name : user.phone)
                .put("logo", user.picurl != null ? user.picurl : "")
                .put("name", find(Backend.rows(adv.getJSONArray("labels")), c.getString("cid")).getString("name"))
                .put("time", format("yyyy-MM-dd HH:mm", c.getLong("time")));
    }

    private static JSONObject collection(State s, String vid, String aid) throws Exception {
        return first(s.table("collections"), "kind", "advert", "vid", vid, "aid", aid);
    }

    private static JSONObject share(JSONObject item, String title, String kind, String vid) throws Exception {
        return ok("").put("title", title).put("summary", item.getString("summary")).put("pic", item.getString("pic"))
                .put("otherurl", "http://share.example/" + kind + "/" + item.getString("id") + "?from=" + vid);
    }

    /** A refusal of addcomentdata, which OutreachActivity reads as "error". */
    private static JSONObject refuse(String text) throws Exception {
        return fail(text).put("error", text);
    }

    private static List<JSONObject> rows(Backend b, String key) throws Exception {
        return Backend.rows(b.catalogue.getJSONArray(key));
    }

    private static JSONObject find(List<JSONObject> rows, String id) throws Exception {
        return first(rows, "id", id);
    }

    private static String money(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }
}
