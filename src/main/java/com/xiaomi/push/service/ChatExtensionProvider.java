/*
 * Turns XML elements into trees of CommonPacketExtension, each holding an element's name,
 * namespace, attributes, trimmed text and child elements. parseElement does the recursive walk
 * from a start tag to its matching end tag. parseFromString and parseFirstElement first skip
 * forward to the first start tag, in a string or in a running parser. register installs this
 * provider with Smack's ProviderManager for the chat element names and namespaces, after which
 * parseExtension is called for each matching extension.
 */
package com.xiaomi.push.service;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.jivesoftware.smack.packet.CommonPacketExtension;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.Utils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ChatExtensionProvider
  implements PacketExtensionProvider
{
  /**
   * The parser must sit on a start tag, otherwise nothing is read and null is returned; on return
   * the parser sits on this element's end tag.
   */
  public static CommonPacketExtension parseElement(XmlPullParser parser)
    throws IOException, XmlPullParserException
  {
    ArrayList<CommonPacketExtension> children = null;
    if (parser.getEventType() == XmlPullParser.START_TAG)
    {
      String elementName = parser.getName();
      String namespace = parser.getNamespace();
      String text = null;
      String[] attributeNames = null;
      String[] attributeValues = null;
      // Both arrays stay null, not empty, when the element has no attributes.
      if (parser.getAttributeCount() > 0)
      {
        attributeNames = new String[parser.getAttributeCount()];
        attributeValues = new String[parser.getAttributeCount()];
        for (int i = 0; i < parser.getAttributeCount(); i++)
        {
          attributeNames[i] = parser.getAttributeName(i);
          attributeValues[i] = Utils.unescapeFromXML(parser.getAttributeValue(i));
        }
      }
      while (true)
      {
        // A child's own end tag is consumed by the recursive call, so the next END_TAG seen here
        // belongs to this element.
        int eventType = parser.next();
        if (eventType == XmlPullParser.END_TAG)
          return new CommonPacketExtension(elementName, namespace, attributeNames, attributeValues, text, children);
        if (eventType == XmlPullParser.TEXT)
        {
          // Each text event replaces the previous one, so for <a>x<b/>y</a> only "y" is kept.
          text = parser.getText().trim();
          continue;
        }
        if (eventType == XmlPullParser.START_TAG)
        {
          // children stays null for an element without child elements.
          if (children == null)
            children = new ArrayList<CommonPacketExtension>();
          CommonPacketExtension child = parseElement(parser);
          if (child != null)
            children.add(child);
        }
      }
    }
    return null;
  }

  public static CommonPacketExtension parseFromString(String xml)
    throws IOException, XmlPullParserException
  {
    XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
    parser.setInput(new StringReader(xml));
    int eventType = parser.getEventType();
    while ((eventType != XmlPullParser.END_DOCUMENT) && (eventType != XmlPullParser.START_TAG))
      eventType = parser.next();
    // Returns null when the string holds no start tag at all.
    return eventType == XmlPullParser.START_TAG ? parseElement(parser) : null;
  }

  @Override
  public PacketExtension parseExtension(XmlPullParser parser)
    throws IOException, XmlPullParserException
  {
    return parseFirstElement(parser);
  }

  public void register()
  {
    ProviderManager.getInstance().addExtensionProvider("all", "xm:chat", this);
    // the served Smack looks providers up by element name and knows no "all": each element that the
    // program reads, with the namespace of the chat and with that of the stream it comes in
    for (String name : new String[] { "ext", "sim", "alert", "group", "event", "profile", "read", "received", "sent",
        "application", "attachment", "image", "audio", "video", "location" })
      for (String namespace : new String[] { "xm:chat", "jabber:client" })
        ProviderManager.getInstance().addExtensionProvider(name, namespace, this);
    // an attachment comes in a namespace of its own; the composing notice carries a voice's upload
    ProviderManager.getInstance().addExtensionProvider("attachment", "xm:chat_att", this);
    ProviderManager.getInstance().addExtensionProvider("composing", "xm:chat", this);
    // an open app's card, in the namespace it is sent in
    ProviderManager.getInstance().addExtensionProvider("application2", "xm:openapi", this);
  }

  /**
   * Moves the parser forward to the first start tag, so it can be called at the start of a
   * document as well as partway through a stream.
   */
  public CommonPacketExtension parseFirstElement(XmlPullParser parser)
    throws IOException, XmlPullParserException
  {
    int eventType = parser.getEventType();
    while ((eventType != XmlPullParser.END_DOCUMENT) && (eventType != XmlPullParser.START_TAG))
      eventType = parser.next();
    return eventType == XmlPullParser.START_TAG ? parseElement(parser) : null;
  }
}
