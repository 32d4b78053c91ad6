/*
 * Stand-in for the TTLock cloud (its open API can't be reached here): a small working HTTP server
 * on 127.0.0.1 that holds the apps, accounts and keys its caller gives it, and serves
 * POST /oauth2/token and POST /v3/key/list from them.
 */
package com.ttlock.cloud;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class TTLockCloud {
    private final Map<String, String> apps = new HashMap<>();
    private final Map<String, String> md5Passwords = new LinkedHashMap<>();
    private final Map<String, List<Map<String, Object>>> keys = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private HttpServer server;

    public void addApp(String clientId, String clientSecret) {
        apps.put(clientId, clientSecret);
    }

    public void addAccount(String username, String md5Password) {
        md5Passwords.put(username, md5Password);
        keys.put(username, new ArrayList<>());
    }

    public void addKey(String username, int lockId, String lockMac, String lockData) {
        Map<String, Object> key = new LinkedHashMap<>();
        key.put("lockId", lockId);
        key.put("lockMac", lockMac);
        key.put("lockData", lockData);
        keys.get(username).add(key);
    }

    /** Starts the server on a free port and answers its base address. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/oauth2/token", exchange -> answer(exchange, token(form(exchange))));
        server.createContext("/v3/key/list", exchange -> answer(exchange, keyList(form(exchange))));
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized Map<String, Object> token(Map<String, String> form) {
        String username = form.get("username");
        String password = form.get("password");
        if (!appKnown(form.get("clientId"), form.get("clientSecret"))) {
            return error(10001, "invalid client");
        }
        if (password == null || !password.equals(md5Passwords.get(username))) {
            return error(10007, "invalid account or invalid password");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        // Tokens stored here are never removed, so they never lapse, although the reply states
        // expires_in; by OAuth2, a token from the real cloud ends after that many seconds.
        tokens.put(token, username);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("access_token", token);
        out.put("uid", new ArrayList<>(md5Passwords.keySet()).indexOf(username) + 1);
        out.put("expires_in", 7776000);
        return out;
    }

    private synchronized Map<String, Object> keyList(Map<String, String> form) {
        if (!apps.containsKey(form.get("clientId"))) {
            return error(10001, "invalid client");
        }
        String username = tokens.get(form.get("accessToken"));
        if (username == null) {
            return error(10004, "invalid token");
        }
        int pageNo;
        int pageSize;
        try {
            pageNo = Math.max(1, Integer.parseInt(form.getOrDefault("pageNo", "1")));
            pageSize = Math.max(1, Integer.parseInt(form.getOrDefault("pageSize", "20")));
        } catch (NumberFormatException e) {
            return error(-3, "invalid pageNo or pageSize");
        }
        List<Map<String, Object>> all = keys.get(username);
        int from = Math.min(all.size(), (pageNo - 1) * pageSize);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("list", all.subList(from, Math.min(all.size(), from + pageSize)));
        out.put("pageNo", pageNo);
        out.put("pageSize", pageSize);
        out.put("total", all.size());
        return out;
    }

    private boolean appKnown(String clientId, String clientSecret) {
        return clientId != null && clientSecret != null && clientSecret.equals(apps.get(clientId));
    }

    private static Map<String, Object> error(int errcode, String errmsg) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("errcode", errcode);
        out.put("errmsg", errmsg);
        return out;
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void answer(HttpExchange exchange, Map<String, Object> reply) throws IOException {
        byte[] bytes = new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
