// Stand-in for the company server's REST API (network/ServerConfig paths) and its path-style object store.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Api implements HttpHandler {
    private static final Pattern NUM = Pattern.compile("/(\\d+)");
    private final State st;
    private final Relay relay;

    Api(State st, Relay relay) {
        this.st = st;
        this.relay = relay;
    }

    static class Reply {
        int code;
        byte[] body;
        String type;
        Map<String, String> headers = new HashMap<>();

        Reply(int code, byte[] body, String type) {
            this.code = code;
            this.body = body;
            this.type = type;
        }
    }

    @Override
    public void handle(HttpExchange x) throws IOException {
        Reply r;
        try {
            byte[] body = readAll(x.getRequestBody());
            synchronized (st) {
                r = route(x, body);
            }
        } catch (RuntimeException e) {
            r = err(400, String.valueOf(e.getMessage()));
        }
        for (Map.Entry<String, String> h : r.headers.entrySet()) x.getResponseHeaders().set(h.getKey(), h.getValue());
        if (r.type != null) x.getResponseHeaders().set("Content-Type", r.type);
        if (x.getRequestMethod().equals("HEAD")) {
            x.getResponseHeaders().set("Content-Length", String.valueOf(r.body.length));
            x.sendResponseHeaders(r.code, -1);
        } else {
            x.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
            try (OutputStream o = x.getResponseBody()) {
                o.write(r.body);
            }
        }
        x.close();
    }

    private Reply route(HttpExchange x, byte[] body) {
        String path = x.getRequestURI().getPath();
        // A GET on the root path reaches the store with an empty key and lists only keys that
        // begin with a slash, in a ListBucketResult, unlike S3, which answers such a request with
        // its list of buckets.
        if (!path.startsWith("/api/") && !path.startsWith("/v2/")) return store(x, path.substring(1), body);
        Map<String, String> q = form(x.getRequestURI().getRawQuery());
        Matcher n = NUM.matcher(path);
        int id = n.find() ? Integer.parseInt(n.group(1)) : 0;
        String key = x.getRequestMethod() + " " + NUM.matcher(path).replaceAll("/#");
        if (key.equals("POST /v2/oauth/token")) return signIn(form(body));
        if (key.equals("POST /api/v2/signup")) return signUp(form(body));
        if (key.equals("GET /api/v2/groups")) {
            for (State.Group g : st.d.groups) g.login_url = st.httpBase;
            return json(200, st.d.groups);
        }
        String auth = x.getRequestHeaders().getFirst("Authorization");
        State.User me = st.byToken(q.containsKey("access_token") ? q.get("access_token")
                : auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null);
        if (me == null) return err(401, "invalid_token");
        State.Channel ch = st.channel(id);
        switch (key) {
            case "GET /api/v2/users": {
                List<Object> l = new ArrayList<>();
                for (State.User u : st.d.users) if (u.company == me.company) l.add(st.userJson(u, u == me));
                return json(200, l);
            }
            case "GET /api/v2/users/#":
                return st.user(id) == null ? err(404, "no such user") : json(200, st.userJson(st.user(id), id == me.id));
            case "PUT /api/v2/users/#": {
                if (id != me.id) return err(403, "not your profile");
                Map<String, String> f = form(body);
                me.fullname = f.get("fullname").trim();
                me.email = f.get("email").trim();
                me.phone = f.get("phone").trim();
                return json(200, st.userJson(me, true));
            }
            case "POST /api/v2/users/#/changePassword": {
                Map<String, String> f = form(body);
                String pw = f.get("newPassword");
                if (id != me.id) return err(403, "not your account");
                if (pw == null || pw.isEmpty() || !pw.equals(f.get("confirmPassword"))) return err(400, "Passwords do not match");
                me.password = pw;
                return json(200, st.userJson(me, true));
            }
            case "POST /api/v2/users/#/changeAvatar": {
                if (id != me.id) return err(403, "not your account");
                byte[] img = part(body, x.getRequestHeaders().getFirst("Content-Type"), "avatar");
                if (img == null) return err(400, "avatar missing");
                String k = "avatars/" + me.id + "_" + System.currentTimeMillis() + ".jpg";
                st.objects.put(k, new State.Obj(img, "image/jpeg"));
                me.avatar_url = st.httpBase + "/" + k;
                return json(200, st.userJson(me, true));
            }
            case "GET /api/v2/channels": {
                List<Object> l = new ArrayList<>();
                for (State.Channel c : st.channelsOf(me.id)) l.add(st.channelJson(c));
                return json(200, l);
            }
            case "GET /api/v2/channels/#":
                return ch == null || ch.company != me.company && !ch.members.contains(me.id) ? err(404, "no such channel") : json(200, st.channelJson(ch));
            case "GET /api/v2/messages": {
                List<Object> l = new ArrayList<>();
                for (State.Channel c : st.channelsOf(me.id)) {
                    List<State.Msg> m = st.channelMessages(c.id);
                    if (!m.isEmpty()) l.add(st.offlineJson(m.get(m.size() - 1)));
                }
                return json(200, l);
            }
            case "GET /api/v2/channels/#/messages": {
                if (ch == null || !ch.members.contains(me.id)) return err(403, "not a member");
                List<State.Msg> m = st.channelMessages(ch.id);
                State.Msg after = q.get("after_message_id") == null ? null : st.message(q.get("after_message_id"));
                if (after != null) m = m.subList(m.indexOf(after) + 1, m.size());
                int count = q.containsKey("count") ? Integer.parseInt(q.get("count")) : 20;
                List<Object> l = new ArrayList<>();
                for (State.Msg msg : m.subList(Math.max(0, m.size() - count), m.size())) l.add(st.offlineJson(msg));
                return json(200, l);
            }
            case "GET /api/v2/channels/#/latest_group_message": {
                if (ch == null || !ch.members.contains(me.id)) return err(403, "not a member");
                List<State.Msg> m = st.channelMessages(ch.id);
                return m.isEmpty() ? err(404, "no messages") : json(200, st.offlineJson(m.get(m.size() - 1)));
            }
            case "GET /api/v2/mobile_versions": {
                State.Version v = version(q);
                return v == null ? err(404, "no such version") : json(200, v);
            }
            case "POST /api/v2/mobile_versions": {
                Map<String, String> f = form(body);
                State.Version v = version(f);
                if (v == null) st.d.versions.add(v = new State.Version());
                v.application_id = f.get("application_id");
                v.distribution = f.get("distribution");
                v.platform = f.get("platform");
                v.version = f.get("version");
                v.build = f.get("build");
                v.download_url = f.get("download_url");
                return json(200, v);
            }
            case "GET /api/v2/searchUser": {
                String k = q.containsKey("keyword") ? q.get("keyword").toLowerCase() : "";
                List<Object> l = new ArrayList<>();
                for (State.User u : st.d.users)
                    if (u != me && !k.isEmpty() && (u.username + " " + u.fullname + " " + u.email).toLowerCase().contains(k)) l.add(st.userJson(u, false));
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("status", l.isEmpty() ? 0 : 1);
                m.put("users", l);
                return json(200, m);
            }
            case "POST /api/v1/users/activeDig": {
                if (me.grid == null) return err(404, "not provisioned");
                Map<String, Object> m = new HashMap<>();
                m.put("data", me.grid);
                return json(200, m);
            }
            case "POST /api/v1/bot/reply": {
                String msgId = q.get("messageId");
                Map<?, ?> option = st.gson.fromJson(new String(body, StandardCharsets.UTF_8), Map.class);
                if (msgId == null || option == null) return err(400, "messageId and option are required");
                Map<String, String> o = new LinkedHashMap<>();
                o.put("option_id", String.valueOf(option.get("option_id")));
                o.put("title", String.valueOf(option.get("title")));
                o.put("user_id", String.valueOf(me.id));
                st.replies.put(msgId, o);
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("reply_to", msgId);
                m.put("option", o);
                return json(200, m);
            }
            default:
                return err(404, "no such path");
        }
    }

    private Reply signIn(Map<String, String> f) {
        if (!"password".equals(f.get("grant_type"))) return err(400, "unsupported_grant_type");
        if (!st.knownClient(f.get("client_id"), f.get("client_secret"))) return err(401, "invalid_client");
        State.User u = st.byName(String.valueOf(f.get("username")));
        if (u == null || !u.password.equals(f.get("password"))) return err(403, "invalid_grant");
        Map<String, Object> m = st.userJson(u, true);
        m.put("access_token", st.issueToken(u));
        m.put("token_type", "bearer");
        return json(200, m);
    }

    /** A numeric company is a channel to join; a name joins that company or founds it. */
    private Reply signUp(Map<String, String> f) {
        if (!st.knownClient(f.get("client_id"), f.get("client_secret"))) return err(401, "invalid_client");
        String name = f.get("username"), pw = f.get("password"), co = f.get("company");
        if (name == null || name.isEmpty() || pw == null || pw.isEmpty()) return err(400, "Username and password are required");
        if (!pw.equals(f.get("confirmPassword"))) return err(400, "Passwords do not match");
        if (st.byName(name) != null) return err(409, "Username is already taken");
        if (co == null || co.isEmpty()) return err(400, "Company is required");
        State.Channel join = co.matches("\\d+") ? st.channel(Integer.parseInt(co)) : null;
        State.Company c = join != null ? st.company(join.company) : st.companyNamed(co);
        State.User u = new State.User();
        u.privilege = "user";
        if (c == null) {
            c = new State.Company();
            c.id = st.nextCompanyId();
            c.name = co;
            st.d.companies.add(c);
            u.privilege = "admin";
        }
        u.id = st.nextUserId();
        u.company = c.id;
        u.username = name;
        u.password = pw;
        u.email = f.get("email");
        u.fullname = f.get("fullname");
        u.phone = "";
        u.uuid = java.util.UUID.randomUUID().toString();
        st.d.users.add(u);
        if (join != null) {
            join.members.add(u.id);
            relay.notifyMembers(join, Relay.UPDATE_CHANNEL);
        }
        return json(201, st.userJson(u, false));
    }

    private State.Version version(Map<String, String> q) {
        for (State.Version v : st.d.versions)
            if (v.application_id.equals(q.get("application_id")) && v.distribution.equals(q.get("distribution")) && v.platform.equals(q.get("platform")))
                return v;
        return null;
    }

    /** Path-style object store: /bucket/key. */
    private Reply store(HttpExchange x, String key, byte[] body) {
        String m = x.getRequestMethod();
        if (m.equals("GET") && key.indexOf('/') < 0) {
            // ListObjects: keys of the bucket that start with the prefix
            String prefix = key + "/" + form(x.getRequestURI().getRawQuery()).getOrDefault("prefix", "");
            // Query parameters other than prefix, such as delimiter, max-keys or
            // continuation-token, are ignored here, and every matching key comes back in one reply
            // holding only Key elements. S3 instead pages its listing at 1000 keys by default and
            // also sends Name, Prefix, IsTruncated and per-key details such as Size and ETag.
            StringBuilder xml = new StringBuilder("<ListBucketResult>");
            for (String k : st.objects.keySet())
                if (k.startsWith(prefix)) xml.append("<Contents><Key>").append(k.substring(key.length() + 1)).append("</Key></Contents>");
            return new Reply(200, xml.append("</ListBucketResult>").toString().getBytes(StandardCharsets.UTF_8), "application/xml");
        }
        if (m.equals("PUT")) {
            // The Authorization header and the chunk signatures of an aws-chunked body are never
            // checked in this stub. S3 rejects a request whose signature does not match.
            String sha = x.getRequestHeaders().getFirst("x-amz-content-sha256");
            byte[] data = sha != null && sha.startsWith("STREAMING-") ? unchunk(body) : body;
            st.objects.put(key, new State.Obj(data, x.getRequestHeaders().getFirst("Content-Type")));
            Reply r = new Reply(200, new byte[0], null);
            r.headers.put("ETag", etag(data));
            return r;
        }
        State.Obj o = st.objects.get(key);
        if (m.equals("DELETE")) {
            st.objects.remove(key);
            return new Reply(204, new byte[0], null);
        }
        // This and the other failures besides NoSuchKey come back as a JSON object with an error
        // field. S3 sends an XML Error document instead.
        if (!m.equals("GET") && !m.equals("HEAD")) return err(405, "method not allowed");
        if (o == null) return new Reply(404, ("<Error><Code>NoSuchKey</Code><Key>" + key + "</Key></Error>").getBytes(StandardCharsets.UTF_8), "application/xml");
        Reply r = new Reply(200, o.data, o.type == null ? "application/octet-stream" : o.type);
        r.headers.put("ETag", etag(o.data));
        String range = x.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] ab = range.substring(6).split("-", -1);
            // A suffix range such as bytes=-500 leaves an empty start that fails to parse, so it
            // gives 400 here, where S3 returns the last 500 bytes. A start past the end of the
            // object makes copyOfRange throw, which also gives 400, where S3 answers 416.
            int a = Integer.parseInt(ab[0]), b = ab[1].isEmpty() ? o.data.length - 1 : Math.min(Integer.parseInt(ab[1]), o.data.length - 1);
            r.code = 206;
            r.body = Arrays.copyOfRange(o.data, a, b + 1);
            r.headers.put("Content-Range", "bytes " + a + "-" + b + "/" + o.data.length);
        }
        return r;
    }

    /** Body sent as aws-chunked: "hex-size;chunk-signature=...\r\n" data "\r\n", until size 0. */
    private static byte[] unchunk(byte[] b) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String s = new String(b, StandardCharsets.ISO_8859_1);
        int i = 0;
        while (true) {
            int eol = s.indexOf("\r\n", i);
            int size = Integer.parseInt(s.substring(i, eol).split(";")[0].trim(), 16);
            if (size == 0) return out.toByteArray();
            out.write(b, eol + 2, size);
            i = eol + 2 + size + 2;
        }
    }

    /** One part of a multipart/form-data body. */
    private static byte[] part(byte[] body, String type, String name) {
        if (type == null || !type.contains("boundary=")) return null;
        String boundary = "\r\n--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        String s = new String(body, StandardCharsets.ISO_8859_1);
        int h = s.indexOf("name=\"" + name + "\"");
        if (h < 0) return null;
        int start = s.indexOf("\r\n\r\n", h) + 4;
        return Arrays.copyOfRange(body, start, s.indexOf(boundary, start));
    }

    private static String etag(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder("\"");
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b));
            return sb.append('"').toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Reply json(int code, Object o) {
        return new Reply(code, st.gson.toJson(o).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private Reply err(int code, String msg) {
        Map<String, String> m = new HashMap<>();
        m.put("error", msg);
        return json(code, m);
    }

    static Map<String, String> form(byte[] body) {
        return form(new String(body, StandardCharsets.UTF_8));
    }

    static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null) return m;
        try {
            for (String kv : s.split("&")) {
                if (kv.isEmpty()) continue;
                int e = kv.indexOf('=');
                m.put(URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), "UTF-8"), e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), "UTF-8"));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return m;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
