// Part of the replacement web-service server (stands in for the app's SOAP server, which can't be
// had): the server's in-memory data. Accounts with their profile fields and per-user tables, and
// store-wide tables; each table counts a version that every change raises, for the app's
// version-based syncs.
package org.tempuri.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Store {
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Table> tables = new HashMap<>();
    private int lastUserId;

    /** A new account, or null when the user name is taken (names are compared ignoring case). */
    public Account create(String username, String password) {
        String key = username.toLowerCase();
        if (accounts.containsKey(key))
            return null;
        Account a = new Account(++lastUserId, username, password);
        accounts.put(key, a);
        return a;
    }

    public Account find(String username) {
        return username == null ? null : accounts.get(username.toLowerCase());
    }

    /** The account when the password matches, else null. */
    public Account login(String username, String password) {
        Account a = find(username);
        return a != null && a.password.equals(password) ? a : null;
    }

    public List<Account> accounts() {
        return new ArrayList<>(accounts.values());
    }

    /** A store-wide table (e.g. groups), made on first use. */
    public Table table(String name) {
        return tables.computeIfAbsent(name, n -> new Table());
    }

    public static final class Account {
        public final int userId;
        public final String username;
        public String password;
        /** Profile and settings, by the field names the app sends. */
        public final Map<String, String> fields = new LinkedHashMap<>();
        private final Map<String, Table> tables = new HashMap<>();

        Account(int userId, String username, String password) {
            this.userId = userId;
            this.username = username;
            this.password = password;
        }

        /** This user's table of that name (e.g. one per kind of record), made on first use. */
        public Table table(String name) {
            return tables.computeIfAbsent(name, n -> new Table());
        }
    }

    public static final class Table {
        /** Raised by every add, update and delete. */
        public int version;
        private int lastId;
        private final Map<Integer, Row> rows = new LinkedHashMap<>();

        public Row add(Map<String, String> data) {
            Row r = new Row(++lastId);
            r.data.putAll(data);
            r.version = ++version;
            rows.put(r.id, r);
            return r;
        }

        /** Merges data into the row; null when there is no such live row. */
        public Row update(int id, Map<String, String> data) {
            Row r = get(id);
            if (r == null)
                return null;
            r.data.putAll(data);
            r.version = ++version;
            return r;
        }

        /** Marks the row deleted (it stays visible to since()); false when there is none. */
        public boolean delete(int id) {
            Row r = get(id);
            if (r == null)
                return false;
            r.deleted = true;
            r.version = ++version;
            return true;
        }

        public Row get(int id) {
            Row r = rows.get(id);
            return r == null || r.deleted ? null : r;
        }

        /** Live rows, oldest first. */
        public List<Row> rows() {
            List<Row> list = new ArrayList<>();
            for (Row r : rows.values())
                if (!r.deleted)
                    list.add(r);
            return list;
        }

        /** Rows (deleted ones too) changed after the given version. */
        public List<Row> since(int version) {
            List<Row> list = new ArrayList<>();
            for (Row r : rows.values())
                if (r.version > version)
                    list.add(r);
            return list;
        }
    }

    public static final class Row {
        public final int id;
        public int version;
        public boolean deleted;
        public final Map<String, String> data = new LinkedHashMap<>();

        Row(int id) {
            this.id = id;
        }
    }
}
