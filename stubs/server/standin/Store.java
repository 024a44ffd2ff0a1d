package standin;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the servers' user database: the accounts that sign-up made, in memory, with the
 * tokens that sign-in handed out. Every part finds users here; the data of a part stays in the part.
 */
public class Store {
    public static final String DOMAIN = "xiaomi.com";

    /** One user of the service. */
    public static class Account {
        public final String id;
        public volatile String nickname;
        public volatile String phone;
        /** The MD5 of the password, as the program sends it when it signs in. */
        public volatile String passwordHash;
        public volatile String email;
        public volatile String signature = "";
        public volatile String icon = "";
        public volatile int sex;
        /** The code sent to the phone that sign-up named; the start reads it as a user reads the SMS. */
        public volatile String verificationCode;
        public volatile String passToken;
        public volatile String sid;
        public volatile String serviceToken;
        public volatile String token;
        public volatile String ssecurity;
        public volatile String psecurity;
        public volatile long nonce;
        /** The ids of the user's friends: friendship goes both ways (see befriend). */
        public final Set<String> friends = new CopyOnWriteArraySet<String>();
        /** Free room for the parts: settings and flags kept per user. */
        public final Map<String, String> settings = new ConcurrentHashMap<String, String>();

        Account(String id) {
            this.id = id;
        }

        public String jid() {
            return id + "@" + DOMAIN;
        }
    }

    private final AtomicLong nextId = new AtomicLong(100000);
    private final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
    private final SecureRandom random = new SecureRandom();

    public Account create(String nickname, String phone) {
        Account account = new Account(String.valueOf(nextId.incrementAndGet()));
        account.nickname = nickname;
        account.phone = phone == null ? "" : phone;
        accounts.put(account.id, account);
        return account;
    }

    /** An account of the service's own at a fixed id (a robot that the program names), made once. */
    public Account createWithId(String id, String nickname) {
        Account account = new Account(id);
        account.nickname = nickname;
        account.phone = "";
        Account made = accounts.putIfAbsent(id, account);
        return made == null ? account : made;
    }

    /** A user by id, by bare or full JID, by phone number or by e-mail; null when none. */
    public Account find(String name) {
        if (name == null || name.length() == 0) {
            return null;
        }
        Account account = accounts.get(bareId(name));
        if (account != null) {
            return account;
        }
        for (Account a : accounts.values()) {
            if (name.equals(a.phone) || name.equals(a.email)
                    || (a.phone.length() > 0 && name.endsWith(a.phone) && a.phone.length() >= 11)) {
                return a;
            }
        }
        return null;
    }

    /** The user to whom the given token (service token, channel token or pass token) was issued. */
    public Account byToken(String token) {
        if (token == null || token.length() == 0) {
            return null;
        }
        for (Account a : accounts.values()) {
            if (token.equals(a.serviceToken) || token.equals(a.token) || token.equals(a.passToken)) {
                return a;
            }
        }
        return null;
    }

    /** Makes two users friends of each other. */
    public void befriend(Account a, Account b) {
        a.friends.add(b.id);
        b.friends.add(a.id);
    }

    public List<Account> all() {
        return new ArrayList<Account>(accounts.values());
    }

    /** Hands out new tokens to a user who signed in. */
    public void issueTokens(Account account) {
        account.passToken = randomHex(16);
        account.sid = "miliao";
        account.serviceToken = randomHex(16);
        account.token = randomHex(16);
        account.ssecurity = randomHex(8);
        account.psecurity = randomHex(8);
        account.nonce = random.nextInt(Integer.MAX_VALUE);
    }

    public String randomHex(int bytes) {
        byte[] data = new byte[bytes];
        random.nextBytes(data);
        return hex(data);
    }

    public String randomDigits(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    /** "100001" from "100001", "100001@xiaomi.com" or "100001@xiaomi.com/res". */
    public static String bareId(String jid) {
        int at = jid.indexOf('@');
        return at < 0 ? jid : jid.substring(0, at);
    }

    public static String md5(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
