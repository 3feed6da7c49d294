// Stand-in backend: the server's state, in memory. Tests read and change it directly (lock: the State object).
package com.calvolia.stubs.backend;

import java.util.LinkedHashMap;
import java.util.Map;

public class State {

    public static class User {
        public final String vid;
        public String phone;
        public String password;
        public String payPassword;
        public String name;
        public String sex;
        public String picurl;
        public String qqOpenId;
        public double balance;

        User(String vid) {
            this.vid = vid;
        }
    }

    /** Users by vid. */
    public final Map<String, User> users = new LinkedHashMap<String, User>();
    private int lastVid = 10000;

    public synchronized User newUser() {
        User user = new User(String.valueOf(++lastVid));
        users.put(user.vid, user);
        return user;
    }

    /** A user registered with a phone and password. */
    public synchronized User addUser(String phone, String password) {
        User user = newUser();
        user.phone = phone;
        user.password = password;
        return user;
    }

    public synchronized User user(String vid) {
        return vid == null ? null : users.get(vid);
    }

    public synchronized User byPhone(String phone) {
        for (User user : users.values()) {
            if (phone != null && phone.equals(user.phone)) {
                return user;
            }
        }
        return null;
    }

    public synchronized User byQq(String openId) {
        for (User user : users.values()) {
            if (openId != null && openId.equals(user.qqOpenId)) {
                return user;
            }
        }
        return null;
    }
}
