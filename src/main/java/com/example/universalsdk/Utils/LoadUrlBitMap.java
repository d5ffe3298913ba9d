/*
 * Downloads an image over HTTP and decodes it into a Bitmap, returning null on any failure.
 */
package com.example.universalsdk.Utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载网络图片（阻塞调用，需在子线程执行）
 */
public class LoadUrlBitMap {
    public Bitmap getHttpBitmap(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and reading each time out after 10 seconds.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoInput(true);
            try {
                InputStream inputStream = connection.getInputStream();
                // decodeStream also yields null when the bytes are not a decodable image.
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
                return bitmap;
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            // Errors and timeouts map to null, so callers must handle a null bitmap.
            return null;
        }
    }
}
