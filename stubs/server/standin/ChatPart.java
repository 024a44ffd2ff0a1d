package standin;

import org.w3c.dom.Element;

/**
 * Stand-in for the chat server's receipts: each message that a client hands to the server is
 * acknowledged back to that client with a "sent" ack naming its packet id (the client then marks
 * its row sent, or drops the ack it keeps in its outbox), and is routed on to its addressee.
 */
public class ChatPart implements Part {
    private StandInServer server;

    @Override
    public void register(StandInServer server) {
        this.server = server;
        server.xmpp.addHandler(this::acknowledge);
    }

    private boolean acknowledge(Xmpp.Session from, Element stanza) throws Exception {
        String id = stanza.getAttribute("id");
        if ("message".equals(stanza.getTagName()) && id.length() > 0 && server.xmpp.isBound(from.jid)) {
            server.xmpp.deliver(from.jid, "<message from='" + Store.DOMAIN + "' to='" + from.jid + "' id='" + server.xmpp.nextId()
                    + "'><sent xmlns='xm:chat' id='" + id + "'/><properties xmlns='" + Xmpp.PROPERTIES_NS
                    + "'><property><name>type</name><value type='string'>ack</value></property></properties></message>");
        }
        return false;
    }

}
