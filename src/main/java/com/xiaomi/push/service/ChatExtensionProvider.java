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
  // event types: 1 = END_DOCUMENT, 2 = START_TAG, 3 = END_TAG, 4 = TEXT
  public static CommonPacketExtension parseElement(XmlPullParser paramXmlPullParser)
    throws IOException, XmlPullParserException
  {
    ArrayList<CommonPacketExtension> localArrayList = null;
    if (paramXmlPullParser.getEventType() == 2)
    {
      String str1 = paramXmlPullParser.getName();
      String str2 = paramXmlPullParser.getNamespace();
      String str3 = null;
      String[] arrayOfString1 = null;
      String[] arrayOfString2 = null;
      if (paramXmlPullParser.getAttributeCount() > 0)
      {
        arrayOfString1 = new String[paramXmlPullParser.getAttributeCount()];
        arrayOfString2 = new String[paramXmlPullParser.getAttributeCount()];
        for (int i = 0; i < paramXmlPullParser.getAttributeCount(); i++)
        {
          arrayOfString1[i] = paramXmlPullParser.getAttributeName(i);
          arrayOfString2[i] = Utils.unescapeFromXML(paramXmlPullParser.getAttributeValue(i));
        }
      }
      while (true)
      {
        int k = paramXmlPullParser.next();
        if (k == 3)
          return new CommonPacketExtension(str1, str2, arrayOfString1, arrayOfString2, str3, localArrayList);
        if (k == 4)
        {
          str3 = paramXmlPullParser.getText().trim();
          continue;
        }
        if (k == 2)
        {
          if (localArrayList == null)
            localArrayList = new ArrayList<CommonPacketExtension>();
          CommonPacketExtension localCommonPacketExtension = parseElement(paramXmlPullParser);
          if (localCommonPacketExtension != null)
            localArrayList.add(localCommonPacketExtension);
        }
      }
    }
    return null;
  }

  public static CommonPacketExtension parseFromString(String paramString)
    throws IOException, XmlPullParserException
  {
    XmlPullParser localXmlPullParser = XmlPullParserFactory.newInstance().newPullParser();
    localXmlPullParser.setInput(new StringReader(paramString));
    int i = localXmlPullParser.getEventType();
    while ((i != 1) && (i != 2))
      i = localXmlPullParser.next();
    return i == 2 ? parseElement(localXmlPullParser) : null;
  }

  @Override
  public PacketExtension parseExtension(XmlPullParser paramXmlPullParser)
    throws IOException, XmlPullParserException
  {
    return parseFirstElement(paramXmlPullParser);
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

  public CommonPacketExtension parseFirstElement(XmlPullParser paramXmlPullParser)
    throws IOException, XmlPullParserException
  {
    int i = paramXmlPullParser.getEventType();
    while ((i != 1) && (i != 2))
      i = paramXmlPullParser.next();
    return i == 2 ? parseElement(paramXmlPullParser) : null;
  }
}
