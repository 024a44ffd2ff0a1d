package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the program's servers, which can't be had: the HTTP API and file hosts and the
 * sign-in service (HttpApi), the XMPP push server (Xmpp) and the STUN server (Stun), on 127.0.0.1
 * at ports that they pick, with their data in memory (Store and the parts). Run it alone with
 * main, or in-process with start(); the program reaches it through its host settings.
 */
public class StandInServer {
    public final Store store = new Store();
    public final HttpApi http;
    public final Xmpp xmpp;
    public final Stun stun;
    private final List<Part> parts = new ArrayList<Part>();

    private StandInServer(int httpPort, int xmppPort, int stunPort) throws IOException {
        http = new HttpApi(store, httpPort);
        xmpp = new Xmpp(store, xmppPort);
        stun = new Stun(stunPort);
        add(new AccountsPart());
        add(new SettingsPart());
        add(new FilesPart());
        add(new ChatPart());
        add(new CallsPart());
        add(new NoticesPart());
        add(new GroupsPart());
        add(new SixinPart());
        add(new SnsPart());
        add(new FriendsPart());
        add(new MiliPart());
        add(new PplPart());
        add(new AppsPart());
        add(new WallPart());
        add(new LbsPart());
        add(new SyncPart());
    }

    /** Starts every stand-in at ports that the system picks. */
    public static StandInServer start() throws IOException {
        return new StandInServer(0, 0, 0);
    }

    private void add(Part part) {
        parts.add(part);
        part.register(this);
    }

    /** The part of that class, for the parts that read each other's data. */
    public <T extends Part> T part(Class<T> type) {
        for (Part part : parts) {
            if (type.isInstance(part)) {
                return type.cast(part);
            }
        }
        throw new IllegalArgumentException("no part " + type.getName());
    }

    /** host:port of the HTTP hosts, as the program's host settings keep hosts. */
    public String httpHost() {
        return "127.0.0.1:" + http.port();
    }

    public String xmppHost() {
        return "127.0.0.1:" + xmpp.port();
    }

    public void stop() {
        http.stop();
        xmpp.stop();
        stun.stop();
    }

    static ThreadFactory daemons(String name) {
        AtomicInteger count = new AtomicInteger();
        return runnable -> {
            Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        };
    }

    /** Runs the stand-ins alone: ports from the arguments (HTTP, XMPP, STUN; 0 or none picks one). */
    public static void main(String[] args) throws Exception {
        int[] ports = new int[3];
        for (int i = 0; i < args.length && i < 3; i++) {
            ports[i] = Integer.parseInt(args[i]);
        }
        StandInServer server = new StandInServer(ports[0], ports[1], ports[2]);
        System.out.println("http " + server.httpHost() + " xmpp " + server.xmppHost() + " stun 127.0.0.1:"
                + server.stun.port());
        Thread.currentThread().join();
    }
}
