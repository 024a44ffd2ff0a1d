package com.xiaomi.channel.common.utils;

import android.text.TextUtils;

public abstract class JIDUtils {

    /**
     * Return the Jabber ID without the resource value.
     *
     * @return the Jabber ID without the resource.
     */
    public static String removeResource(String account) {
        if (account == null || account.length() == 0) {
            return account;
        }
        // lastIndexOf splits at the final slash, so "a@b/x/y" gives "a@b/x". A slash at index 0
        // fails the > 0 test, so "/res" comes back whole.
        int slashIndex = account.lastIndexOf("/");
        if (slashIndex > 0) {
            return account.substring(0, slashIndex);
        }
        return account;
    }

    /**
     * Return the node type portion (the username)  of a XMPP Account, such as foo@xiaomi.com
     * returns foo. If the account is empty, null is returned.
     *
     * @param account the XMPP account.
     * @return the node type portion of a Jabber ID, or null if the account is empty.
     */
    public static String getNode(String account) {
        if (TextUtils.isEmpty(account)) {
            return null;
        }
        int atIndex = account.indexOf("@");
        // A missing "@" (-1) or a leading one (0) returns the input unchanged, so "@xiaomi.com"
        // comes back as it is rather than as an empty node.
        if (atIndex <= 0) {
            return account;
        } else {
            return account.substring(0, atIndex);
        }
    }

    /**
     * strip domain, return the node type portion (the username) if possible
     * e.g.: name@domain/resource --> name
     *       otherName --> otherName
     * @param account XMPP account with the format: name@domain/resource, account or biz type.
     * @return the part before "@", or the account itself if there is none
     */
    public static String stripDomain(String account) {
        // Same split as getNode but with no empty check: a null account throws
        // NullPointerException and "" comes back as "".
        int atIndex = account.indexOf("@");
        if (atIndex <= 0) {
            return account;
        } else {
            return account.substring(0, atIndex);
        }
    }

    /**
     *
     * @param weiboNode the weibo node
     * @return weibo node type portion plus Weibo domain
     */
    public static String toWeiboJid(String weiboNode) {
        // A null node throws here. A node that already ends with the Weibo domain is not suffixed
        // twice.
        if (!weiboNode.endsWith("@weibo.com")) {
            return weiboNode + "@weibo.com";
        } else {
            return weiboNode;
        }
    }

    /**
     * generates a XiaoMi JID from node type portion (the username)
     *
     * @param userNode the node
     * @return xiaomi full qualified JID
     */
    public static String toXiaomiJid(String userNode) {
        String jid;
        // An empty node maps to "", whereas toGroupJid and toMucJid return null for empty input.
        if (TextUtils.isEmpty(userNode)) {
            jid = "";
        } else {
            if (!userNode.endsWith("@xiaomi.com")) {
                jid = userNode + "@xiaomi.com";
            } else {
                jid = userNode;
            }
        }
        return jid;
    }

    /**
     * generates a group JID from node type portion (the username)
     *
     * @param groupNode the node
     * @return xiaomi full qualified JID of a group
     */
    public static String toGroupJid(String groupNode) {
        String jid;
        if (TextUtils.isEmpty(groupNode)) {
            jid = null;
        } else {
            if (groupNode.contains(".") || groupNode.contains("@")) {
                throw new IllegalArgumentException("the groupId is not valid: " + groupNode);
            }

            jid = groupNode + ".group@xiaomi.com";
        }
        return jid;
    }

    /**
     * generate group name from group node type portion (the username)
     */
    public static String toGroupName(String groupNode) {
        // Same check as toGroupJid, giving "12.group" without a domain. A null node throws
        // NullPointerException.
        if (groupNode.contains(".") || groupNode.contains("@")) {
            throw new IllegalArgumentException("the groupId is not valid: " + groupNode);
        }
        return groupNode + ".group";
    }

    public static String getGroupPrefix(String groupNode) {
        if (groupNode.contains(".") || groupNode.contains("@")) {
            return groupNode.substring(0, groupNode.indexOf('.'));
        }
        throw new IllegalArgumentException("the groupAccount is not valid: " + groupNode);
    }

    public static boolean isGroupJid(String ownerId) {
        return ownerId.endsWith(".group@xiaomi.com");
    }

    public static boolean isMucJid(String jid) {
        return jid.endsWith(".muc@xiaomi.com");
    }

    /**
     * generates a Mulit-chat JID
     * @param account logical Jid or multi-chat name
     *    - User: foo@xiaomi.com
     *    - Multi: 1234@xiaomi.com OR 1234.muc@xiaomi.com
     * @return the multi-chat JID, or null if the account is empty
     */
    public static String toMucJid(String account) {
        if (TextUtils.isEmpty(account)) {
            return null; //do not have to deal with this
        } else {
            if (!account.endsWith("@xiaomi.com")) {
                if (!account.endsWith(".muc")) {
                    account += ".muc@xiaomi.com";
                }
                else {
                    account += "@xiaomi.com";
                }
            }

            return account;
        }
    }

    /**
     * Returns the resource portion of the Jabber ID. For example, given the
     * Jabber ID "foo@xiaomi.com/Smack" then "Smack" would be returned.
     * If no resource is present in the JID, a blank String ("") will be returned.
     *
     * @return the resource portion of the Jabber ID or a blank String if there is no
     *         resource value.
     */
    public static String getResource(String account) {
        String resource = "";

        if (account == null || account.length() == 0) {
            return resource;
        }

        int slashIndex = account.lastIndexOf("/");
        // A trailing slash yields "", and a slash at index 0 is not treated as a resource
        // separator.
        if (slashIndex > 0) {
            resource = account.substring(slashIndex + 1);
        }

        return resource;
    }

    /**
     * toMucName("apple") -> "apple.muc"
     */
    public static String toMucName(String mucName) {
        // Null or empty input is returned unchanged. A name already ending in ".muc" is not
        // suffixed again.
        if (!TextUtils.isEmpty(mucName) && !mucName.endsWith(".muc")) {
            mucName += ".muc";
        }

        return mucName;
    }

    /**
     * The account of a JID, as the buddies keep it: "12.muc@xiaomi.com/res" gives "12.muc@xiaomi.com".
     */
    public static String getAccount(String account) {
        return removeResource(account);
    }

    // The account before "@", as getNode gives it.

    public static String getAccountPart(String account) {
        return getNode(account);
    }

    public static String getLocalPart(String account) {
        return getNode(account);
    }

    public static String getShowAccount(String account) {
        return getNode(account);
    }

    public static String toUuid(String account) {
        return getNode(account);
    }

    // The account without its resource, as removeResource gives it.

    public static String getBareAccount(String account) {
        return removeResource(account);
    }

    public static String getBareJID(String account) {
        return removeResource(account);
    }

    public static String toBareJid(String account) {
        return removeResource(account);
    }

    public static String toBareId(String account) {
        return removeResource(account);
    }

    // The full XiaoMi JID of a user node, as toXiaomiJid gives it.

    public static String getFullAccount(String userNode) {
        return toXiaomiJid(userNode);
    }

    public static String toFullAccount(String userNode) {
        return toXiaomiJid(userNode);
    }

    /**
     * The XiaoMi JID of a user node; a JID that has its domain, or the service's own domain, stays.
     */
    public static String toFullJid(String userNode) {
        if (userNode != null && (userNode.contains("@") || userNode.equals("xiaomi.com"))) {
            return userNode;
        }
        return toXiaomiJid(userNode);
    }

    public static String getFullJid(String userNode) {
        return toXiaomiJid(userNode);
    }

    public static String toJid(String userNode) {
        return toXiaomiJid(userNode);
    }

    public static String toUserJid(String userNode) {
        return toXiaomiJid(userNode);
    }

    /**
     * The Weibo JID of a Weibo user, the only external accounts that chat.
     */
    public static String toExternalJid(String node) {
        return toWeiboJid(node);
    }

    public static boolean isMucJID(String jid) {
        return isMucJid(jid);
    }

    /**
     * The group id of a group or muc JID: "12.group@xiaomi.com" gives "12".
     */
    public static String getGroupId(String jid) {
        return getGroupPrefix(removeResource(jid));
    }

    /**
     * True for an account that is no XMPP JID, such as a phone number of a local contact.
     */
    public static boolean isLocalJid(String account) {
        return TextUtils.isEmpty(account) || account.indexOf('@') <= 0;
    }

    public static String getAccountFromJid(String account) {
        return getNode(account);
    }

    public static String getUuid(String account) {
        return getNode(account);
    }

    public static boolean isMuc(String jid) {
        return isMucJid(jid);
    }
}
