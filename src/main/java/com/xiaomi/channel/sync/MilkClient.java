/*
 * Sends POST requests to the sync store over HTTPS, trusting the certificates in a bundled BKS
 * keystore. Each call builds a new HttpClient with its own timeouts, gzips the request body and
 * wraps any response entity in GzipHttpEntity before returning it. The constants name the store
 * endpoints and the header names callers use for customHeaders.
 */
package com.xiaomi.channel.sync;

import android.content.Context;

import com.xiaomi.channel_mface.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.zip.GZIPOutputStream;

import lombok.SneakyThrows;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class MilkClient {

  public static final String BASE_URL = "https://sync.example:7443/store/";

  public static final String SAVE_URL = BASE_URL + "save";

  public static final String READ_URL = BASE_URL + "read";

  public static final String CHECK_URL = BASE_URL + "check";

  public static final String PING_URL = BASE_URL + "ping";

  public static final String IMEI_HEADER = "M_IMEIMEID";

  public static final String SECRET_KIND_HEADER = "M_SECRETKIND";

  public static final String SECRET_HEADER = "M_SECRET";

  public static final String IMSI_HEADER = "M_IMSI";

  public static final String SCHEME_HEADER = "M_SCHEME";

  public static final String GZIPPED_HEADER = "M_GZIPPED";

  public static final String AUTHED_ID_KEY = "AuthedId";

  public static final String COMPOSITE_AUTHED_ID_KEY = "CompositeAuthedId";

  private Context context;

  public MilkClient(Context context) {
    this.context = context;
  }

  @SneakyThrows
  public HttpResponse post(String url, byte[] data, HashMap<String, String> customHeaders) {
    HttpParams httpParams = new BasicHttpParams();
    HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
    HttpConnectionParams.setSoTimeout(httpParams, 15000);
    HttpClient httpclient = new DefaultHttpClient(httpParams);
    // The keystore is loaded from a raw resource on every call and closed even if loading fails.
    KeyStore trusted = KeyStore.getInstance("BKS");
    InputStream in = context.getResources().openRawResource(R.raw.milk);
    try {
      trusted.load(in, "changeit".toCharArray());
    } finally {
      in.close();
    }
    SSLSocketFactory factory = new SSLSocketFactory(trusted);
    // 443 is only the default port for https URLs that give none; the port written in a URL still
    // applies.
    Scheme scheme = new Scheme("https", factory, 443);
    httpclient.getConnectionManager().getSchemeRegistry().register(scheme);

    HttpPost httppost = new HttpPost(url);
    if (customHeaders != null) {
      // setHeader replaces any earlier header with the same name.
      for (String key : customHeaders.keySet()) {
        httppost.setHeader(new BasicHeader(key, customHeaders.get(key)));
      }
    }
    // A null body sends the request with no entity; otherwise finish() writes the gzip trailer
    // before the bytes are taken.
    if (data != null) {
      ByteArrayOutputStream bos = new ByteArrayOutputStream(512);
      GZIPOutputStream gzos = new GZIPOutputStream(bos);
      gzos.write(data);
      gzos.finish();
      byte[] out = bos.toByteArray();
      ByteArrayEntity entity = new ByteArrayEntity(out);
      httppost.setEntity(entity);
    }
    HttpResponse res = httpclient.execute(httppost);
    // Responses without an entity are returned unchanged.
    if (res.getEntity() != null) {
      res.setEntity(new GzipHttpEntity(res.getEntity()));
    }
    return res;
  }
}
