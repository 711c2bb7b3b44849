// Stand-in for the company server's data (companies, users, channels, groups, messages, stored objects), seeded from seed.json.
package server;

import com.google.gson.Gson;

import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** Callers hold the lock on this object while they read or change it. */
class State {
    static class Group { int id; String name, fullname, type, client_id, client_secret, login_url; }
    static class Company { int id; String name; }
    static class User { int id, company; String username, password, fullname, email, phone, privilege, avatar_url; Map<String, String> grid; transient String uuid; }
    static class Channel { int id, company; String name; List<Integer> members = new ArrayList<>(); }
    static class Version { String application_id, version, build, distribution, download_url, platform; }
    static class Msg { String id, format; int channelType, from, to; long date, duration; }
    static class Obj { byte[] data; String type; Obj(byte[] d, String t) { data = d; type = t; } }
    static class Seed { List<Group> groups; List<Company> companies; List<User> users; List<Channel> channels; List<Version> versions; }

    final Gson gson = new Gson();
    final Seed d;
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<Integer, Integer> status = new HashMap<>();
    final Set<Integer> online = new HashSet<>();
    final List<Msg> messages = new ArrayList<>();
    /** Private messages not yet taken by their offline receiver, by receiver. */
    final Map<Integer, List<Msg>> pending = new HashMap<>();
    final Map<String, Obj> objects = new HashMap<>();
    final Map<String, Map<String, String>> replies = new HashMap<>();
    String httpBase, wsUrl;

    State(Reader seed) {
        d = gson.fromJson(seed, Seed.class);
        for (User u : d.users) u.uuid = UUID.randomUUID().toString();
    }

    User user(int id) { for (User u : d.users) if (u.id == id) return u; return null; }
    User byName(String name) { for (User u : d.users) if (u.username.equalsIgnoreCase(name)) return u; return null; }
    User byUuid(String uuid) { for (User u : d.users) if (u.uuid.equals(uuid)) return u; return null; }
    User byToken(String token) { Integer id = token == null ? null : tokens.get(token); return id == null ? null : user(id); }
    Channel channel(int id) { for (Channel c : d.channels) if (c.id == id) return c; return null; }
    Company company(int id) { for (Company c : d.companies) if (c.id == id) return c; return null; }
    Company companyNamed(String n) { for (Company c : d.companies) if (c.name.equalsIgnoreCase(n)) return c; return null; }

    boolean knownClient(String id, String secret) {
        for (Group g : d.groups) if (g.client_id.equals(id) && g.client_secret.equals(secret)) return true;
        return false;
    }

    List<Channel> channelsOf(int userId) {
        List<Channel> l = new ArrayList<>();
        for (Channel c : d.channels) if (c.members.contains(userId)) l.add(c);
        return l;
    }

    String issueToken(User u) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, u.id);
        return t;
    }

    /** The socket uuid only goes to the user it belongs to. */
    Map<String, Object> userJson(User u, boolean self) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", u.id);
        m.put("username", u.username);
        m.put("fullname", u.fullname);
        m.put("email", u.email);
        m.put("phone", u.phone);
        m.put("privilege", u.privilege);
        m.put("company", company(u.company).name);
        m.put("avatar_url", u.avatar_url);
        m.put("socket_url", wsUrl);
        m.put("status", online.contains(u.id) ? status.containsKey(u.id) ? status.get(u.id) : 1 : 0);
        if (u.grid != null) m.put("grid_id", u.grid.get("userId"));
        if (self) m.put("uuid", u.uuid);
        return m;
    }

    Map<String, Object> channelJson(Channel c) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", c.id);
        m.put("name", c.name);
        List<Object> users = new ArrayList<>();
        for (int id : c.members) users.add(userJson(user(id), false));
        m.put("users", users);
        return m;
    }

    /** A message as the app's offline list reads it; its data is a stored object. */
    Map<String, Object> offlineJson(Msg msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("from", msg.from);
        m.put("to", msg.to);
        m.put("date", msg.date);
        m.put("duration", msg.duration);
        m.put("channel_type", msg.channelType);
        m.put("bucket_key", msg.id);
        m.put("format", msg.format);
        m.put("url", httpBase + "/messages/" + msg.id);
        return m;
    }

    Msg message(String id) { for (Msg m : messages) if (m.id.equals(id)) return m; return null; }

    /** Stores a message and its data once; a resent id keeps the first. */
    Msg addMessage(String id, int channelType, int from, int to, String format, long duration, byte[] data) {
        Msg m = message(id);
        if (m != null) return m;
        m = new Msg();
        m.id = id;
        m.channelType = channelType;
        m.from = from;
        m.to = to;
        m.format = format;
        m.duration = duration;
        m.date = System.currentTimeMillis();
        messages.add(m);
        objects.put("messages/" + id, new Obj(data, format));
        return m;
    }

    List<Msg> channelMessages(int channelId) {
        List<Msg> l = new ArrayList<>();
        for (Msg m : messages) if (m.channelType == 2 && m.to == channelId) l.add(m);
        return l;
    }

    int nextUserId() { int n = 0; for (User u : d.users) n = Math.max(n, u.id); return n + 1; }
    int nextCompanyId() { int n = 0; for (Company c : d.companies) n = Math.max(n, c.id); return n + 1; }
}
