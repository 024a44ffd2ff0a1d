/*
 * acceptLoop gives each connection a Session and a reader thread, and read cuts the stream into
 * depth-one stanzas by counting tags. handle accepts the xm bind IQ and drops anything else from
 * an unbound session. Otherwise it stamps the session's JID as from, offers the stanza to the
 * parts' handlers in order, and then routes it by its to attribute, answering a get or set IQ that
 * cannot be routed with 503. deliver writes to every bound session of the bare JID, adding the
 * first channel as chid when the stanza has none. When no session is bound, it queues the stanza
 * in offline unless it is a presence or marked transient, and bind empties that queue. bind adds
 * sessions to the shared bound map, and close and kick remove them.
 */
package standin;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicLong;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * Stand-in for the program's XMPP push server (XMPushService talks to it over Smack): the stream,
 * the program's bind IQ (`<bind xmlns="xm" chid token method kick>`, the token is the one that
 * sign-in handed out; with kick it takes the channel from the user's other sessions, which get an
 * error presence on it: cancel, multi-login), and messages, presences and IQs routed between bound
 * users by their JIDs.
 * A stanza for a user who is not bound is kept until that user binds. Each stanza delivered carries
 * the channel id property that the program reads. Parts add handlers for the stanzas that the
 * server itself answers (group, call and other services).
 */
public class Xmpp {
    public static final String PROPERTIES_NS = "http://www.jivesoftware.com/xmlns/xmpp/properties";

    /** A part's handler: true when it took the stanza, which then is not routed. */
    public interface StanzaHandler {
        boolean handle(Session from, Element stanza) throws Exception;
    }

    /** One client connection; bound once its bind IQ was accepted. */
    public class Session {
        private final Socket socket;
        private final Writer writer;
        /** The full JID that the session bound, null before. */
        public volatile String jid;
        public final Set<String> channels = new CopyOnWriteArraySet<String>();
        /** What the client told of itself when it bound (its bind's client_attrs: calls, video, model). */
        public volatile Element clientAttrs;

        Session(Socket socket) throws IOException {
            this.socket = socket;
            this.writer = socket == null ? null : new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
        }

        public String bareJid() {
            return jid == null ? null : jid.split("/")[0];
        }

        public Store.Account account() {
            return jid == null ? null : store.find(Store.bareId(jid));
        }

        /** Writes a stanza to this client; a session that stands for a user without a socket sends nothing. */
        public void write(String xml) {
            if (writer == null) {
                return;
            }
            try {
                synchronized (writer) {
                    writer.write(xml);
                    writer.flush();
                }
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException e) {
                // already closed
            }
            String bare = bareJid();
            if (bare != null) {
                List<Session> list = bound.get(bare);
                if (list != null) {
                    list.remove(this);
                }
            }
        }
    }

    private final Store store;
    private final ServerSocket server;
    private final List<StanzaHandler> handlers = new CopyOnWriteArrayList<StanzaHandler>();
    private final Map<String, List<Session>> bound = new ConcurrentHashMap<String, List<Session>>();
    private final Map<String, List<Element>> offline = new ConcurrentHashMap<String, List<Element>>();
    private final List<Session> sessions = new CopyOnWriteArrayList<Session>();
    private final AtomicLong ids = new AtomicLong();

    Xmpp(Store store, int port) throws IOException {
        this.store = store;
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = StandInServer.daemons("standin-xmpp").newThread(this::acceptLoop);
        accept.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    public void addHandler(StanzaHandler handler) {
        handlers.add(handler);
    }

    /** Whether a client of that user (bare JID or id) is bound now. */
    public boolean isBound(String jid) {
        List<Session> list = bound.get(bareJid(jid));
        return list != null && !list.isEmpty();
    }

    /** The clients of that user (bare JID or id) bound now. */
    public List<Session> boundSessions(String jid) {
        List<Session> list = bound.get(bareJid(jid));
        return list == null ? new ArrayList<Session>() : list;
    }

    /** Routes a stanza as though the client of the given user had sent it: how other users act in a run. */
    public void sendFrom(String fromJid, String xml) throws Exception {
        Session session = new Session(null);
        session.jid = fromJid;
        Element stanza = parse(xml);
        stanza.setAttribute("from", fromJid);
        handle(session, stanza);
    }

    /** Hands a stanza to the bound clients of a user, or keeps it until one binds. */
    public void deliver(String toJid, Element stanza) {
        String bare = bareJid(toJid);
        List<Session> list = bound.get(bare);
        if (list == null || list.isEmpty()) {
            if (!"presence".equals(stanza.getTagName()) && !"true".equals(property(stanza, "transient"))) {
                offline.computeIfAbsent(bare, k -> new CopyOnWriteArrayList<Element>()).add(stanza);
            }
            return;
        }
        for (Session session : list) {
            if (property(stanza, "chid") == null && !session.channels.isEmpty()) {
                setProperty(stanza, "chid", session.channels.iterator().next());
            }
            session.write(toXml(stanza));
        }
    }

    public void deliver(String toJid, String xml) throws Exception {
        deliver(toJid, parse(xml));
    }

    /** A packet id of the server's own. */
    public String nextId() {
        return "standin" + ids.incrementAndGet();
    }

    void stop() {
        try {
            server.close();
        } catch (IOException e) {
            // closed
        }
        for (Session session : sessions) {
            session.write("</stream:stream>");
            session.close();
        }
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Session session = new Session(socket);
                sessions.add(session);
                StandInServer.daemons("standin-xmpp-session").newThread(() -> read(session)).start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Splits the stream into its opening tag and the stanzas at depth one, and answers each. */
    private void read(Session session) {
        try {
            Reader in = new InputStreamReader(session.socket.getInputStream(), "UTF-8");
            StringBuilder stanza = new StringBuilder();
            int depth = 0;
            int c;
            while ((c = in.read()) >= 0) {
                if (c != '<') {
                    if (depth > 0) {
                        stanza.append((char) c);
                    }
                    continue;
                }
                String tag = readTag(in);
                if (tag.startsWith("<?") || tag.startsWith("<!")) {
                    continue;
                }
                if (tag.startsWith("<stream:stream")) {
                    // Unlike an RFC 6120 server, it offers empty stream features, so there is no
                    // TLS or SASL, and the only credential checked is the token in the bind IQ.
                    session.write("<?xml version='1.0' encoding='UTF-8'?><stream:stream xmlns='jabber:client'"
                            + " xmlns:stream='http://etherx.jabber.org/streams' from='" + Store.DOMAIN + "' id='"
                            + nextId() + "' version='1.0'><stream:features></stream:features>");
                    continue;
                }
                if (tag.startsWith("</stream:stream")) {
                    break;
                }
                stanza.append(tag);
                if (tag.startsWith("</")) {
                    depth--;
                } else if (!tag.endsWith("/>")) {
                    depth++;
                }
                if (depth == 0) {
                    String xml = stanza.toString();
                    stanza.setLength(0);
                    try {
                        handle(session, parse(xml));
                    } catch (Exception e) {
                        System.err.println("stand-in xmpp: failed on " + xml + ": " + e);
                        e.printStackTrace();
                    }
                }
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            session.close();
            sessions.remove(session);
        }
    }

    private static String readTag(Reader in) throws IOException {
        StringBuilder tag = new StringBuilder("<");
        char quote = 0;
        int c;
        while ((c = in.read()) >= 0) {
            tag.append((char) c);
            if (quote != 0) {
                if (c == quote) {
                    quote = 0;
                }
            } else if (c == '"' || c == '\'') {
                quote = (char) c;
            } else if (c == '>') {
                break;
            }
        }
        return tag.toString();
    }

    private void handle(Session session, Element stanza) throws Exception {
        Element bind = child(stanza, "bind");
        if ("iq".equals(stanza.getTagName()) && bind != null && "xm".equals(bind.getNamespaceURI())) {
            bind(session, stanza, bind);
            return;
        }
        if (session.jid == null) {
            return;
        }
        stanza.setAttribute("from", session.jid);
        for (StanzaHandler handler : handlers) {
            if (handler.handle(session, stanza)) {
                return;
            }
        }
        String to = stanza.getAttribute("to");
        if (to.length() > 0 && store.find(Store.bareId(to)) != null && to.contains("@")) {
            deliver(to, stanza);
        } else if ("iq".equals(stanza.getTagName())
                && ("get".equals(stanza.getAttribute("type")) || "set".equals(stanza.getAttribute("type")))) {
            session.write("<iq type='error' id='" + stanza.getAttribute("id") + "' to='" + session.jid
                    + "'><error code='503' type='cancel'><service-unavailable"
                    + " xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>");
        }
    }

    /** Accepts the bind of a channel with the token that sign-in gave that user, and hands over what was kept. */
    private void bind(Session session, Element iq, Element bind) throws Exception {
        String from = iq.getAttribute("from");
        Store.Account account = store.find(Store.bareId(from));
        String id = iq.getAttribute("id");
        if (account == null || account.token == null || !account.token.equals(bind.getAttribute("token"))) {
            session.write("<iq type='error' id='" + id + "'><error code='401' type='auth'><not-authorized"
                    + " xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>");
            return;
        }
        // the program names its user by full JID, or by id alone when it reconnects
        session.jid = bareJid(from) + (from.contains("/") ? from.substring(from.indexOf('/')) : "/standin");
        String chid = bind.getAttribute("chid");
        List<Session> list = bound.computeIfAbsent(session.bareJid(), k -> new CopyOnWriteArrayList<Session>());
        for (Session other : list) {
            // a bind with kick takes the channel from the user's other device, which is told so
            if (other != session && "true".equals(bind.getAttribute("kick")) && other.channels.remove(chid)) {
                Element kicked = parse("<presence type='error' to='" + other.jid + "'><error type='cancel'><multi-login"
                        + " xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></presence>");
                setProperty(kicked, "chid", chid);
                other.write(toXml(kicked));
                if (other.channels.isEmpty()) {
                    list.remove(other);
                }
            }
        }
        session.channels.add(chid);
        session.clientAttrs = child(bind, "client_attrs");
        list.add(session);
        session.write("<iq type='result' id='" + id + "' to='" + session.jid + "'/>");
        List<Element> kept = offline.remove(session.bareJid());
        if (kept != null) {
            for (Element stanza : kept) {
                deliver(session.bareJid(), stanza);
            }
        }
    }

    public static String bareJid(String jid) {
        String bare = jid.split("/")[0];
        return bare.contains("@") ? bare : bare + "@" + Store.DOMAIN;
    }

    /** The first child element of that name (any namespace); null when none. */
    public static Element child(Element parent, String name) {
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node instanceof Element && name.equals(((Element) node).getTagName())) {
                return (Element) node;
            }
        }
        return null;
    }

    /** The child elements of that name. */
    public static List<Element> children(Element parent, String name) {
        List<Element> result = new ArrayList<Element>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node instanceof Element && (name == null || name.equals(((Element) node).getTagName()))) {
                result.add((Element) node);
            }
        }
        return result;
    }

    /** The value of a Smack packet property (chid, type, transient, ...); null when none. */
    public static String property(Element stanza, String name) {
        Element properties = child(stanza, "properties");
        if (properties == null) {
            return null;
        }
        for (Element property : children(properties, "property")) {
            Element n = child(property, "name");
            Element v = child(property, "value");
            if (n != null && v != null && name.equals(n.getTextContent())) {
                return v.getTextContent();
            }
        }
        return null;
    }

    public static void setProperty(Element stanza, String name, String value) {
        Document doc = stanza.getOwnerDocument();
        Element properties = child(stanza, "properties");
        if (properties == null) {
            properties = doc.createElementNS(PROPERTIES_NS, "properties");
            stanza.appendChild(properties);
        }
        Element property = doc.createElementNS(PROPERTIES_NS, "property");
        Element n = doc.createElementNS(PROPERTIES_NS, "name");
        n.setTextContent(name);
        Element v = doc.createElementNS(PROPERTIES_NS, "value");
        v.setAttribute("type", "string");
        v.setTextContent(value);
        property.appendChild(n);
        property.appendChild(v);
        properties.appendChild(property);
    }

    public static Element parse(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
    }

    public static String toXml(Element element) {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter out = new StringWriter();
            transformer.transform(new DOMSource(element), new StreamResult(out));
            return out.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
