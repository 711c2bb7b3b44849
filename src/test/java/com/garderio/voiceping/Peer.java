package com.garderio.voiceping;

import com.garderio.voiceping.helper.MessageHelper;
import com.garderio.voiceping.helper.UserDataHelper;
import com.garderio.voiceping.model.Group;
import com.garderio.voiceping.model.Message;
import com.garderio.voiceping.model.RecordModel;
import com.garderio.voiceping.model.TextMessageIdentification;
import com.garderio.voiceping.model.User;
import com.garderio.voiceping.network.ServerConfig;
import com.garderio.voiceping.network.response.SignInResponse;
import com.garderio.voiceping.vp.S3Processor;
import com.garderio.voiceping.vp.constant.MessageType;
import com.google.gson.Gson;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;
import org.msgpack.MessagePack;
import org.msgpack.packer.BufferPacker;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import server.CompanyServer;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Another user's client: signs in over the server's REST API and talks over its WebSocket with the app's MessageHelper. */
public class Peer extends WebSocketClient {
    public static final MessageHelper MH = MessageHelper.getInstance();
    public final SignInResponse account;
    public final User user;
    private final BlockingQueue<Message> in = new LinkedBlockingQueue<>();

    public static Peer signIn(CompanyServer server, String username, String password) throws Exception {
        Group group = UserDataHelper.getGroup();
        String form = "grant_type=password&username=" + enc(username) + "&password=" + enc(password)
                + "&client_id=" + enc(group.getClient_id()) + "&client_secret=" + enc(group.getClient_secret());
        return new Peer(server, new Gson().fromJson(post(server.getHttpUrl() + ServerConfig.PATH_SIGN_IN, form), SignInResponse.class));
    }

    private Peer(CompanyServer server, SignInResponse account) throws InterruptedException {
        super(URI.create(server.getWsUrl()), new Draft_6455(), Collections.singletonMap("VoicePingToken", account.getUser().getUuid()), 0);
        this.account = account;
        this.user = account.getUser();
        assertTrue(connectBlocking());
        send(MH.createConnectMessage(user.getId()));
    }

    /** The next frame of the given type that reaches this client, skipping others. */
    public Message next(MessageType type) throws InterruptedException {
        for (Message m; (m = in.poll(10, TimeUnit.SECONDS)) != null; ) {
            if (m.messageType == type.getType()) return m;
        }
        fail("no " + type);
        return null;
    }

    /** Whether a frame of the given type has reached this client and waits to be taken. */
    public boolean has(MessageType type) {
        for (Message m : in) if (m.messageType == type.getType()) return true;
        return false;
    }

    /** Sends this client's read receipt (MessageHelper signs receipts as the app's own user). */
    public void read(int to, int channelType, String ackId) throws IOException {
        BufferPacker p = new MessagePack().createBufferPacker();
        p.writeArrayBegin(5).write(channelType).write(MessageType.read_message.getType()).write(user.getId()).write(to).write(ackId).writeArrayEnd();
        send(p.toByteArray());
    }

    /** Puts the picture in the store, as the app's S3 client does, and sends it to the channel; returns the message id. */
    public String sendPicture(CompanyServer server, int channel, String key, byte[] jpeg) throws IOException {
        put(server, S3Processor.INTRANET_IMG_BUCKET + "/" + key, jpeg);
        String id = TextMessageIdentification.generateMessageID(2, MessageType.Text.getType(), channel, user.getId(), System.currentTimeMillis());
        send(MH.createTextMessageForSending(2, user.getId(), channel, new Gson().toJson(new TextMessageIdentification(id, RecordModel.generateImageMessageContent(key)))));
        return id;
    }

    /** Puts the object in the server's store under that key, as the app's S3 client does. */
    public static void put(CompanyServer server, String key, byte[] body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getHttpUrl() + "/" + key).openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        c.getOutputStream().write(body);
        assertTrue(c.getResponseCode() == 200);
    }

    /** Erin Outsider, of another company, whom the app knows only once it asks the server. */
    public static void signUpOutsider(CompanyServer server) throws IOException {
        post(server.getHttpUrl() + "/api/v2/signup", "client_id=" + UserDataHelper.getGroup().getClient_id()
                + "&client_secret=" + UserDataHelper.getGroup().getClient_secret()
                + "&username=erin@other.test&password=p&confirmPassword=p&fullname=Erin+Outsider&email=erin@other.test&company=Other");
    }

    private static String enc(String s) throws IOException {
        return URLEncoder.encode(s, "UTF-8");
    }

    public static String post(String url, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }

    @Override
    public void onMessage(ByteBuffer bytes) {
        in.add(MH.unpackMessage(bytes.array()));
    }

    @Override
    public void onOpen(ServerHandshake h) {
    }

    @Override
    public void onMessage(String message) {
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
    }

    @Override
    public void onError(Exception ex) {
    }
}
