package org.jivesoftware.smack;

/**
 * Replaces the Smack fork's Utils helpers that Smack 3.2.1 lacks; only the members that the
 * program calls.
 */
public class Utils {
    /**
     * Turns the five predefined XML entities back into their characters; "&amp;" last, so that an
     * escaped entity such as "&amp;lt;" becomes "&lt;" and not "<".
     */
    public static String unescapeFromXML(String text) {
        if (text == null) {
            return null;
        }
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&");
    }
}
