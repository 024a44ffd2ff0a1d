package standin;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the file hosts: the upload host (mms upload in one request or in blocks, the digest
 * checks that find a file already sent, avatars) and the download host (file info and file get,
 * the links that an upload answers with). The bytes uploaded are kept in memory and come back.
 */
public class FilesPart implements Part {
    /** One file that an upload finished. */
    public static class StoredFile {
        public final String resId;
        public final byte[] data;
        public final String name;
        public final String mimeType;
        public final String owner;

        StoredFile(String resId, byte[] data, String name, String mimeType, String owner) {
            this.resId = resId;
            this.data = data;
            this.name = name;
            this.mimeType = mimeType;
            this.owner = owner;
        }
    }

    private StandInServer server;
    private final AtomicLong ids = new AtomicLong(7000000);
    public final Map<String, StoredFile> files = new ConcurrentHashMap<String, StoredFile>();
    private final Map<String, String> byDigest = new ConcurrentHashMap<String, String>();
    /** Uploads in blocks that are not finished yet, by their temporary id. */
    private final Map<String, ByteArrayOutputStream> pending = new ConcurrentHashMap<String, ByteArrayOutputStream>();

    @Override
    public void register(StandInServer server) {
        this.server = server;
        server.http.on("POST", "/mms/user/(\\d+)/upload", this::upload);
        server.http.on("POST", "/mms/user/(\\d+)/uploadmore", this::uploadMore);
        server.http.on("POST", "/mms/user/(\\d+)/digest", r -> digest(r, false));
        server.http.on("POST", "/mms/user/(\\d+)/avatar/digest", r -> digest(r, true));
        server.http.on("POST", "/mms/user/(\\d+)/avatar", this::avatar);
        server.http.on("GET", "/mms/file/info", this::info);
        // a link (see link) with the size marks that the program puts in it (_150, _orig), or get?resid=
        server.http.on("GET", "/mms/file/(?:get|(\\d+)(?:_\\d+|_orig)?(?:\\.[^/]*)?)", this::get);
    }

    /** The first block (st=1) opens an upload in blocks; a whole file (st=2) is stored at once. */
    private Object upload(HttpApi.Request request) throws Exception {
        if (request.owner() == null) {
            return HttpApi.err("401");
        }
        byte[] data = firstFile(request);
        if ("2".equals(request.param("st"))) {
            return HttpApi.ok(links(store(request, data)));
        }
        String tmpId = "tmp" + ids.incrementAndGet();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(data);
        pending.put(tmpId, out);
        return HttpApi.ok(new JSONObject().put("tmpid", tmpId).put("_hostingserver", server.httpHost())
                .put("down.url", "http://" + server.httpHost() + "/mms/file/get?tmpid=" + tmpId));
    }

    /** A later block, written at its offset; the last one (st=2) finishes the file. */
    private Object uploadMore(HttpApi.Request request) throws Exception {
        if (request.owner() == null) {
            return HttpApi.err("401");
        }
        ByteArrayOutputStream out = pending.get(request.param("tmpid", ""));
        if (out == null) {
            return HttpApi.err("404");
        }
        byte[] data;
        synchronized (out) {
            int offset = Integer.parseInt(request.param("offset", "0"));
            byte[] before = out.toByteArray();
            out.reset();
            out.write(before, 0, Math.min(offset, before.length));
            out.write(firstFile(request));
            data = out.toByteArray();
        }
        if (!"2".equals(request.param("st"))) {
            return HttpApi.ok(new JSONObject());
        }
        pending.remove(request.param("tmpid"));
        return HttpApi.ok(links(store(request, data)));
    }

    /** A file with that digest is here already: its links (an avatar digest answers its link alone). */
    private Object digest(HttpApi.Request request, boolean avatar) throws Exception {
        String resId = byDigest.get(request.param("d", ""));
        if (resId == null) {
            return HttpApi.err("404");
        }
        return HttpApi.ok(avatar ? link(resId) : links(files.get(resId)));
    }

    /** An avatar picture, answered with its link. */
    private Object avatar(HttpApi.Request request) throws Exception {
        if (request.owner() == null) {
            return HttpApi.err("401");
        }
        return HttpApi.ok(link(store(request, firstFile(request)).resId));
    }

    /** Where a file is fetched: the stand-in makes no thumbnails, so the raw file serves for them. */
    private Object info(HttpApi.Request request) throws Exception {
        StoredFile file = files.get(resolve(request.param("resid", "")));
        if (file == null) {
            return HttpApi.err("404");
        }
        return new JSONObject().put("S", "Ok")
                .put("R", new JSONObject().put("url", link(file.resId)).put("thumb_st", "USERAW")).toString();
    }

    /** The bytes of a file, or of an upload in blocks so far; a Range asks for the rest from an offset. */
    private Object get(HttpApi.Request request) {
        byte[] data = null;
        if (request.param("tmpid") != null) {
            ByteArrayOutputStream out = pending.get(request.param("tmpid"));
            if (out != null) {
                synchronized (out) {
                    data = out.toByteArray();
                }
            }
            StoredFile done = files.get(request.param("tmpid"));
            data = data == null && done != null ? done.data : data;
        } else {
            StoredFile file = files.get(resolve(request.group(1) != null ? request.group(1) : request.param("resid", "")));
            data = file == null ? null : file.data;
        }
        if (data == null) {
            return null;
        }
        String range = request.headers.get("Range");
        if (range == null || !range.startsWith("bytes=")) {
            return data;
        }
        int from = Math.min(data.length, Integer.parseInt(range.substring(6).split("-")[0]));
        HttpApi.Reply reply = new HttpApi.Reply(206, "");
        reply.body = Arrays.copyOfRange(data, from, data.length);
        reply.contentType = "application/octet-stream";
        return reply;
    }

    /** Keeps a file that the server itself serves (a part's own data); its download link. */
    public String keep(String name, String mimeType, byte[] data) {
        StoredFile file = new StoredFile(String.valueOf(ids.incrementAndGet()), data, name, mimeType, null);
        files.put(file.resId, file);
        return link(file.resId);
    }

    private StoredFile store(HttpApi.Request request, byte[] data) {
        String resId = String.valueOf(ids.incrementAndGet());
        String name = request.param("fn", request.fileNames.isEmpty() ? "" : request.fileNames.values().iterator().next());
        StoredFile file = new StoredFile(resId, data, name, request.param("mt", ""), request.group(1));
        files.put(resId, file);
        byDigest.put(Store.hex(md5(data)), resId);
        if (request.param("tmpid") != null) {
            // the upload's temporary id keeps naming the finished file for a download that began early
            files.put(request.param("tmpid"), file);
        }
        return file;
    }

    private JSONObject links(StoredFile file) throws Exception {
        return new JSONObject().put("resid", file.resId).put("link", link(file.resId)).put("reallink", link(file.resId));
    }

    /**
     * A file's link, named as the program names a photo's sizes: the id with the file's extension,
     * before which it puts "_150" for the thumbnail and "_orig" for the original.
     */
    private String link(String resId) {
        String name = files.get(resId).name;
        return "http://" + server.httpHost() + "/mms/file/" + resId + (name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.')));
    }

    private static byte[] firstFile(HttpApi.Request request) {
        return request.files.isEmpty() ? new byte[0] : request.files.values().iterator().next();
    }

    private static byte[] md5(byte[] data) {
        try {
            return java.security.MessageDigest.getInstance("MD5").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A resource id as the program names it: plain from the upload's answer, or as a chat message
     * carries it, encrypted with the program's key (XMEncryptUtils: AES/CBC, Base64).
     */
    public String resolve(String resId) {
        if (files.containsKey(resId)) {
            return resId;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(new byte[16], "AES"), new IvParameterSpec(new byte[16]));
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(resId)), "UTF-8");
        } catch (Exception e) {
            return resId;
        }
    }
}
