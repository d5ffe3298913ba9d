/*
 * Each getter reopens mch.properties from the assets of the context held in CommonStatus, loads it
 * and returns the trimmed value for one key. Nothing is cached, so every call reads the file
 * again.
 */
package com.example.universalsdk.Utils.cpInfo;

import com.example.universalsdk.Common.CommonStatus;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * 读取assets下mch.properties中的商户渠道信息，缺少时返回""
 */
public class FileUtil {
    public String getGameAppid() {
        return getProperty("game_appid");
    }

    public String getGameId() {
        return getProperty("game_id");
    }

    public String getGameName() {
        return getProperty("game_name");
    }

    public String getPromoteAccount() {
        return getProperty("promote_account");
    }

    public String getPromoteId() {
        return getProperty("promote_id");
    }

    private String getProperty(String key) {
        try {
            // Any failure here, such as a missing asset or an unset context, ends in the catch and
            // gives the same result as an absent key.
            InputStream inputStream = CommonStatus.getInstance().universalContext.getAssets().open("mch.properties");
            try {
                Properties properties = new Properties();
                // Loading through a UTF-8 reader, rather than from the raw stream (ISO-8859-1),
                // keeps non-Latin values such as Chinese names intact.
                properties.load(new InputStreamReader(inputStream, "UTF-8"));
                String value = properties.getProperty(key);
                // For example, " 100 " comes back as "100".
                return value == null ? "" : value.trim();
            } finally {
                inputStream.close();
            }
        } catch (Exception e) {
            return "";
        }
    }
}
