package com.xiaomi.channel.common.utils;

import android.widget.ImageView;

import java.util.HashSet;
import java.util.Set;

import com.xiaomi.channel.common.DrawableResources;
import com.xiaomi.channel.common.ResourceIds;

/**
 * MiliaoCustomerService is a chat account which represents a customer service.
 * This class is helper class to encapsulate logic which is associated with a customer service.
 */
public abstract class MiliaoCustomerService {
    public static final String ID_114 = "114";
    public static final String ID_200 = "200";
    public static final String ID_500 = "500";
    public static final String ID_501 = "501";
    public static final String ID_502 = "502";

    /**
     * Ids of every customer service; checked as exact strings, so only the bare digits match.
     */
    private static final Set<String> allServiceIds = new HashSet<String>();
    /**
     * The subset of service ids for built-in services, 114 and 200.
     */
    private static final Set<String> builtInServiceIds = new HashSet<String>();

    static {
        allServiceIds.add(ID_114);
        allServiceIds.add(ID_200);
        allServiceIds.add(ID_500);
        allServiceIds.add(ID_501);
        allServiceIds.add(ID_502);

        builtInServiceIds.add(ID_114);
        builtInServiceIds.add(ID_200);
    }

    /**
     * Throws IllegalArgumentException through getIconRes when serviceId is not a service.
     */
    public static void setServiceIcon(ImageView view, String serviceId) {
        view.setImageResource(getIconRes(serviceId));
    }

    /**
     * @param serviceId the bare service ID.
     * @return true iff. serviceId is a MiLiaoCustomerServiceId.
     */
    public static boolean isServiceId(String serviceId) {
        return allServiceIds.contains(serviceId);
    }

    public static String toServiceJid(String serviceId) {
        if (allServiceIds.contains(serviceId)) {
            return JIDUtils.toXiaomiJid(serviceId);
        } else {
            return "";
        }
    }

    public static boolean isServiceJid(String jid) {
        // A null or empty jid gives a null node, which the set does not contain, so the result is
        // false.
        final String node = JIDUtils.getNode(jid);
        return allServiceIds.contains(node);
    }

    public static boolean isBuiltInService(String jid) {
        final String node = JIDUtils.getNode(jid);
        return builtInServiceIds.contains(node);
    }

    public static boolean isNonHelperService(String serviceJid) {
        return !serviceJid.equalsIgnoreCase(ID_114) && allServiceIds.contains(serviceJid);
    }

    public static boolean isHelpDesk(String jid) {
        final String node = JIDUtils.getNode(jid);
        // Comparing from the constant side keeps a null node false instead of throwing.
        return ID_114.equalsIgnoreCase(node);
    }

    /**
     * return drawable resource of the customer service icon.
     */
    public static int getIconRes(String serviceJid) {
        // The check runs on the full jid, so each of the five ids passes and anything else throws.
        if (!MiliaoCustomerService.isServiceJid(serviceJid)) {
            throw new IllegalArgumentException("invalid customer service id: " + serviceJid);
        }

        serviceJid = JIDUtils.getNode(serviceJid);
        return serviceJid.equalsIgnoreCase(ID_114) ? DrawableResources.serviceIcon114 :
                serviceJid.equalsIgnoreCase(ID_200) ? DrawableResources.serviceIcon200 :
                serviceJid.equalsIgnoreCase(ID_500) ? DrawableResources.serviceIcon500 :
                serviceJid.equalsIgnoreCase(ID_501) ? DrawableResources.serviceIcon501 :
                serviceJid.equalsIgnoreCase(ID_502) ? DrawableResources.serviceIcon502 :
                DrawableResources.serviceIcon114; // default icon.
    }

    /**
     * return string name resource of the customer service.
     */
    public static int getNameRes(String serviceJid) {
        if (!MiliaoCustomerService.isServiceJid(serviceJid)) {
            throw new IllegalArgumentException("invalid customer service id: " + serviceJid);
        }

        // Only 114 and 200 have their own names. 500, 501 and 502 get the 114 name.
        serviceJid = JIDUtils.getNode(serviceJid);
        return serviceJid.equalsIgnoreCase(ID_114) ? ResourceIds.serviceName114 :
                serviceJid.equalsIgnoreCase(ID_200) ? ResourceIds.serviceName200 :
                ResourceIds.serviceName114; // default: same as 114
    }

    /**
     * Return the description string resource of the customer service.
     */
    public static int getDescRes(String serviceJid) {
        // 114 and 200 get their own descriptions; 500, 501 and 502 get the default one.
        if (!MiliaoCustomerService.isServiceJid(serviceJid)) {
            throw new IllegalArgumentException("invalid customer service id: " + serviceJid);
        }

        serviceJid = JIDUtils.getNode(serviceJid);
        return serviceJid.equalsIgnoreCase(ID_114) ? ResourceIds.serviceDesc114 :
                serviceJid.equalsIgnoreCase(ID_200) ? ResourceIds.serviceDesc200 :
                ResourceIds.serviceDescDefault;
    }

    public static boolean isCustomerService(String jid) {
        return isServiceJid(jid);
    }

    public static int getDefaultAvatar(String serviceJid) {
        return getIconRes(serviceJid);
    }

    // A customer service shows its own icon in place of an avatar.

    public static void setAvatar(ImageView view, String serviceId) {
        setServiceIcon(view, serviceId);
    }

    public static void loadAvatar(ImageView view, String serviceId) {
        setServiceIcon(view, serviceId);
    }

    public static void setCustomerServiceAvatar(ImageView view, String serviceId) {
        setServiceIcon(view, serviceId);
    }
}
