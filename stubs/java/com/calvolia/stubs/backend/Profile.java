// Stand-in backend: the paths of the person tab: profile, personal info, verification, account binding.
// Tables: "uploads" {id, vid, url, data (the Base64 JPEG sent)}: pictures users send, served under their url;
// "auth" {id, vid, type ("1" company, "2" person), company (company or person name), tax_number, phone,
// license_pic, food_pic, frontcard_pic, concard_pic (picture urls), b_state ("1" pending, "2" refused, "3" passed),
// reject}: one verification a user; nobody reviews it here, so tests move b_state themselves.
package com.calvolia.stubs.backend;

import static com.calvolia.stubs.backend.Backend.fail;
import static com.calvolia.stubs.backend.Backend.first;
import static com.calvolia.stubs.backend.Backend.ok;

import com.calvolia.stubs.backend.State.User;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.Base64;

final class Profile {
    private Profile() {
    }

    static void register(final Backend b) {
        final State s = b.state;
        // Badges: orders to pay ("1"), to ship ("2"), to receive ("3"), refunds under way ("5", "6", "9"); the user's
        // bank cards, unused vouchers and collections.
        b.on("Person/index", p -> {
            User user = s.user(p.get("vid"));
            if (user == null) {
                return fail("用户不存在");
            }
            JSONObject auth = auth(s, user.vid);
            boolean passed = auth != null && auth.getString("b_state").equals("3");
            return ok("").put("username", user.name != null ? user.name : user.phone)
                    .put("phone", user.phone)
                    .put("sex", user.sex != null ? user.sex : "")
                    .put("logo", user.picurl != null ? user.picurl : "")
                    .put("address", user.liveAddress != null ? user.liveAddress : "")
                    .put("isauth", passed ? "2" : "1")
                    .put("truename", passed ? auth.getString("company") : "")
                    .put("tobepaid", count(s, "orders", user.vid, "1"))
                    .put("tobeshipped", count(s, "orders", user.vid, "2"))
                    .put("tobereceived", count(s, "orders", user.vid, "3"))
                    .put("tobereturn", count(s, "orders", user.vid, "5", "6", "9"))
                    .put("bankcount", count(s, "bankcards", user.vid))
                    .put("vouchercount", count(s, "vouchers", user.vid, "1"))
                    .put("favoritescount", count(s, "collections", user.vid));
        });
        b.on("Home/address_add", p -> {
            User user = s.user(p.get("vid"));
            if (user == null) {
                return fail("用户不存在");
            }
            user.liveAddress = p.get("address");
            return ok("常住地已保存");
        });
        b.on("Person/editusername", p -> {
            User user = s.user(p.get("vid"));
            if (user == null || blank(p.get("username"))) {
                return fail("请输入您的昵称");
            }
            user.name = p.get("username");
            return ok("昵称修改成功");
        });
        b.on("Person/editusersex", p -> {
            User user = s.user(p.get("vid"));
            if (user == null || !("男".equals(p.get("sex")) || "女".equals(p.get("sex")))) {
                return fail("性别无效");
            }
            user.sex = p.get("sex");
            return ok("修改成功");
        });
        b.on("Person/edituserlogo", p -> {
            User user = s.user(p.get("vid"));
            if (user == null) {
                return fail("用户不存在");
            }
            String url = upload(s, user.vid, "logo", p.get("logo"));
            if (url == null) {
                return fail("图片无效");
            }
            user.picurl = url;
            return ok("头像已更新");
        });
        b.on("Person/edituserpassword", p -> {
            User user = s.user(p.get("vid"));
            if (user == null || !p.get("password").equals(user.password)) {
                return fail("原密码错误");
            }
            if (p.get("newpassword").length() < 6 || !p.get("newpassword").equals(p.get("newpasswords"))) {
                return fail("两次输入的密码不一致");
            }
            user.password = p.get("newpassword");
            return ok("密码修改成功");
        });
        b.on("Person/edituserpaypwd", p -> {
            User user = s.user(p.get("vid"));
            if (user == null || !p.get("password").equals(user.payPassword)) {
                return fail("原支付密码错误");
            }
            if (!p.get("newpassword").matches("\\d{6}") || !p.get("newpassword").equals(p.get("newpasswords"))) {
                return fail("两次密码输入不一致");
            }
            user.payPassword = p.get("newpassword");
            return ok("支付密码修改成功");
        });
        b.on("Account/phonechang_verificode", p -> {
            if (s.byPhone(p.get("phone")) != null) {
                return fail("该手机号已注册");
            }
            b.sendCode(p.get("phone"));
            return ok("验证码已发送");
        });
        b.on("Person/edituserphone", p -> {
            User user = s.user(p.get("vid"));
            if (user == null) {
                return fail("用户不存在");
            }
            if (s.byPhone(p.get("phone")) != null) {
                return fail("该手机号已注册");
            }
            if (!b.checkCode(p.get("phone"), p.get("code"))) {
                return fail("验证码错误");
            }
            user.phone = p.get("phone");
            return ok("手机号修改成功");
        });
        // Only QQ can be bound here: the WeChat and Weibo stand-ins bind nothing.
        b.on("Person/accountlist", p -> {
            User user = s.user(p.get("vid"));
            if (user == null) {
                return fail("用户不存在");
            }
            return ok("").put("qq", user.qqOpenId != null ? "1" : "0").put("weixin", "0").put("sina", "0");
        });
        b.on("Person/close_auth", p -> {
            User user = s.user(p.get("vid"));
            if (user == null) {
                return fail("用户不存在");
            }
            if (!"qq".equals(p.get("type")) || user.qqOpenId == null) {
                return fail("该账号未绑定");
            }
            user.qqOpenId = null;
            return ok("解绑成功");
        });
        b.on("Auth/validate", p -> {
            User user = s.user(p.get("vid"));
            if (user == null) {
                return new JSONObject().put("result", "1003").put("error", "用户不存在");
            }
            JSONObject auth = auth(s, user.vid);
            if (auth == null) {
                return ok("尚未认证");
            }
            String state = auth.getString("b_state");
            return new JSONObject().put("result", "1004").put("type", auth.getString("type"))
                    .put("error", state.equals("1") ? "认证审核中" : state.equals("2") ? "认证未通过" : "已通过认证");
        });
        b.on("Auth/content", p -> {
            JSONObject auth = auth(s, p.get("vid"));
            if (auth == null) {
                return fail("尚未提交认证");
            }
            JSONObject answer = new JSONObject(auth.toString());
            return answer.put("result", "1001");
        });
        // A new verification, or one that replaces a refused one; it waits for review ("1").
        b.on("Auth/add", p -> {
            User user = s.user(p.get("vid"));
            if (user == null) {
                return fail("用户不存在");
            }
            JSONObject old = auth(s, user.vid);
            if (old != null && !old.getString("b_state").equals("2")) {
                return fail(old.getString("b_state").equals("1") ? "认证审核中，请勿重复提交" : "已通过认证");
            }
            String[] pics = "1".equals(p.get("type")) ? new String[] {"license_pic", "food_pic"}
                    : new String[] {"frontcard_pic", "concard_pic"};
            if (!("1".equals(p.get("type")) || "2".equals(p.get("type"))) || blank(p.get("company"))
                    || blank(p.get("phone")) || "1".equals(p.get("type")) && blank(p.get("tax_number"))) {
                return fail("请填写完整信息");
            }
            JSONObject row = new JSONObject().put("id", s.nextId()).put("vid", user.vid).put("type", p.get("type"))
                    .put("company", p.get("company")).put("phone", p.get("phone")).put("b_state", "1").put("reject", "");
            if ("1".equals(p.get("type"))) {
                row.put("tax_number", p.get("tax_number"));
            }
            for (String pic : pics) {
                String url = upload(s, user.vid, "auth", p.get(pic));
                if (url == null) {
                    return fail("请上传清晰的照片");
                }
                row.put(pic, url);
            }
            s.table("auth").remove(old);
            s.table("auth").add(row);
            return ok("提交成功，请等待审核");
        });
    }

    /** The user's verification row, or null. */
    private static JSONObject auth(State s, String vid) throws Exception {
        return first(s.table("auth"), "vid", vid);
    }

    /** Keeps a Base64 JPEG the user sent and answers the url it is served under, or null when it is no picture. */
    private static String upload(State s, String vid, String kind, String base64) throws Exception {
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(base64 == null ? "" : base64);
        } catch (IllegalArgumentException e) {
            return null;
        }
        if (bytes.length < 2 || (bytes[0] & 0xff) != 0xff || (bytes[1] & 0xff) != 0xd8) {
            return null;
        }
        String id = s.nextId();
        String url = "http://img.example/" + kind + "/" + vid + "-" + id + ".jpg";
        s.table("uploads").add(new JSONObject().put("id", id).put("vid", vid).put("url", url).put("data", base64));
        return url;
    }

    /** The number of the user's rows of a table, as text; with statuses, only rows whose status is one of them. */
    private static String count(State s, String table, String vid, String... statuses) throws Exception {
        int n = 0;
        for (JSONObject row : s.table(table)) {
            if (row.optString("vid").equals(vid)
                    && (statuses.length == 0 || Arrays.asList(statuses).contains(row.optString("status")))) {
                n++;
            }
        }
        return String.valueOf(n);
    }

    private static boolean blank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
