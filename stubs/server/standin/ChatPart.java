package standin;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the chat server's receipts and its face (animated smiley) packages. Each message
 * that a client hands to the server is acknowledged back to that client with a "sent" ack naming
 * its packet id (the client then marks its row sent, or drops the ack it keeps in its outbox), and
 * is routed on to its addressee. The face groups are the ones whose gifs the program bundles
 * (res/drawable/animemoji{group}_{nn}.gif, read at start): a group's detail lists its faces, each
 * with its gif on the file host, and names the zip of the group's gifs. A friend's status tells
 * whether a client of the friend is bound and what it can do (voice and video calls).
 */
public class ChatPart implements Part {
    private static final File FACES = new File("src/main/res/drawable");

    private StandInServer server;
    /** Each face's detail by its name ("16_01"), grouped by group id. */
    private final Map<Integer, Map<String, JSONObject>> groups = new TreeMap<Integer, Map<String, JSONObject>>();
    /** The link of each group's zip. */
    private final Map<Integer, String> zips = new TreeMap<Integer, String>();

    @Override
    public void register(StandInServer server) {
        this.server = server;
        server.xmpp.addHandler(this::acknowledge);
        server.http.on("GET", "/v3/user/(\\d+)/face/(\\d+)", r -> group(Integer.parseInt(r.group(2))));
        server.http.on("GET", "/v3/user/(\\d+)/face", r -> face(r.param("facename", "")));
        server.http.on("GET", "/v3/user/(\\d+)/friend/(\\d+)/status", r -> status(r.group(1), r.group(2)));
        loadFaces();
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

    /**
     * A friend's status: online while a client of the friend is bound, on the device that its
     * JID's resource names, with what that client told of itself when it bound (voice and video
     * calls, model). The stand-in keeps no time of last activity, so an offline friend has none.
     */
    private Object status(String id, String friendId) throws Exception {
        Store.Account user = server.store.find(id);
        if (user == null || !user.friends.contains(friendId)) {
            return new JSONObject().put("S", "err").toString();
        }
        JSONObject result = new JSONObject().put("online", false);
        for (Xmpp.Session session : server.xmpp.boundSessions(friendId)) {
            JSONObject attrs = new JSONObject();
            NamedNodeMap told = session.clientAttrs == null ? null : session.clientAttrs.getAttributes();
            for (int i = 0; told != null && i < told.getLength(); i++) {
                attrs.put(told.item(i).getNodeName(), told.item(i).getNodeValue());
            }
            result.put("online", true).put("device", session.jid.substring(session.jid.indexOf('/') + 1)).put("attrs", attrs);
        }
        return new JSONObject().put("S", "ok").put("R", result).toString();
    }

    /** A group's detail: its id and zip, and its faces. */
    private Object group(int id) throws Exception {
        Map<String, JSONObject> faces = groups.get(id);
        if (faces == null) {
            return new JSONObject().put("code", 404).toString();
        }
        JSONObject info = new JSONObject().put("pid", id).put("name", String.valueOf(id)).put("url", zips.get(id));
        return new JSONObject().put("code", 0)
                .put("data", new JSONObject().put("info", info).put("list", new JSONArray(faces.values()))).toString();
    }

    /** The face of that name, as a received message names it. */
    private Object face(String name) throws Exception {
        int split = name.indexOf('_');
        Map<String, JSONObject> faces = split > 0 && name.substring(0, split).matches("\\d+")
                ? groups.get(Integer.parseInt(name.substring(0, split))) : null;
        JSONObject face = faces == null ? null : faces.get(name);
        return face == null ? new JSONObject().put("code", 404).toString()
                : new JSONObject().put("code", 0).put("data", face).toString();
    }

    private void loadFaces() {
        File[] gifs = FACES.listFiles((dir, name) -> name.matches("animemoji\\d+_\\d+\\.gif"));
        if (gifs == null) {
            return;
        }
        FilesPart files = server.part(FilesPart.class);
        Map<Integer, ByteArrayOutputStream> zipBytes = new TreeMap<Integer, ByteArrayOutputStream>();
        Map<Integer, ZipOutputStream> zipped = new TreeMap<Integer, ZipOutputStream>();
        try {
            for (File gif : gifs) {
                String name = gif.getName().substring("animemoji".length(), gif.getName().length() - ".gif".length());
                int group = Integer.parseInt(name.substring(0, name.indexOf('_')));
                byte[] data = Files.readAllBytes(gif.toPath());
                String link = files.keep(name + ".gif", "image/gif", data);
                groups.computeIfAbsent(group, g -> new TreeMap<String, JSONObject>())
                        .put(name, new JSONObject().put("name", name).put("desc", name).put("url", link));
                ZipOutputStream zip = zipped.computeIfAbsent(group, g -> {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    zipBytes.put(g, out);
                    return new ZipOutputStream(out);
                });
                // unpacked into the group's folder, a face's gif is named by its number ("01.gif")
                zip.putNextEntry(new ZipEntry(name.substring(name.indexOf('_') + 1) + ".gif"));
                zip.write(data);
                zip.closeEntry();
            }
            for (Map.Entry<Integer, ZipOutputStream> zip : zipped.entrySet()) {
                zip.getValue().close();
                zips.put(zip.getKey(), files.keep(zip.getKey() + ".zip", "application/zip", zipBytes.get(zip.getKey()).toByteArray()));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
