package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the open app service: the catalogue of apps (what changed since a time, for the
 * kinds of place asked for, as FetchOpenAppListTask reads it), each app's icon and its package
 * (a zip of its pages, which the client unpacks and opens). The catalogue starts empty: the apps
 * are published at the service (publish), each at its time.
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
    }

    private static boolean runsIn(App app, String kinds) {
        for (String kind : kinds.split(",")) {
            if (kind.length() > 0 && app.context.contains(kind)) {
                return true;
            }
        }
        return false;
    }

    /** Publishes an app of the "m" kind in the catalogue now, as the service's developers do. */
    public void publish(String id, String name, String desc) {
        publish(id, name, desc, "m");
    }

    /** Publishes an app that runs in the given kinds of place (t, w, g, m) in the catalogue now. */
    public void publish(String id, String name, String desc, String context) {
        apps.add(new App(id, name, desc, context, 1, System.currentTimeMillis()));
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
