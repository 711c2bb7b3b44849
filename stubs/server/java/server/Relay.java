// Stand-in for the company server's WebSocket router: relays voice, text and receipts in the app's frame format.
package server;

import org.java_websocket.WebSocket;
import org.java_websocket.WebSocketImpl;
import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.HandshakeBuilder;
import org.java_websocket.handshake.Handshakedata;
import org.java_websocket.handshake.ServerHandshakeBuilder;
import org.java_websocket.server.WebSocketServer;
import org.msgpack.MessagePack;
import org.msgpack.packer.BufferPacker;
import org.msgpack.type.Value;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;

/**
 * Every frame is a MessagePack array [channelType, messageType, senderId, receiverId, payload].
 * A socket belongs to the user whose uuid it sends in the VoicePingToken header.
 */
class Relay extends WebSocketServer {
    static final int PRIVATE = 1, GROUP = 2;
    static final int START = 1, STOP = 2, AUDIO = 3, ACK_START = 4, ACK_END = 5, ACK_START_FAIL = 6, CONNECTION = 7,
            DUPLICATE_LOGIN = 8, UPDATE_CHANNEL = 9, OFFLINE = 13, STATUS = 14, TEXT = 15, ACK_TEXT = 16, DELIVERED = 17,
            READ = 18, INTERACTIVE_TEXT = 19, CONNECTION_TEST = 20, CONNECTION_CLEAN = 21;
    private static final MessagePack MP = new MessagePack();

    private final State st;
    private final Map<Integer, WebSocket> sockets = new HashMap<>();
    private final Map<Integer, Talk> talks = new HashMap<>();
    final CountDownLatch started = new CountDownLatch(1);
    volatile Exception failure;

    private static class Session {
        final int user;
        final String device;
        /** The connection carries no more frames, as when the network fails without closing it. */
        boolean cut;

        Session(int user, String device) {
            this.user = user;
            this.device = device;
        }
    }

    /** A voice message being recorded: its target and the audio so far. */
    private static class Talk {
        int channelType, to;
        long start = System.currentTimeMillis();
        ByteArrayOutputStream audio = new ByteArrayOutputStream();
    }

    Relay(State st, InetSocketAddress address) {
        super(address, Arrays.asList(new Draft_6455(), new Page()));
        this.st = st;
        setReuseAddr(true);
        setConnectionLostTimeout(30);
    }

    /** A plain GET on the router's address (no upgrade) gets 200 with the server's Date, as from a web server. */
    private static class Page extends Draft_6455 {
        @Override
        public HandshakeState acceptHandshakeAsServer(ClientHandshake h) {
            return h.hasFieldValue("Upgrade") ? HandshakeState.NOT_MATCHED : HandshakeState.MATCHED;
        }

        @Override
        public HandshakeBuilder postProcessHandshakeResponseAsServer(ClientHandshake request, ServerHandshakeBuilder response) {
            return response;
        }

        @Override
        public List<ByteBuffer> createHandshake(Handshakedata h, WebSocket.Role role) {
            return Collections.singletonList(ByteBuffer.wrap(("HTTP/1.1 200 OK\r\nDate: " + DateTimeFormatter.RFC_1123_DATE_TIME.format(
                    ZonedDateTime.now(ZoneOffset.UTC)) + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII)));
        }

        @Override
        public Draft copyInstance() {
            return new Page();
        }
    }

    @Override
    public ServerHandshakeBuilder onWebsocketHandshakeReceivedAsServer(WebSocket conn, Draft draft, ClientHandshake request) throws InvalidDataException {
        ServerHandshakeBuilder b = super.onWebsocketHandshakeReceivedAsServer(conn, draft, request);
        if (draft instanceof Page) return b;
        State.User u;
        synchronized (st) {
            u = st.byUuid(request.getFieldValue("VoicePingToken"));
        }
        if (u == null) throw new InvalidDataException(CloseFrame.POLICY_VALIDATION, "unknown token");
        conn.setAttachment(new Session(u.id, request.getFieldValue("DeviceId")));
        return b;
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        Session s = conn.getAttachment();
        if (s == null) {
            ((WebSocketImpl) conn).flushAndClose(CloseFrame.NORMAL, "page sent", false);
            return;
        }
        synchronized (st) {
            WebSocket old = sockets.put(s.user, conn);
            if (old != null && old != conn && !Objects.equals(s.device, ((Session) old.getAttachment()).device) && old.isOpen()) {
                old.send(pack(PRIVATE, DUPLICATE_LOGIN, 0, s.user, null));
                old.close(CloseFrame.NORMAL, "signed in elsewhere");
            }
            st.online.add(s.user);
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        Session s = conn.getAttachment();
        if (s == null) return;
        synchronized (st) {
            if (sockets.get(s.user) == conn) {
                sockets.remove(s.user);
                st.online.remove(s.user);
                talks.remove(s.user);
            }
        }
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer bytes) {
        byte[] frame = new byte[bytes.remaining()];
        bytes.get(frame);
        Value[] f;
        try {
            f = MP.read(frame).asArrayValue().getElementArray();
        } catch (IOException | RuntimeException e) {
            return;
        }
        int ct = f[0].asIntegerValue().getInt(), type = f[1].asIntegerValue().getInt();
        int from = f[2].asIntegerValue().getInt(), to = f[3].asIntegerValue().getInt();
        Value pay = f[4];
        Session session = conn.getAttachment();
        int me = session.user;
        if (from != me || session.cut) return;
        synchronized (st) {
            switch (type) {
                case CONNECTION:
                    sendPending(me, conn);
                    break;
                case STATUS:
                    st.status.put(me, pay.asIntegerValue().getInt());
                    break;
                case CONNECTION_TEST:
                    conn.send(pack(PRIVATE, CONNECTION_CLEAN, 0, me, null));
                    break;
                case START: {
                    List<Integer> rcpt = recipients(ct, me, to);
                    if (rcpt == null) {
                        conn.send(pack(ct, ACK_START_FAIL, me, to, null));
                        break;
                    }
                    Talk t = new Talk();
                    t.channelType = ct;
                    t.to = to;
                    talks.put(me, t);
                    conn.send(pack(ct, ACK_START, me, to, null));
                    for (int r : rcpt) deliver(r, frame, null);
                    break;
                }
                case AUDIO: {
                    Talk t = talks.get(me);
                    if (t == null || t.to != to || t.channelType != ct || !pay.isRawValue()) break;
                    byte[] audio = pay.asRawValue().getByteArray();
                    t.audio.write(audio, 0, audio.length);
                    for (int r : recipients(ct, me, to)) deliver(r, frame, null);
                    break;
                }
                case STOP: {
                    Talk t = talks.remove(me);
                    if (t == null || t.to != to || t.channelType != ct) break;
                    long duration = System.currentTimeMillis() - t.start;
                    String id = ct + "_" + AUDIO + "_" + to + "_" + me + "_" + t.start + "_" + duration + "ms.opus";
                    State.Msg m = st.addMessage(id, ct, me, to, "audio/opus", duration, t.audio.toByteArray());
                    // receivers read the stop's id from a JSON object
                    String stop = st.gson.toJson(Collections.singletonMap("message_id", id));
                    for (int r : recipients(ct, me, to)) deliver(r, pack(ct, STOP, me, to, stop), m);
                    conn.send(pack(ct, ACK_END, me, to, id));
                    break;
                }
                case TEXT:
                case INTERACTIVE_TEXT: {
                    List<Integer> rcpt = recipients(ct, me, to);
                    if (rcpt == null || !pay.isRawValue()) break;
                    String payload = pay.asRawValue().getString(), text = payload, id = null;
                    try {
                        Map<?, ?> tmi = st.gson.fromJson(payload, Map.class);
                        id = (String) tmi.get("message_id");
                        text = (String) tmi.get("text");
                    } catch (RuntimeException e) {
                        // a bare text without an id
                    }
                    if (id == null) id = ct + "_" + TEXT + "_" + to + "_" + me + "_" + System.currentTimeMillis() + ".txt";
                    State.Msg m = st.addMessage(id, ct, me, to, "text/plain", 0, String.valueOf(text).getBytes(StandardCharsets.UTF_8));
                    for (int r : rcpt) deliver(r, frame, m);
                    conn.send(pack(ct, ACK_TEXT, me, to, id));
                    break;
                }
                case DELIVERED:
                case READ: {
                    if (type == DELIVERED && pending(me) != null && pay.isRawValue()) {
                        String ids = pay.asRawValue().getString();
                        List<?> acked = ids.startsWith("[") ? st.gson.fromJson(ids, List.class) : Collections.singletonList(ids);
                        for (int i = pending(me).size() - 1; i >= 0; i--)
                            if (acked.contains(pending(me).get(i).id)) pending(me).remove(i);
                    }
                    deliver(to, frame, null);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /** Private: the target user. Group: the channel's other members, if the sender is one. */
    private List<Integer> recipients(int ct, int from, int to) {
        if (ct == PRIVATE) return st.user(to) == null ? null : Collections.singletonList(to);
        State.Channel c = ct == GROUP ? st.channel(to) : null;
        if (c == null || !c.members.contains(from)) return null;
        List<Integer> l = new ArrayList<>(c.members);
        l.remove(Integer.valueOf(from));
        return l;
    }

    /** Sends to the user's socket; a private message to an offline user waits for them. */
    private void deliver(int user, byte[] frame, State.Msg m) {
        WebSocket w = sockets.get(user);
        if (w != null && w.isOpen()) {
            if (!((Session) w.getAttachment()).cut) w.send(frame);
        } else if (m != null && m.channelType == PRIVATE) {
            if (pending(user) == null) st.pending.put(user, new ArrayList<State.Msg>());
            pending(user).add(m);
        }
    }

    private List<State.Msg> pending(int user) {
        return st.pending.get(user);
    }

    /** Waiting private messages, one Offline_message frame per sender; they stay until delivered is acked. */
    private void sendPending(int me, WebSocket conn) {
        if (pending(me) == null) return;
        Map<Integer, List<Object>> bySender = new LinkedHashMap<>();
        for (State.Msg m : pending(me)) {
            if (!bySender.containsKey(m.from)) bySender.put(m.from, new ArrayList<>());
            bySender.get(m.from).add(st.offlineJson(m));
        }
        for (Map.Entry<Integer, List<Object>> e : bySender.entrySet())
            conn.send(pack(PRIVATE, OFFLINE, e.getKey(), me, st.gson.toJson(e.getValue())));
    }

    void cut(String username) {
        synchronized (st) {
            WebSocket w = sockets.get(st.byName(username).id);
            if (w != null) ((Session) w.getAttachment()).cut = true;
        }
    }

    void notifyMembers(State.Channel c, int type) {
        for (int u : c.members) deliver(u, pack(GROUP, type, 0, c.id, null), null);
    }

    static byte[] pack(int channelType, int type, int from, int to, Object payload) {
        try {
            BufferPacker p = MP.createBufferPacker();
            p.writeArrayBegin(5);
            p.write(channelType);
            p.write(type);
            p.write(from);
            p.write(to);
            if (payload == null) p.writeNil();
            else p.write(payload);
            p.writeArrayEnd();
            return p.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            failure = ex;
            started.countDown();
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }
}
