/*
 * Stand-in for a packer's channel reader (the Hume channel SDK), which no package registry serves.
 * It reads the channel id that the packer writes into the app's package file as the zip comment.
 */
package com.bytedance.hume.readapk;

import android.content.Context;

import java.util.zip.ZipFile;

public class HumeSDK {

    /**
     * 读取安装包（sourceDir）的 zip 注释作为渠道号；没有注释或读取失败时返回 null。
     */
    public static String getChannel(Context context) {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(context.getApplicationInfo().sourceDir);
            String comment = zipFile.getComment();
            if (comment == null || comment.trim().isEmpty()) {
                return null;
            }
            return comment.trim();
        } catch (Exception e) {
            return null;
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
