package com.xiaomi.channel.common.network;

import android.content.Context;
import android.content.SharedPreferences;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A small HTTP server on 127.0.0.1 for the tests that stand in for the program's servers. By
 * default it records each request as its request line, a newline and its body, and answers every
 * one with {@link #answer} as JSON; a test with other needs hands in its own handler.
 */
public class LocalHttpServer {
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    public volatile String answer;
    private final HttpServer server;

    public LocalHttpServer(String answer) throws IOException {
        this.answer = answer;
        server = start("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + exchange.getProtocol()
                        + "\n" + IOUtils.toString(exchange.getRequestBody(), "UTF-8"));
                byte[] body = LocalHttpServer.this.answer.getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
    }

    public LocalHttpServer(String path, HttpHandler handler) throws IOException {
        server = start(path, handler);
    }

    private static HttpServer start(String path, HttpHandler handler) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext(path, handler);
        server.start();
        return server;
    }

    /** host:port, as HostManager keeps hosts. */
    public String host() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    /** Makes this server the only API host. */
    public LocalHttpServer pointApiHosts(Context context) {
        setApiHosts(context, host());
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** Sets the API hosts, in the order given, as HostManager reads them from its preferences. */
    public static void setApiHosts(Context context, String... hosts) {
        for (String name : new String[] {"api_hosts", "api_hosts_wap"}) {
            SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
            editor.clear();
            for (int i = 0; i < hosts.length; i++) {
                editor.putInt(hosts[i], i);
            }
            editor.commit();
        }
        HostManager.loadHostsFromPrefs(context);
    }
}
