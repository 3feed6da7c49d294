// Stand-in backend: the Person controller (the signed-in user's account settings).
package com.calvolia.stubs.backend;

import static com.calvolia.stubs.backend.Backend.fail;
import static com.calvolia.stubs.backend.Backend.ok;

import com.calvolia.stubs.backend.State.User;

final class Person {
    private Person() {
    }

    static void register(final Backend b) {
        final State s = b.state;
        b.on("Person/account_qqauth", p -> {
            User user = s.user(p.get("vid"));
            if (user == null) {
                return fail("用户不存在");
            }
            User bound = s.byQq(p.get("openId"));
            if (bound != null && bound != user) {
                return fail("该QQ已绑定其他账号");
            }
            user.qqOpenId = p.get("openId");
            return ok("绑定成功");
        });
    }
}
