package org.jivesoftware.smack.packet;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import org.jivesoftware.smack.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Replaces the Smack fork's CommonPacketExtension, which Smack 3.2.1 lacks: a generic XML element
 * (name, namespace, attributes, text and child elements) carried in a packet. Only the members that
 * the program calls.
 */
public class CommonPacketExtension implements PacketExtension {
    private String elementName;
    private String namespace;
    private String[] attributeNames;
    private String[] attributeValues;
    private String text;
    private List<CommonPacketExtension> children;

    public CommonPacketExtension(String elementName, String namespace, String attributeName, String attributeValue) {
        this(elementName, namespace, new String[] { attributeName }, new String[] { attributeValue });
    }

    public CommonPacketExtension(String elementName, String namespace, String[] attributeNames, String[] attributeValues) {
        this(elementName, namespace, attributeNames, attributeValues, null, null);
    }

    public CommonPacketExtension(String elementName, String namespace, List<String> attributeNames,
            List<String> attributeValues) {
        this(elementName, namespace, attributeNames, attributeValues, null, null);
    }

    public CommonPacketExtension(String elementName, String namespace, List<String> attributeNames,
            List<String> attributeValues, String text, List<CommonPacketExtension> children) {
        this(elementName, namespace, attributeNames.toArray(new String[attributeNames.size()]),
                attributeValues.toArray(new String[attributeValues.size()]), text, children);
    }

    public CommonPacketExtension(String elementName, String namespace, String[] attributeNames,
            String[] attributeValues, String text, List<CommonPacketExtension> children) {
        this.elementName = elementName;
        this.namespace = namespace;
        this.attributeNames = attributeNames;
        this.attributeValues = attributeValues;
        this.text = text;
        this.children = children;
    }

    @Override
    public String getElementName() {
        return elementName;
    }

    @Override
    public String getNamespace() {
        return namespace;
    }

    public String getText() {
        return text;
    }

    public String getAttributeValue(String name) {
        if (name == null || attributeNames == null) {
            return null;
        }
        for (int i = 0; i < attributeNames.length; i++) {
            if (name.equals(attributeNames[i])) {
                return attributeValues[i];
            }
        }
        return null;
    }

    public List<CommonPacketExtension> getChildren() {
        return children;
    }

    public List<CommonPacketExtension> getChildrenByName(String name) {
        List<CommonPacketExtension> result = new ArrayList<CommonPacketExtension>();
        if (name != null && children != null) {
            for (CommonPacketExtension child : children) {
                if (name.equals(child.elementName)) {
                    result.add(child);
                }
            }
        }
        return result;
    }

    /** The text of the element, or else the XML of its children; null when it has neither. */
    public String getContent() {
        if (!TextUtils.isEmpty(text)) {
            return text;
        }
        if (children == null || children.isEmpty()) {
            return null;
        }
        StringBuilder buf = new StringBuilder();
        for (CommonPacketExtension child : children) {
            buf.append(child.toXML());
        }
        return buf.toString();
    }

    public CommonPacketExtension getChildByName(String name) {
        if (name == null || children == null) {
            return null;
        }
        for (CommonPacketExtension child : children) {
            if (name.equals(child.elementName)) {
                return child;
            }
        }
        return null;
    }

    public void appendChild(CommonPacketExtension child) {
        if (children == null) {
            children = new ArrayList<CommonPacketExtension>();
        }
        children.add(child);
    }

    /**
     * The element as a Bundle, in the keys that packets travel between the push service and the
     * program: ext_ele_name, ext_ns, ext_text, ext_attr_names, ext_attr_values, ext_children.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("ext_ele_name", elementName);
        bundle.putString("ext_ns", namespace);
        bundle.putString("ext_text", text);
        bundle.putStringArray("ext_attr_names", attributeNames);
        bundle.putStringArray("ext_attr_values", attributeValues);
        if (children != null && children.size() > 0) {
            Bundle[] childBundles = new Bundle[children.size()];
            for (int i = 0; i < children.size(); i++) {
                childBundles[i] = children.get(i).toBundle();
            }
            bundle.putParcelableArray("ext_children", childBundles);
        }
        return bundle;
    }

    public static CommonPacketExtension fromBundle(Bundle bundle) {
        List<CommonPacketExtension> children = null;
        Parcelable[] childBundles = bundle.getParcelableArray("ext_children");
        if (childBundles != null) {
            children = new ArrayList<CommonPacketExtension>();
            for (Parcelable child : childBundles) {
                if (child != null) {
                    children.add(fromBundle((Bundle) child));
                }
            }
        }
        return new CommonPacketExtension(bundle.getString("ext_ele_name"), bundle.getString("ext_ns"),
                bundle.getStringArray("ext_attr_names"), bundle.getStringArray("ext_attr_values"),
                bundle.getString("ext_text"), children);
    }

    @Override
    public String toXML() {
        StringBuilder buf = new StringBuilder();
        buf.append("<").append(elementName);
        if (!TextUtils.isEmpty(namespace)) {
            buf.append(" xmlns=\"").append(namespace).append("\"");
        }
        if (attributeNames != null) {
            for (int i = 0; i < attributeNames.length; i++) {
                if (!TextUtils.isEmpty(attributeValues[i])) {
                    buf.append(" ").append(attributeNames[i]).append("=\"")
                            .append(StringUtils.escapeForXML(attributeValues[i])).append("\"");
                }
            }
        }
        if (!TextUtils.isEmpty(text)) {
            buf.append(">").append(StringUtils.escapeForXML(text)).append("</").append(elementName).append(">");
        } else if (children != null && children.size() > 0) {
            buf.append(">");
            for (CommonPacketExtension child : children) {
                buf.append(child.toXML());
            }
            buf.append("</").append(elementName).append(">");
        } else {
            buf.append("/>");
        }
        return buf.toString();
    }
}
