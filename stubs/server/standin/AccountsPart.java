package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the sign-up and sign-in service and the account paths of the API. Sign-up makes an
 * account with a password of the service's choosing, which the program replaces; sign-in accepts
 * the hash of the user's password, names a second step (the Location) that checks the program's
 * signature of the nonce, and then hands out the tokens; any other hash is refused. Binding a phone
 * keeps a verification code for that user (the start reads it as the user reads the SMS); the
 * registration SMS that a device sends from its SIM card binds the sender's number (receiveSms). A
 * forgotten password is replaced by a new one, sent to the phone or e-mail that the user bound. The
 * second step tells of a newer release of the program, and refuses a program older than a release
 * that is forced (402).
 */
public class AccountsPart implements Part {
    private StandInServer server;
    /** The new passwords that forgotten-password requests sent, by the phone or e-mail they went to. */
    public final Map<String, String> sentPasswords = new ConcurrentHashMap<String, String>();

    @Override
    public void register(StandInServer server) {
        this.server = server;
        HttpApi http = server.http;
        http.on("POST", "/v2.6/user", this::signUp);
        http.on("POST", "/sns/user/serviceLoginAuth", this::logInByHash);
        http.on("GET", "/sns/user/serviceLogin", this::logInByToken);
        http.on("GET", "/sns/user/sts", this::secondStep);
        http.on("POST", "/v3/user/(\\d+)/password/put", this::changePassword);
        http.on("POST", "/v3/user/(\\d+)/phone/put", this::bindPhone);
        http.on("GET", "/sns/user/(\\d+)/sharedfile/([^/]+)", this::verifyCode);
        http.on("POST", "/v3/user/(\\d+)/email/put", this::bindEmail);
        http.on("POST", "/sns/user/password", this::forgotPassword);
        http.on("POST", "/v3/user/(\\d+)/externalid/delete", this::unbind);
        http.on("GET", "/v3/user/historyid", this::history);
    }

    /**
     * An SMS that a device sent to the service's number, as the operator hands it on: the
     * registration SMS ("bd" user id "/" device) binds the sender's number to that user.
     */
    public void receiveSms(String from, String text) {
        Store.Account account = text.startsWith("bd") ? server.store.find(text.substring(2).split("/")[0]) : null;
        if (account != null && from != null) {
            account.phone = from;
        }
    }

    /** A new account named as the program asks; its first password goes back to the program. */
    private Object signUp(HttpApi.Request request) throws Exception {
        String nickname = request.param("nickname");
        if (nickname == null || nickname.trim().length() == 0) {
            return HttpApi.err("400");
        }
        Store.Account account = server.store.create(nickname, request.param("phone"));
        String password = server.store.randomHex(8);
        account.passwordHash = Store.md5(password);
        account.settings.put("service_password", account.passwordHash);
        return HttpApi.ok(new JSONObject().put("userid", account.id).put("password", password));
    }

    private Object logInByHash(HttpApi.Request request) {
        Store.Account account = server.store.find(request.param("user"));
        if (account == null || account.passwordHash == null || !account.passwordHash.equals(request.param("hash"))) {
            return HttpApi.err("401");
        }
        return firstStep(account);
    }

    /** Signing in again with the pass token (or service token) that the first sign-in gave. */
    private Object logInByToken(HttpApi.Request request) {
        Store.Account account = server.store.find(request.cookies.get("userId"));
        String token = request.cookies.containsKey("passToken") ? request.cookies.get("passToken")
                : request.cookies.get("serviceToken");
        if (account == null || token == null || account != server.store.byToken(token)) {
            return HttpApi.err("401");
        }
        return firstStep(account);
    }

    /**
     * A forgotten password, asked for by user id, phone or e-mail. By id without a hint the answer
     * lists the phone and e-mail that the user bound (as an error whose R is that list, as the
     * client reads it); else a new password goes to the hint, phone or e-mail (sentPasswords).
     */
    private Object forgotPassword(HttpApi.Request request) throws Exception {
        Store.Account account = server.store.find(request.param("id"));
        if (account == null) {
            return HttpApi.err("unbinded");
        }
        String type = request.param("type", "");
        String to = "UID".equals(type) ? request.param("hint") : "PH".equals(type) ? account.phone : account.email;
        JSONArray bound = new JSONArray();
        for (String[] id : new String[][] {{account.phone, "PH"}, {account.email, "EM"}}) {
            if (id[0] != null && id[0].length() > 0) {
                bound.put(new JSONObject().put("externalId", id[0]).put("type", id[1]));
            }
        }
        if (to == null) {
            return HttpApi.err(bound.length() == 0 ? "unbinded" : bound.toString());
        }
        if (!to.equals(account.phone) && !to.equals(account.email)) {
            return HttpApi.err("unbinded");
        }
        String password = server.store.randomHex(4);
        account.passwordHash = Store.md5(password);
        sentPasswords.put(to, password);
        return HttpApi.ok(null);
    }

    /** The answer that names the second step, with the user id, pass token and the nonce to sign. */
    Object firstStep(Store.Account account) {
        server.store.issueTokens(account);
        HttpApi.Reply reply = new HttpApi.Reply(200, HttpApi.ok(null));
        reply.headers.put("Location", "http://" + server.httpHost() + "/sns/user/sts");
        reply.headers.put("userId", account.id);
        reply.headers.put("passToken", account.passToken);
        reply.headers.put("extension-pragma", "{\"ssecurity\":\"" + account.ssecurity + "\",\"nonce\":" + account.nonce
                + ",\"psecurity\":\"" + account.psecurity + "\"}");
        return reply;
    }

    /**
     * Hands out the service tokens once the program signed the nonce with the security it was given,
     * with the remark of a release newer than the program's version ("v": a-cid-version-x1), whether
     * this is the account's first sign-in (new) and whether its password is one that its user set
     * (reset); a program older than a forced release is refused with 402 and that release's remark.
     */
    private Object secondStep(HttpApi.Request request) throws Exception {
        Store.Account account = server.store.find(request.param("uuid"));
        if (account == null || account.ssecurity == null
                || !sign("nonce=" + account.nonce, account.ssecurity).equals(request.param("clientSign"))) {
            return HttpApi.err("401");
        }
        account.settings.put("device", request.param("deviceid", ""));
        Matcher version = Pattern.compile("-(\\d+)-x\\d+$").matcher(request.param("v", ""));
        int current = version.find() ? Integer.parseInt(version.group(1)) : 0;
        SettingsPart.Release latest = server.part(SettingsPart.class).latest();
        boolean newer = latest != null && latest.versionCode > current;
        if (newer && latest.forced) {
            return new JSONObject().put("S", "Err").put("R", "402").put("Desc", latest.remark).toString();
        }
        boolean userPassword = account.passwordHash != null
                && !account.passwordHash.equals(account.settings.get("service_password"));
        return HttpApi.ok(new JSONObject().put("sid", account.sid).put("serviceToken", account.serviceToken)
                .put("token", account.token).put("miliaoid", account.id).put("nickname", account.nickname)
                .put("notice", newer ? latest.remark : "").put("new", account.settings.put("signed_in", "1") == null ? 1 : 0)
                .put("reset", userPassword ? 1 : 0));
    }

    private Object changePassword(HttpApi.Request request) {
        Store.Account account = request.owner();
        if (account == null || !request.param("oldPwd", "").equals(account.passwordHash)) {
            return HttpApi.err("401");
        }
        account.passwordHash = request.param("newPwd");
        return HttpApi.ok(null);
    }

    /** Binding a phone sends it a code, which the user then gives back (verifyCode). */
    private Object bindPhone(HttpApi.Request request) {
        Store.Account account = request.owner();
        String phone = request.param("phone");
        if (account == null || phone == null || phone.length() == 0) {
            return HttpApi.err("400");
        }
        for (Store.Account other : server.store.all()) {
            if (other != account && phone.equals(other.phone)) {
                return HttpApi.err("binded");
            }
        }
        account.settings.put("pending_phone", phone);
        account.verificationCode = server.store.randomDigits(6);
        return HttpApi.ok(null);
    }

    /** The code that the phone was sent binds the phone; the answer's Location says so with i=1. */
    private Object verifyCode(HttpApi.Request request) {
        Store.Account account = server.store.find(request.group(1));
        boolean right = account != null && account.verificationCode != null
                && account.verificationCode.equals(request.group(2));
        if (right) {
            account.phone = account.settings.remove("pending_phone");
            account.verificationCode = null;
        }
        HttpApi.Reply reply = new HttpApi.Reply(302, "");
        reply.headers.put("Location", "http://" + server.httpHost() + "/sns/user/verified?i=" + (right ? 1 : 0));
        return reply;
    }

    private Object bindEmail(HttpApi.Request request) {
        Store.Account account = request.owner();
        if (account == null || request.param("email") == null) {
            return HttpApi.err("400");
        }
        account.email = request.param("email");
        return HttpApi.ok(null);
    }

    /** Unbinds an id of the user's: the phone, the e-mail or the SNS account of that type. */
    private Object unbind(HttpApi.Request request) {
        Store.Account account = request.owner();
        String type = request.param("type", "");
        if (account == null) {
            return HttpApi.err("401");
        }
        if ("PH".equals(type)) {
            account.phone = "";
        } else if ("EM".equals(type)) {
            account.email = null;
        } else if (account.settings.remove("sns." + type) == null) {
            return HttpApi.err("24003");
        }
        return HttpApi.ok(null);
    }

    /**
     * The ids that a user bound, as the name card's external_id lists them (JSON array text): the
     * SNS accounts (SnsPart keeps them as "sns." type), the phone and the e-mail.
     */
    static String externalIds(Store.Account account) throws Exception {
        JSONArray ids = new JSONArray();
        for (Map.Entry<String, String> setting : account.settings.entrySet()) {
            if (setting.getKey().startsWith("sns.")) {
                ids.put(externalId(setting.getKey().substring(4), setting.getValue(), 0));
            }
        }
        if (account.phone.length() > 0) {
            ids.put(externalId("PH", account.phone, 3));
        }
        if (account.email != null) {
            ids.put(externalId("EM", account.email, 3));
        }
        return ids.toString();
    }

    private static JSONObject externalId(String type, String value, int flags) throws Exception {
        return new JSONObject().put("bind_type", type).put("contact_value", value).put("binded", true)
                .put("verified", true).put("flags", flags);
    }

    /**
     * The accounts that signed in on the device that the hints name (its device id among them), for
     * the log-in screen; each with the device that it is bound to, which none is here.
     */
    private Object history(HttpApi.Request request) throws Exception {
        List<String> hints = Arrays.asList(request.param("hints", "").split(","));
        JSONArray accounts = new JSONArray();
        for (Store.Account account : server.store.all()) {
            String device = account.settings.getOrDefault("device", "");
            if (device.length() > 0 && hints.contains(device)) {
                accounts.put(new JSONObject().put("userid", account.id).put("deviceid", ""));
            }
        }
        return HttpApi.ok(accounts);
    }

    /** HMAC-SHA1 in Base64, as the program signs its nonce. */
    static String sign(String text, String security) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(security.getBytes("UTF-8"), "HmacSHA1"));
        return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes("UTF-8")));
    }
}
