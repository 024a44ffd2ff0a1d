package org.jivesoftware.smack.packet;

import android.os.Bundle;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Replaces the members of the Smack fork's Packet, Message, IQ and Presence that Smack 3.2.1's
 * classes lack (those classes can't be given members from outside, so these take the packet as
 * their first argument): the channel id, a message type outside Message.Type, the app id, the
 * transient flag, the extensions as CommonPacketExtension, and packets to and from the Bundle in
 * which the push service hands them to the program (keys ext_pkt_id, ext_from, ext_to, ext_chid,
 * ext_msg_type, ext_msg_body, ext_iq_type, ext_pres_type, ext_exts). The fork's own fields travel
 * as packet properties, which Smack writes into the packet's XML and reads back.
 */
public class PacketFields {
    private static final String CHANNEL_ID = "chid";
    private static final String TYPE = "type";
    private static final String APP_ID = "appid";
    private static final String TRANSIENT = "transient";

    public static void setChannelId(Packet packet, String channelId) {
        packet.setProperty(CHANNEL_ID, channelId);
    }

    public static String getChannelId(Packet packet) {
        Object channelId = packet.getProperty(CHANNEL_ID);
        return channelId == null ? null : channelId.toString();
    }

    public static Message newMessage(String to, String type) {
        Message message = new Message(to);
        setType(message, type);
        return message;
    }

    /** A type that Message.Type knows is set as such; any other one travels beside it. */
    public static void setType(Message message, String type) {
        Message.Type known = null;
        for (Message.Type t : Message.Type.values()) {
            if (t.name().equals(type)) {
                known = t;
            }
        }
        if (known != null) {
            message.setType(known);
            message.deleteProperty(TYPE);
        } else if (type != null) {
            message.setProperty(TYPE, type);
        }
    }

    public static String getType(Message message) {
        Object type = message.getProperty(TYPE);
        return type != null ? type.toString() : message.getType().name();
    }

    public static String getAppId(Message message) {
        Object appId = message.getProperty(APP_ID);
        return appId == null ? null : appId.toString();
    }

    /** A transient message is not kept by the server for a receiver that is offline. */
    public static void setTransient(Message message, boolean isTransient) {
        message.setProperty(TRANSIENT, isTransient);
    }

    public static List<CommonPacketExtension> getExtensions(Packet packet) {
        List<CommonPacketExtension> result = new ArrayList<CommonPacketExtension>();
        for (PacketExtension extension : packet.getExtensions()) {
            if (extension instanceof CommonPacketExtension) {
                result.add((CommonPacketExtension) extension);
            }
        }
        return result;
    }

    public static CommonPacketExtension getExtension(Packet packet, String elementName) {
        return getExtension(packet, elementName, null);
    }

    /** The first extension of that name (and namespace, unless it is null); null when none. */
    public static CommonPacketExtension getExtension(Packet packet, String elementName, String namespace) {
        for (CommonPacketExtension extension : getExtensions(packet)) {
            if (extension.getElementName().equals(elementName)
                    && (namespace == null || namespace.equals(extension.getNamespace()))) {
                return extension;
            }
        }
        return null;
    }

    public static Message messageFromBundle(Bundle bundle) {
        Message message = new Message();
        readCommon(message, bundle);
        if (bundle.getString("ext_msg_type") != null) {
            setType(message, bundle.getString("ext_msg_type"));
        }
        message.setBody(bundle.getString("ext_msg_body"));
        return message;
    }

    public static IQ iqFromBundle(Bundle bundle) {
        IQ iq = new ExtensionIQ();
        readCommon(iq, bundle);
        IQ.Type type = IQ.Type.fromString(bundle.getString("ext_iq_type"));
        if (type != null) {
            iq.setType(type);
        }
        return iq;
    }

    public static Presence presenceFromBundle(Bundle bundle) {
        Presence presence = new Presence(Presence.Type.available);
        String type = bundle.getString("ext_pres_type");
        if (type != null) {
            presence.setType(Presence.Type.valueOf(type));
        }
        readCommon(presence, bundle);
        return presence;
    }

    private static void readCommon(Packet packet, Bundle bundle) {
        packet.setPacketID(bundle.getString("ext_pkt_id"));
        packet.setFrom(bundle.getString("ext_from"));
        packet.setTo(bundle.getString("ext_to"));
        if (bundle.getString("ext_chid") != null) {
            setChannelId(packet, bundle.getString("ext_chid"));
        }
        Parcelable[] extensions = bundle.getParcelableArray("ext_exts");
        if (extensions != null) {
            for (Parcelable extension : extensions) {
                if (extension != null) {
                    packet.addExtension(CommonPacketExtension.fromBundle((Bundle) extension));
                }
            }
        }
    }
}
