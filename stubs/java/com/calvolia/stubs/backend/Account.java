// Stand-in backend: the Account controller (sign-up, sign-in by code, password or QQ, password reset).
package com.calvolia.stubs.backend;

import static com.calvolia.stubs.backend.Backend.fail;
import static com.calvolia.stubs.backend.Backend.ok;

import com.calvolia.stubs.backend.State.User;

final class Account {
    private Account() {
    }

    static void register(final Backend b) {
        final State s = b.state;
        b.on("Account/register_verificode", p -> {
            if (s.byPhone(p.get("phone")) != null) {
                return fail("该手机号已注册");
            }
            b.sendCode(p.get("phone"));
            return ok("验证码已发送");
        });
        b.on("Account/register_submit", p -> {
            if (s.byPhone(p.get("phone")) != null) {
                return fail("该手机号已注册");
            }
            if (!b.checkCode(p.get("phone"), p.get("code"))) {
                return fail("验证码错误");
            }
            User user = s.addUser(p.get("phone"), p.get("pwd"));
            return ok("注册成功").put("vid", user.vid);
        });
        b.on("Account/login_verificode", p -> {
            if (s.byPhone(p.get("phone")) == null) {
                return fail("该手机号未注册");
            }
            b.sendCode(p.get("phone"));
            return ok("验证码已发送");
        });
        b.on("Account/login_codesubmit", p -> {
            User user = s.byPhone(p.get("phone"));
            if (user == null) {
                return fail("该手机号未注册");
            }
            if (!b.checkCode(p.get("phone"), p.get("code"))) {
                return fail("验证码错误");
            }
            return ok("登录成功").put("vid", user.vid);
        });
        b.on("Account/login_pwdsubmit", p -> {
            User user = s.byPhone(p.get("phone"));
            if (user == null || !p.get("pwd").equals(user.password)) {
                return fail("手机号或密码错误");
            }
            return ok("登录成功").put("vid", user.vid);
        });
        b.on("Account/password_verificode", p -> {
            if (s.byPhone(p.get("phone")) == null) {
                return fail("该手机号未注册");
            }
            b.sendCode(p.get("phone"));
            return ok("验证码已发送");
        });
        b.on("Account/password_codesubmit", p -> {
            User user = s.byPhone(p.get("phone"));
            if (user == null) {
                return fail("该手机号未注册");
            }
            if (!b.checkCode(p.get("phone"), p.get("code"))) {
                return fail("验证码错误");
            }
            return ok("验证成功").put("vid", user.vid);
        });
        b.on("Account/password_pwdsubmit", p -> {
            User user = s.user(p.get("vid"));
            if (user == null || !p.get("phone").equals(user.phone)) {
                return fail("用户不存在");
            }
            if (!p.get("pwd").equals(p.get("pwd2"))) {
                return fail("两次输入的密码不一致");
            }
            user.password = p.get("pwd");
            return ok("密码修改成功");
        });
        // A known QQ user with a profile signs in (1001); otherwise the vid of a new or unfinished user (1002),
        // whose profile login_qqauth_submit stores next.
        b.on("Account/login_qqauth", p -> {
            User user = s.byQq(p.get("openId"));
            if (user != null && user.name != null) {
                return ok("登录成功").put("vid", user.vid);
            }
            if (user == null) {
                user = s.newUser();
                user.qqOpenId = p.get("openId");
            }
            return fail("请完善资料").put("vid", user.vid);
        });
        b.on("Account/login_qqauth_submit", p -> {
            User user = s.user(p.get("vid"));
            if (user == null) {
                return fail("用户不存在");
            }
            user.picurl = p.get("picurl");
            user.name = p.get("username");
            user.sex = p.get("sex");
            return ok("资料已保存");
        });
    }
}
