/*
 * Sends form-encoded POST requests and returns the reply as JSON. A single, lazily created
 * instance keeps the URL map, whose domain and subDomain entries are base addresses. startPost
 * tries domain and then subDomain for an SDK path, while startJuHePost posts once to a full URL.
 * Both turn failures into JSON error objects, so callers read a status field instead of catching
 * exceptions.
 */
package com.example.universalsdk.Utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 网络请求（阻塞调用，需在子线程执行）
 */
public class SendHttp {
    private static SendHttp instance = null;
    /**
     * Replaced as a whole by setUrlMap; callers also look up endpoint paths such as user_register
     * in it.
     */
    private HashMap<String, String> urlMap = new HashMap<>();

    public static SendHttp getInstance() {
        if (instance == null) {
            instance = new SendHttp();
        }
        return instance;
    }

    private SendHttp() {
    }

    public HashMap<String, String> getUrlMap() {
        return urlMap;
    }

    public void setUrlMap(HashMap<String, String> urlMap) {
        this.urlMap = urlMap;
    }

    /**
     * 请求SDK接口：先请求主域名，失败后请求备用域名。
     * 两次都失败时返回 {"status":0,"return_msg":错误信息}，不会返回null
     */
    public JSONObject startPost(String path, String body) {
        try {
            // A null domain entry makes a URL beginning with the text null, which fails and falls
            // through to the backup.
            return post(urlMap.get("domain") + path, body);
        } catch (Exception e) {
            try {
                return post(urlMap.get("subDomain") + path, body);
            } catch (Exception error) {
                JSONObject object = new JSONObject();
                try {
                    object.put("status", 0);
                    // Only the backup attempt's error is reported, and String.valueOf turns a null
                    // message into the text null.
                    object.put("return_msg", String.valueOf(error.getMessage()));
                } catch (Exception ignored) {
                }
                return object;
            }
        }
    }

    /**
     * 请求聚合接口（完整地址）。失败时返回 {"success":false,"message":错误信息}
     */
    public JSONObject startJuHePost(String url, String body) {
        try {
            return post(url, body);
        } catch (Exception e) {
            // A single attempt with no backup; the error shape uses success and message instead of
            // status and return_msg.
            JSONObject object = new JSONObject();
            try {
                object.put("success", false);
                object.put("message", String.valueOf(e.getMessage()));
            } catch (Exception ignored) {
            }
            return object;
        }
    }

    /**
     * 发送表单POST，返回解析后的JSON；非200或解析失败时抛出异常
     */
    private JSONObject post(String urlString, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(urlString).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            byte[] data = body.getBytes("UTF-8");
            // Fixed-length mode sends the exact byte count of the UTF-8 body without buffering it
            // first.
            connection.setFixedLengthStreamingMode(data.length);
            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(data);
            outputStream.flush();
            outputStream.close();

            int code = connection.getResponseCode();
            // Any code other than 200, including other 2xx codes, counts as failure, so startPost
            // moves on to the backup.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + code);
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are joined without separators, so line breaks in the reply are dropped.
                builder.append(line);
            }
            reader.close();
            // A body that is not a JSON object throws here and counts as a failed request.
            return new JSONObject(builder.toString());
        } finally {
            // Runs on success and on every throw, including the HTTP status exception.
            connection.disconnect();
        }
    }
}
