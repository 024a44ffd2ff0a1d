package standin;

import org.json.JSONObject;
import org.w3c.dom.Element;

import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the SNS services (Sina Weibo, Renren) as the program meets them: their OAuth sign-in
 * (an authorization that hands the signed-in SNS user's code to the callback, and the token
 * exchange, which gives a token only for a consumer key and secret that it knows and a code that
 * it handed out), the API's binding of an SNS account with that token or through the binding page
 * (which the passport opens for a user whose pass token it checked, and which takes the code of the
 * SNS's sign-in itself), the SNS users' profile pages, publishing to the bound account, and Weibo
 * private messages, which travel over XMPP on channel 21 between the user and Weibo users
 * (uid@weibo.com) through the service JID. Signing in with Weibo goes through the same
 * authorization, for the sign-in service as the consumer: its callback (a page of the sign-in host,
 * which the program takes from the web view and asks itself) signs in the user who bound the Weibo
 * account that the code is for.
 */
public class SnsPart implements Part {
    public static final String WEIBO_DOMAIN = "@weibo.com";
    /** The sign-in service's key as a consumer of the SNS, and the callback that gets its codes. */
    static final String SIGN_IN_KEY = "sign-in";
    static final String SIGN_IN_CALLBACK = "https://auth.example/sns/user/loginCallback";

    /** An SNS account, as its sign-in knows it. */
    public static class SnsUser {
        public final String uid;
        public final String screenName;

        SnsUser(String uid, String screenName) {
            this.uid = uid;
            this.screenName = screenName;
        }
    }

    /** A Weibo private message between a user and a Weibo user, or a post published to an SNS. */
    public static class Post {
        public final String user;
        public final String snsType;
        public final String peer;
        public final String text;

        Post(String user, String snsType, String peer, String text) {
            this.user = user;
            this.snsType = snsType;
            this.peer = peer;
            this.text = text;
        }
    }

    /** The consumers (applications) that the SNS knows: key to secret. */
    public final Map<String, String> consumers = new ConcurrentHashMap<String, String>();
    /** The SNS user who is signed in at the SNS's sign-in page, as a test signs one in. */
    public volatile SnsUser signedIn;
    private final Map<String, SnsUser> codes = new ConcurrentHashMap<String, SnsUser>();
    private final Map<String, SnsUser> tokens = new ConcurrentHashMap<String, SnsUser>();
    /** The SNS users who signed in, by uid; the users whom the passport sent to the binding page, by ticket. */
    private final Map<String, SnsUser> users = new ConcurrentHashMap<String, SnsUser>();
    private final Map<String, Store.Account> tickets = new ConcurrentHashMap<String, Store.Account>();
    /** The messages that users sent to Weibo users. */
    public final List<Post> weiboMessages = new CopyOnWriteArrayList<Post>();
    /** What users published to their bound SNS accounts. */
    public final List<Post> published = new CopyOnWriteArrayList<Post>();
    private StandInServer server;

    @Override
    public void register(StandInServer server) {
        this.server = server;
        consumers.put(SIGN_IN_KEY, server.store.randomHex(8));
        // Sina Weibo's and Renren's OAuth 2.0 paths
        server.http.on("GET", "/oauth2/authorize|/oauth/authorize", this::authorize);
        // The token endpoint is registered for every HTTP method, so a GET exchange works here
        // too, where OAuth 2.0 has the client send token requests only by POST.
        server.http.on("*", "/oauth2/access_token|/oauth/token", this::accessToken);
        server.http.on("POST", "/sns/user/(\\d+)/bind", this::bind);
        server.http.on("POST", "/sns/user/loginAuth", this::logInAuth);
        server.http.on("GET", "/sns/user/loginCallback", this::logInCallback);
        server.http.on("GET", "/sns/client/verify", this::clientVerify);
        server.http.on("GET", "/sns/user/bindAuth", this::bindAuth);
        server.http.on("GET", "/u/(\\w+)", r -> users.containsKey(r.group(1)) ? page(users.get(r.group(1)).screenName) : null);
        server.http.on("POST", "/v3/user/(\\d+)/sns/publish", r -> publish(r, r.param("sns_type", ""), r.param("text", "")));
        server.http.on("POST", "/v3/user/(\\d+)/weibo", r -> publish(r, "SINA_WEIBO", r.param("content", "")));
        server.xmpp.addHandler(this::weiboMessage);
    }

    /** Signs an SNS user in at the SNS's page: the next authorization is that user's. */
    public SnsUser signIn(String uid, String screenName) {
        signedIn = new SnsUser(uid, screenName);
        users.put(uid, signedIn);
        return signedIn;
    }

    /** The SNS account of a type that a user bound, null when none. */
    public String boundUid(Store.Account user, String snsType) {
        return user.settings.get("sns." + snsType);
    }

    /** A Weibo user's private message to a user who bound Weibo, as Weibo's service delivers it on channel 21. */
    public void sendWeiboMessage(String fromUid, Store.Account to, String text) throws Exception {
        if (boundUid(to, "SINA_WEIBO") == null) {
            throw new IllegalStateException(to.id + " bound no Weibo account");
        }
        Element message = Xmpp.parse("<message from='" + fromUid + WEIBO_DOMAIN + "' to='" + to.jid() + "' id='"
                + server.xmpp.nextId() + "' type='chat'><body>" + text.replace("&", "&amp;").replace("<", "&lt;")
                + "</body></message>");
        Xmpp.setProperty(message, "chid", "21");
        server.xmpp.deliver(to.jid(), message);
    }

    /** The signed-in SNS user grants the consumer a code, which goes to its callback. */
    private Object authorize(HttpApi.Request request) throws Exception {
        String redirect = request.param("redirect_uri", "");
        SnsUser user = signedIn;
        // Unlike an OAuth 2.0 authorization endpoint, which would show its sign-in and consent
        // page, this one fails with 400 when no SNS user is signed in; it also never reads
        // response_type or checks redirect_uri against an address registered for the client, so
        // any non-empty address is taken.
        if (user == null || !consumers.containsKey(request.param("client_id", "")) || redirect.length() == 0) {
            return new HttpApi.Reply(400, "{\"error\":\"invalid_request\"}");
        }
        String code = server.store.randomHex(8);
        codes.put(code, user);
        // Only the code is added to the callback address; a state parameter that the client sent
        // is dropped, whereas OAuth 2.0 hands it back unchanged along with the code.
        return redirect(redirect, "code", code);
    }

    /** An answer that sends the browser on to the address with one more parameter. */
    private static HttpApi.Reply redirect(String address, String name, String value) throws Exception {
        HttpApi.Reply reply = new HttpApi.Reply(302, "");
        reply.headers.put("Location", address + (address.contains("?") ? "&" : "?") + name + "=" + URLEncoder.encode(value, "UTF-8"));
        return reply;
    }

    /** A web page that shows the text. */
    private static HttpApi.Reply page(String text) {
        HttpApi.Reply reply = new HttpApi.Reply(200, "<html><body>" + text + "</body></html>");
        reply.contentType = "text/html; charset=utf-8";
        return reply;
    }

    /** The passport checks the user's pass token and sends the page on to its callback with a ticket for the user. */
    private Object clientVerify(HttpApi.Request request) throws Exception {
        Store.Account user = server.store.find(request.param("userId", ""));
        if (user == null || user.passToken == null || !user.passToken.equals(request.param("passToken"))) {
            return new HttpApi.Reply(403, "");
        }
        String ticket = server.store.randomHex(8);
        tickets.put(ticket, user);
        return redirect(request.param("callback", ""), "ticket", ticket);
    }

    /**
     * The binding page of the passport's user: it sends the browser to Weibo's sign-in for the
     * application ("appid"), which comes back here with its code, and binds that Weibo user.
     */
    private Object bindAuth(HttpApi.Request request) throws Exception {
        String ticket = request.param("ticket", "");
        Store.Account user = tickets.get(ticket);
        if (user == null) {
            return new HttpApi.Reply(403, "");
        }
        if (request.param("code") == null) {
            String back = "http://" + server.httpHost() + "/sns/user/bindAuth?ticket=" + ticket;
            return redirect("http://" + server.httpHost() + "/oauth2/authorize?display=mobile&client_id="
                    + URLEncoder.encode(request.param("appid", ""), "UTF-8"), "redirect_uri", back);
        }
        SnsUser snsUser = codes.remove(request.param("code"));
        if (snsUser == null) {
            return new HttpApi.Reply(403, "");
        }
        tickets.remove(ticket);
        user.settings.put("sns.SINA_WEIBO", snsUser.uid);
        return page(snsUser.screenName);
    }

    /** A code that authorize handed out, once, for a consumer's key and secret, gives an access token. */
    private Object accessToken(HttpApi.Request request) throws Exception {
        String secret = consumers.get(request.param("client_id", ""));
        // Codes here work once but never expire, and grant_type and redirect_uri are not read,
        // where OAuth 2.0 gives codes a short lifetime, requires grant_type=authorization_code and
        // checks that redirect_uri equals the one sent to the authorization.
        SnsUser user = codes.remove(request.param("code", ""));
        if (secret == null || !secret.equals(request.param("client_secret")) || user == null) {
            return new HttpApi.Reply(400, "{\"error\":\"invalid_grant\"}");
        }
        String token = server.store.randomHex(16);
        tokens.put(token, user);
        return new JSONObject().put("access_token", token).put("expires_in", 86400).put("uid", user.uid).toString();
    }

    /** Binds the SNS account whose token the user sends to the user. */
    private Object bind(HttpApi.Request request) throws Exception {
        Store.Account user = request.owner();
        SnsUser snsUser = tokens.get(request.param("access_token", ""));
        if (user == null) {
            return HttpApi.err("401");
        }
        if (snsUser == null) {
            return HttpApi.err("24003");
        }
        user.settings.put("sns." + request.param("sns_type", ""), snsUser.uid);
        return HttpApi.ok(new JSONObject().put("screenName", snsUser.screenName)
                .put("url", "http://" + server.httpHost() + "/u/" + snsUser.uid).put("verified", false));
    }

    /** Sign-in with Weibo starts at the SNS's authorization page, named in the Location. */
    private Object logInAuth(HttpApi.Request request) throws Exception {
        HttpApi.Reply reply = new HttpApi.Reply(200, HttpApi.ok(null));
        reply.headers.put("Location", "http://" + server.httpHost() + "/oauth2/authorize?client_id=" + SIGN_IN_KEY
                + "&redirect_uri=" + URLEncoder.encode(SIGN_IN_CALLBACK, "UTF-8"));
        return reply;
    }

    /** The code that authorize gave signs in the user who bound that Weibo account, as sign-in's first step. */
    private Object logInCallback(HttpApi.Request request) {
        SnsUser snsUser = codes.remove(request.param("code", ""));
        for (Store.Account account : server.store.all()) {
            if (snsUser != null && snsUser.uid.equals(boundUid(account, "SINA_WEIBO"))) {
                return server.part(AccountsPart.class).firstStep(account);
            }
        }
        return HttpApi.err("401");
    }

    private Object publish(HttpApi.Request request, String snsType, String text) throws Exception {
        Store.Account user = request.owner();
        if (user == null) {
            return HttpApi.err("401");
        }
        if (boundUid(user, snsType) == null) {
            return HttpApi.err("24003");
        }
        published.add(new Post(user.id, snsType, boundUid(user, snsType), text));
        return HttpApi.ok(null);
    }

    /**
     * Messages to the service JID on channel 21: one that a user who bound Weibo routes to a Weibo
     * user ("sina_ext route_to") is kept as that user's message; acknowledgements and read receipts
     * are taken.
     */
    private boolean weiboMessage(Xmpp.Session session, Element stanza) throws Exception {
        if (!"message".equals(stanza.getTagName()) || !Store.DOMAIN.equals(stanza.getAttribute("to"))
                || !"21".equals(Xmpp.property(stanza, "chid"))) {
            return false;
        }
        Element ext = Xmpp.child(stanza, "sina_ext");
        Element body = Xmpp.child(stanza, "body");
        if (ext != null && ext.getAttribute("route_to").endsWith(WEIBO_DOMAIN) && session.account() != null
                && boundUid(session.account(), "SINA_WEIBO") != null) {
            weiboMessages.add(new Post(Store.bareId(session.jid), "SINA_WEIBO",
                    ext.getAttribute("route_to").replace(WEIBO_DOMAIN, ""), body == null ? "" : body.getTextContent()));
        }
        return true;
    }
}
