package org.jivesoftware.smack.packet;

/**
 * Replaces the concrete IQ of the Smack fork (Smack 3.2.1's IQ is abstract): an IQ whose child
 * elements are its extensions.
 */
public class ExtensionIQ extends IQ {
    @Override
    public String getChildElementXML() {
        return getExtensionsXML();
    }
}
