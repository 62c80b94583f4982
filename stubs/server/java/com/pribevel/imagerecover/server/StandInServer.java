/*
 * Stand-in for the app's billing backend, not the real server: a plain HTTP server on a free
 * loopback port (test scope) that serves config/contact.json and answers order, pay and
 * add_recover_list with the {"head":{...},"data":{...}} JSON the app's beans read.
 */
package com.pribevel.imagerecover.server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class StandInServer {

    private static final Gson gson = new Gson();
    private static final List<Map<String, String>> recoverLists = new ArrayList<>();
    private static final AtomicLong payOrderNo = new AtomicLong(System.currentTimeMillis());
    private static String baseUrl;

    /**
     * The body config/contact.json answers with, as a misconfigured server would; null serves the
     * packaged file.
     */
    public static volatile String contactBody;

    private StandInServer() {
    }

    /**
     * Starts the server once per JVM and returns its base URL, "http://127.0.0.1:<port>".
     */
    public static synchronized String start() {
        if (baseUrl == null) {
            try {
                HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                server.createContext("/config/contact.json", new HttpHandler() {
                    @Override
                    public void handle(HttpExchange exchange) throws IOException {
                        if (contactBody != null) {
                            send(exchange, 200, contactBody.getBytes(StandardCharsets.UTF_8));
                            return;
                        }
                        InputStream in = StandInServer.class.getResourceAsStream("/config/contact.json");
                        if (in == null) {
                            send(exchange, 404, new byte[0]);
                            return;
                        }
                        try {
                            send(exchange, 200, in.readAllBytes());
                        } finally {
                            in.close();
                        }
                    }
                });
                server.createContext("/", new HttpHandler() {
                    @Override
                    public void handle(HttpExchange exchange) throws IOException {
                        Map<String, String> request = gson.fromJson(
                                new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8),
                                new TypeToken<Map<String, String>>() { }.getType());
                        String name = exchange.getRequestURI().getPath().substring(1);
                        String answer = gson.toJson(answer(name, request == null ? new HashMap<String, String>() : request));
                        send(exchange, 200, answer.getBytes(StandardCharsets.UTF_8));
                    }
                });
                server.start();
                baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return baseUrl;
    }

    /**
     * The add_recover_list requests received so far, oldest first.
     */
    public static synchronized List<Map<String, String>> recoverLists() {
        return new ArrayList<>(recoverLists);
    }

    private static Map<String, Object> answer(String name, Map<String, String> request) {
        Map<String, Object> data = new LinkedHashMap<>();
        int count = imgcount(request.get("imgcount"));
        if ("order".equals(name) || "pay".equals(name)) {
            if (count <= 0) {
                return response("1001", "照片数量不正确", null);
            }
            String price = String.format(Locale.US, "%.2f", count * 2.0);
            if ("pay".equals(name)) {
                String orderNo = String.valueOf(payOrderNo.incrementAndGet());
                data.put("payorderno", orderNo);
                data.put("payplatformno", request.get("payplatformno"));
                data.put("payorder", "out_trade_no=" + orderNo + "&total_amount=" + price + "&subject=恢复" + count + "张照片");
            }
            data.put("payprice", price);
            data.put("paytitle", "恢复" + count + "张照片");
            data.put("paycontent", "恢复" + count + "张照片,每张2元");
            if ("order".equals(name)) {
                data.put("imgcount", String.valueOf(count));
            }
            return response("0", "成功", data);
        }
        if ("add_recover_list".equals(name)) {
            synchronized (StandInServer.class) {
                recoverLists.add(request);
            }
            return response("0", "成功", null);
        }
        return response("404", "没有此接口: " + name, null);
    }

    /**
     * The photo count as a number, 0 when it is missing or not a number.
     */
    private static int imgcount(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Map<String, Object> response(String resultCode, String resultMsg, Map<String, Object> data) {
        Map<String, String> head = new LinkedHashMap<>();
        head.put("resultCode", resultCode);
        head.put("resultMsg", resultMsg);
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("head", head);
        response.put("data", data);
        return response;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        exchange.close();
    }
}
