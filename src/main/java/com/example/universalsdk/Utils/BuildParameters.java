/*
 * Builds URL-encoded request bodies for SDK calls. A single, lazily created instance holds common
 * fields, which all start empty and are filled through getLocalMap. startBuild copies them into a
 * new map, lays the call's own fields over them, and joins every pair as key=value separated by
 * ampersands.
 */
package com.example.universalsdk.Utils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * SDK请求参数：公共字段 + 接口字段，URL编码后拼成 k=v&k=v
 */
public class BuildParameters {
    private static BuildParameters instance = null;
    private final HashMap<String, String> localMap = new HashMap<>();

    public static BuildParameters getInstance() {
        if (instance == null) {
            instance = new BuildParameters();
        }
        return instance;
    }

    private BuildParameters() {
        localMap.put("device", "");
        localMap.put("game_appid", "");
        localMap.put("game_id", "");
        localMap.put("game_name", "");
        localMap.put("promote_account", "");
        localMap.put("promote_id", "");
    }

    /**
     * 公共字段，初始化时填入
     */
    public HashMap<String, String> getLocalMap() {
        return localMap;
    }

    public String startBuild(HashMap<String, String> map) {
        // Call fields win on a duplicate key because putAll runs after the copy; for example, a
        // call that passes game_id overrides the common game_id. The common map itself is never
        // changed.
        LinkedHashMap<String, String> all = new LinkedHashMap<>(localMap);
        all.putAll(map);
        StringBuilder builder = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : all.entrySet()) {
                if (builder.length() > 0) {
                    builder.append("&");
                }
                // Null values become empty strings, so a missing field is sent as key= rather than
                // the text null.
                String value = entry.getValue() == null ? "" : entry.getValue();
                builder.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append("=")
                        .append(URLEncoder.encode(value, "UTF-8"));
            }
        } catch (Exception e) {
            // If encoding fails, the part built so far is returned.
            e.printStackTrace();
        }
        return builder.toString();
    }
}
