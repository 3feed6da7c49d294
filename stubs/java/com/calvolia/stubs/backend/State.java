// Stand-in backend: the server's state, in memory. Tests read and change it directly (lock: the State object).
package com.calvolia.stubs.backend;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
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
        public String liveAddress;
        public String qqOpenId;
        public double balance;
        public int flow; // the traffic (MB) the user has, shown by the wallet

        User(String vid) {
            this.vid = vid;
        }
    }

    /** Users by vid. */
    public final Map<String, User> users = new LinkedHashMap<String, User>();
    /** What the users make (orders, addresses, bank cards, ...): rows by table name, in the order they were added. */
    private final Map<String, List<JSONObject>> tables = new LinkedHashMap<String, List<JSONObject>>();
    private int lastVid = 10000;
    private int lastId = 0;

    public synchronized List<JSONObject> table(String name) {
        List<JSONObject> rows = tables.get(name);
        if (rows == null) {
            rows = new ArrayList<JSONObject>();
            tables.put(name, rows);
        }
        return rows;
    }

    /** A new id for a row of any table. */
    public synchronized String nextId() {
        return String.valueOf(++lastId);
    }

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
