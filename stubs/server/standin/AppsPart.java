package standin;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the open app service: the catalogue of apps (what changed since a time, for the
 * kinds of place asked for, as FetchOpenAppListTask reads it), each app's icon and its package
 * (a zip of its pages, which the client unpacks and opens), and the API that an app's page calls
 * to send a card to a friend: the service pushes the card to the sender, whose client stores it
 * and passes it on to the friend.
 */
public class AppsPart implements Part {

    /** One app of the catalogue. */
    static class App {
        final String id;
        final String name;
        final String desc;
        /** The kinds of place it runs in, as OpenAppManager names them: t, w, g, m. */
        final String context;
        final int version;
        final long time;

        App(String id, String name, String desc, String context, int version, long time) {
            this.id = id;
            this.name = name;
            this.desc = desc;
            this.context = context;
            this.version = version;
            this.time = time;
        }
    }

    final List<App> apps = new ArrayList<App>();
    private StandInServer server;

    @Override
    public void register(StandInServer server) {
        this.server = server;
        long now = System.currentTimeMillis();
        apps.add(new App("2001", "Vote", "Ask friends to vote", "m", 1, now));
        apps.add(new App("2002", "Draw and guess", "Draw a word for a friend to guess", "m", 1, now));
        server.http.on("GET", "/v3/app/incsearch", request -> {
            long since = Long.parseLong(request.param("_t", "-1"));
            String kinds = request.param("ctx", "");
            JSONArray update = new JSONArray();
            long ts = since;
            for (App app : apps) {
                if (app.time > since && runsIn(app, kinds)) {
                    update.put(info(app));
                    ts = Math.max(ts, app.time);
                }
            }
            JSONObject data = new JSONObject().put("update", update).put("del", new JSONArray()).put("ts", ts);
            return new JSONObject().put("result", "ok").put("data", data).toString();
        });
        server.http.on("GET", "/app/(\\d+)/icon.png", request -> find(request.group(1)) == null ? null : icon());
        server.http.on("GET", "/app/(\\d+)/package.zip", request -> {
            App app = find(request.group(1));
            return app == null ? null : pack(app);
        });
        server.http.on("GET", "/v3/app/(\\d+)/send", request -> {
            App app = find(request.group(1));
            Store.Account user = request.user();
            Store.Account friend = server.store.find(request.param("to"));
            if (app == null || user == null || friend == null) {
                return new JSONObject().put("result", "error").toString();
            }
            server.xmpp.deliver(user.jid(), card(app, user, friend, request.param("title", ""),
                    request.param("text", ""), request.param("data", "")));
            return new JSONObject().put("result", "ok").toString();
        });
    }

    private static boolean runsIn(App app, String kinds) {
        for (String kind : kinds.split(",")) {
            if (kind.length() > 0 && app.context.contains(kind)) {
                return true;
            }
        }
        return false;
    }

    App find(String id) {
        for (App app : apps) {
            if (app.id.equals(id)) {
                return app;
            }
        }
        return null;
    }

    private JSONObject info(App app) throws Exception {
        String base = "http://" + server.httpHost() + "/app/" + app.id;
        return new JSONObject().put("app_id", app.id).put("app_name", app.name).put("app_desc", app.desc)
                .put("icon", base + "/icon.png").put("context", app.context).put("package_type", "incr")
                .put("download_url", base + "/package.zip").put("app_version", String.valueOf(app.version))
                .put("size", "1K").put("order", String.valueOf(apps.indexOf(app))).put("create_time", String.valueOf(app.time))
                .put("status", "1").put("platform", "an");
    }

    /**
     * The card as the service pushes it to its sender: what the sender sees (local) and, as text,
     * the card that the sender's client passes on to the friend (transfer).
     */
    private static Element card(App app, Store.Account user, Store.Account friend, String title, String text, String data)
            throws Exception {
        Element message = Xmpp.parse("<message type='chat'/>");
        message.setAttribute("to", user.jid());
        message.setAttribute("from", user.jid());
        message.setAttribute("id", "app" + System.nanoTime());
        Element body = message.getOwnerDocument().createElement("body");
        body.setTextContent(text);
        message.appendChild(body);
        Element card = message.getOwnerDocument().createElementNS("xm:openapi", "application2");
        card.setAttribute("id", app.id);
        card.setAttribute("name", app.name);
        card.setAttribute("from", user.jid());
        card.setAttribute("to", friend.jid());
        Element local = content(message, "local", title, text, data, app);
        card.appendChild(local);
        Element transfer = message.getOwnerDocument().createElement("transfer");
        transfer.setTextContent(Xmpp.toXml(content(message, "remote", title, text, data, app)));
        card.appendChild(transfer);
        message.appendChild(card);
        return message;
    }

    private static Element content(Element message, String name, String title, String text, String data, App app) {
        Element content = message.getOwnerDocument().createElement(name);
        Element titleElement = message.getOwnerDocument().createElement("title");
        titleElement.setTextContent(title);
        content.appendChild(titleElement);
        Element textElement = message.getOwnerDocument().createElement("text");
        textElement.setTextContent(text);
        content.appendChild(textElement);
        Element action = message.getOwnerDocument().createElement("action");
        action.setAttribute("link", "");
        action.setAttribute("data", data);
        action.setAttribute("title", app.name);
        content.appendChild(action);
        return content;
    }

    /** A 16x16 PNG, as the icon file that the client decodes. */
    private static byte[] icon() throws Exception {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(16, 16,
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics graphics = image.getGraphics();
        graphics.setColor(new java.awt.Color(0x3C, 0x8D, 0xDE));
        graphics.fillRect(0, 0, 16, 16);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** The app's package: its start page, which asks the client for its script (mlclient://init). */
    private static byte[] pack(App app) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        zip.putNextEntry(new ZipEntry("index.html"));
        zip.write(("<html><head><title>" + app.name + "</title></head><body><h3>" + app.name + "</h3><p>" + app.desc
                + "</p><script>location.href = 'mlclient://init?id=" + app.id + "';</script></body></html>")
                .getBytes("UTF-8"));
        zip.closeEntry();
        zip.close();
        return out.toByteArray();
    }
}
