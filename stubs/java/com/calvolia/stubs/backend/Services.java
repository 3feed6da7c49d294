// Stand-in backend: the paths of vouchers, collections, news and feedback.
// Tables: "vouchers" {id, vid, voucherid (catalogue "vouchers" id), code, status ("1" unused, "2" used)}: the user's
// vouchers, served with their catalogue entry's title, money and time; "helps" {id (int), vid, helpclass (int 1-5),
// status (int: 1 待处理, 2 待反馈, 3 已完成), title, ctime}: feedback threads; "helpmsgs" {id, helpid, ctime,
// type ("1" user, "2" staff), msg (text, or the picture's url), helptype (int: 1 text, 2 picture), file (the Base64
// PNG of a picture)}. Lists page 10 rows at a time; `to` is the offset of the next page.
package com.calvolia.stubs.backend;

import static com.calvolia.stubs.backend.Backend.fail;
import static com.calvolia.stubs.backend.Backend.first;
import static com.calvolia.stubs.backend.Backend.ok;

import com.calvolia.stubs.backend.State.User;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;

final class Services {
    private static final int PAGE = 10;

    private Services() {
    }

    static void register(final Backend b) {
        final State s = b.state;
        b.on("Voucher/voucherlist", p -> {
            String content = p.get("content");
            JSONArray data = new JSONArray();
            for (JSONObject row : newestFirst(s, "vouchers", p.get("vid"))) {
                JSONObject voucher = first(b.catalogue.getJSONArray("vouchers"), "id", row.getString("voucherid"));
                if (voucher.getString("title").contains(content)
                        || voucher.getJSONObject("shop").getString("b_name").contains(content)) {
                    data.put(new JSONObject().put("id", row.getString("id")).put("title", voucher.getString("title"))
                            .put("status", row.getString("status")).put("code", row.getString("code"))
                            .put("time", voucher.getString("time")).put("money", voucher.getString("money")));
                }
            }
            int to = Integer.parseInt(p.get("to"));
            if (to >= data.length()) {
                return fail("没有更多消费券了");
            }
            return ok("").put("to", String.valueOf(Math.min(to + PAGE, data.length()))).put("data", page(data, to));
        });
        b.on("Voucher/details", p -> {
            JSONObject row = voucher(s, p.get("id"), p.get("vid"));
            if (row == null) {
                return fail("消费券不存在");
            }
            JSONObject voucher = first(b.catalogue.getJSONArray("vouchers"), "id", row.getString("voucherid"));
            return ok("").put("voucher", new JSONObject().put("title", voucher.getString("title"))
                    .put("code", row.getString("code")).put("time", voucher.getString("time"))
                    .put("money", voucher.getString("money"))).put("shop", voucher.getJSONObject("shop"));
        });
        b.on("Voucher/details_s", p -> {
            JSONObject row = voucher(s, p.get("id"), p.get("vid"));
            if (row == null) {
                return Backend.html("<p>消费券不存在</p>");
            }
            return Backend.html(first(b.catalogue.getJSONArray("vouchers"), "id", row.getString("voucherid"))
                    .getString("details"));
        });
        b.on("person/getcollectlist", p -> collections(s, p.get("vid"), "advert", p.get("to")));
        b.on("person/getcollectgoodlist", p -> collections(s, p.get("vid"), "good", p.get("to")));
        b.on("Message/getpubliclist", p -> {
            JSONArray all = b.catalogue.getJSONArray("news");
            JSONArray data = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                JSONObject item = all.getJSONObject(i);
                if (item.getString("type").equals(p.get("type"))) {
                    data.put(new JSONObject().put("id", item.getString("id")).put("zhuti", item.getString("zhuti"))
                            .put("content", item.getString("content")).put("ctime", item.getString("ctime")));
                }
            }
            return paged(data, p.get("to"));
        });
        b.on("Message/getmessdetails", p -> {
            JSONObject item = first(b.catalogue.getJSONArray("news"), "id", p.get("id"));
            if (item == null) {
                return fail("消息不存在");
            }
            return ok("").put("content", item.getString("content"));
        });
        b.on("Help/helplist", p -> {
            JSONArray data = new JSONArray();
            for (JSONObject help : newestFirst(s, "helps", p.get("vid"))) {
                data.put(new JSONObject().put("id", help.getInt("id")).put("helpclass", help.getInt("helpclass"))
                        .put("status", help.getInt("status")).put("title", help.getString("title")));
            }
            return ok("").put("data", data);
        });
        b.on("Help/addhelpcontent", p -> {
            User user = s.user(p.get("vid"));
            if (user == null) {
                return fail("用户不存在");
            }
            if (p.get("msg").trim().isEmpty()) {
                return fail("请输入反馈内容");
            }
            JSONObject help = thread(s, user.vid, p.get("id"), p.get("classid"), p.get("msg"));
            if (help == null) {
                return fail("反馈不存在");
            }
            JSONObject msg = message(s, help, "1", p.get("msg"), 1);
            return ok("已发送").put("ctime", msg.getString("ctime")).put("dataid", help.getString("id"));
        });
        b.on("Help/addhelpiccontent", p -> {
            User user = s.user(p.get("vid"));
            if (user == null) {
                return fail("用户不存在");
            }
            byte[] png;
            try {
                png = Base64.getMimeDecoder().decode(p.get("file"));
            } catch (IllegalArgumentException e) {
                return fail("图片无效");
            }
            if (png.length < 4 || (png[0] & 0xff) != 0x89 || png[1] != 'P' || png[2] != 'N' || png[3] != 'G') {
                return fail("图片无效");
            }
            JSONObject help = thread(s, user.vid, p.get("id"), p.get("classid"), "[图片]");
            if (help == null) {
                return fail("反馈不存在");
            }
            JSONObject msg = message(s, help, "1", "", 2);
            msg.put("msg", "http://img.example/help/" + msg.getString("id") + ".png").put("file", p.get("file"));
            return ok("已发送").put("ctime", msg.getString("ctime")).put("helpid", help.getString("id"));
        });
        b.on("Help/gethelpdatails", p -> {
            User user = s.user(p.get("vid"));
            JSONObject help = user == null ? null : help(s, user.vid, p.get("id"));
            if (help == null) {
                return fail("反馈不存在");
            }
            JSONArray data = new JSONArray();
            for (JSONObject msg : s.table("helpmsgs")) {
                if (msg.getString("helpid").equals(help.getString("id"))) {
                    String img = msg.getString("type").equals("2") ? "http://img.example/pic/service.png"
                            : user.picurl != null ? user.picurl : "http://img.example/pic/avatar.png";
                    data.put(new JSONObject().put("ctime", msg.getString("ctime")).put("type", msg.getString("type"))
                            .put("msg", msg.getString("msg")).put("img", img).put("helptype", msg.getInt("helptype")));
                }
            }
            return ok("").put("data", data);
        });
    }

    /** One page of a user's collected adverts or goods, newest first. */
    private static JSONObject collections(State s, String vid, String kind, String to) throws Exception {
        JSONArray data = new JSONArray();
        for (JSONObject row : newestFirst(s, "collections", vid)) {
            if (row.getString("kind").equals(kind)) {
                data.put(row);
            }
        }
        return paged(data, to);
    }

    /** The page from offset `to`: isnull "2" when it is empty, else "1" with the rows and the next offset. */
    private static JSONObject paged(JSONArray data, String to) throws Exception {
        int from = Integer.parseInt(to);
        if (from >= data.length()) {
            return ok("").put("isnull", "2");
        }
        return ok("").put("isnull", "1").put("to", String.valueOf(Math.min(from + PAGE, data.length())))
                .put("data", page(data, from));
    }

    private static JSONArray page(JSONArray data, int from) throws Exception {
        JSONArray page = new JSONArray();
        for (int i = from; i < data.length() && i < from + PAGE; i++) {
            page.put(data.get(i));
        }
        return page;
    }

    private static List<JSONObject> newestFirst(State s, String table, String vid) throws Exception {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject row : s.table(table)) {
            if (row.getString("vid").equals(vid)) {
                rows.add(row);
            }
        }
        Collections.reverse(rows);
        return rows;
    }

    private static JSONObject voucher(State s, String id, String vid) throws Exception {
        return first(s.table("vouchers"), "id", id, "vid", vid);
    }

    private static JSONObject help(State s, String vid, String id) throws Exception {
        return first(s.table("helps"), "id", id, "vid", vid);
    }

    /** The thread a message goes to: a new one of the class when id is "", else the user's thread, now awaiting staff. */
    private static JSONObject thread(State s, String vid, String id, String classid, String title) throws Exception {
        if (id.isEmpty()) {
            JSONObject help = new JSONObject().put("id", Integer.parseInt(s.nextId())).put("vid", vid)
                    .put("helpclass", Integer.parseInt(classid)).put("status", 1).put("title", title).put("ctime", now());
            s.table("helps").add(help);
            return help;
        }
        JSONObject help = help(s, vid, id);
        return help == null ? null : help.put("status", 1);
    }

    private static JSONObject message(State s, JSONObject help, String type, String msg, int helptype) throws Exception {
        JSONObject row = new JSONObject().put("id", s.nextId()).put("helpid", help.getString("id")).put("ctime", now())
                .put("type", type).put("msg", msg).put("helptype", helptype);
        s.table("helpmsgs").add(row);
        return row;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }
}
