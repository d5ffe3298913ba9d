/*
 * Builds signed request bodies for the aggregation API. The app secret and package id are static
 * and set through the two setters before building. startBuildParameter adds package_id, sorts the
 * fields by key and joins them as key=value with encoded values. It then appends a sign that is
 * the hex MD5 of that string with the secret added.
 */
package com.example.universalsdk.Utils.JuheUtils;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 聚合请求参数：字段 + package_id 按key排序，URL编码拼接，
 * 末尾加 sign = md5(排序后的字符串 + AppSecret)
 */
public class JuheBuildParameters {
    private static String juHeAppSecret = "";
    private static String juHePackageId = "";

    public static void setJuHeAppSecret(String appSecret) {
        juHeAppSecret = appSecret;
    }

    public static void setJuHePackageId(String packageId) {
        juHePackageId = packageId;
    }

    public static String startBuildParameter(HashMap<String, ?> map) {
        TreeMap<String, Object> sortMap = new TreeMap<String, Object>(map);
        // Put after the copy, so it replaces any package_id the caller passed.
        sortMap.put("package_id", juHePackageId);
        StringBuilder builder = new StringBuilder();
        try {
            for (Map.Entry<String, Object> entry : sortMap.entrySet()) {
                if (builder.length() > 0) {
                    builder.append("&");
                }
                String value = entry.getValue() == null ? "" : String.valueOf(entry.getValue());
                // Only values are URL-encoded and keys are used as they are; the signature covers
                // this encoded form.
                builder.append(entry.getKey()).append("=").append(URLEncoder.encode(value, "UTF-8"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String sortString = builder.toString();
        // For fields b=2 and a=1 with package id p, the signed text is a=1&b=2&package_id=p
        // followed directly by the secret.
        return sortString + "&sign=" + md5(sortString + juHeAppSecret);
    }

    private static String md5(String string) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(string.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                // Each byte is masked to 0..255 and written as two lowercase hex digits, giving a
                // 32-character digest.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // On failure the sign becomes an empty string instead of an exception.
            return "";
        }
    }
}
