// Stand-in for the company server the app signs in to: REST API and object store (HTTP), router (WebSocket), SMTP, on loopback.
package server;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Keeps its state in memory, seeded from seed.json on the class path. Port 0 picks a free port.
 * Run alone: {@code server.CompanyServer [httpPort wsPort smtpPort]} (default 8080 8081 3025).
 */
public class CompanyServer {
    private static final String LOOPBACK = InetAddress.getLoopbackAddress().getHostAddress();
    private final int httpPort, wsPort, smtpPort;
    private HttpServer http;
    private Relay relay;
    private GreenMail mail;
    private State st;

    public CompanyServer(int httpPort, int wsPort, int smtpPort) {
        this.httpPort = httpPort;
        this.wsPort = wsPort;
        this.smtpPort = smtpPort;
    }

    public CompanyServer start() throws IOException, InterruptedException {
        st = new State(new InputStreamReader(CompanyServer.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8));
        relay = new Relay(st, new InetSocketAddress(LOOPBACK, wsPort));
        relay.start();
        if (!relay.started.await(10, TimeUnit.SECONDS) || relay.failure != null)
            throw new IOException("WebSocket port " + wsPort + ": " + relay.failure);
        http = HttpServer.create(new InetSocketAddress(LOOPBACK, httpPort), 0);
        http.createContext("/", new Api(st, relay));
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        mail = new GreenMail(new ServerSetup(smtpPort, LOOPBACK, ServerSetup.PROTOCOL_SMTP))
                .withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
        mail.start();
        st.httpBase = getHttpUrl();
        st.wsUrl = getWsUrl();
        return this;
    }

    public void stop() throws IOException, InterruptedException {
        if (mail != null) mail.stop();
        if (http != null) http.stop(0);
        if (relay != null) relay.stop(1000);
    }

    public int getHttpPort() { return http.getAddress().getPort(); }
    public int getWsPort() { return relay.getPort(); }
    public int getSmtpPort() { return mail.getSmtp().getPort(); }
    public String getHost() { return LOOPBACK; }
    public String getHttpUrl() { return "http://" + LOOPBACK + ":" + getHttpPort(); }
    public String getWsUrl() { return "ws://" + LOOPBACK + ":" + getWsPort(); }
    /** The reply a user chose to an interactive text, by its message id: option_id, title, user_id; null if none. */
    public Map<String, String> getReply(String messageId) {
        synchronized (st) {
            return st.replies.get(messageId);
        }
    }

    /** The user's connection to the router stops carrying frames, as when a network fails unnoticed; a new one works. */
    public void cut(String username) {
        relay.cut(username);
    }

    /** The mail the SMTP server received. */
    public GreenMail getMail() { return mail; }

    public static void main(String[] args) throws Exception {
        CompanyServer s = new CompanyServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? Integer.parseInt(args[1]) : 8081, args.length > 2 ? Integer.parseInt(args[2]) : 3025).start();
        System.out.println("Company server: REST and store " + s.getHttpUrl() + ", router " + s.getWsUrl() + ", SMTP " + s.getHost() + ":" + s.getSmtpPort());
    }
}
