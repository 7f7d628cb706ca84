package com.jalralio.util.mobile;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;

/**
 * 把图片插入系统相册 (MediaStore)
 */
public class AlbumNotifyHelper {
    /**
     * @param createTime 拍摄时间, 0 表示现在
     * @return 相册中的 Uri
     */
    public static Uri insertImageToMediaStore(Context context, String filePath, long createTime) {
        // Only 0 is replaced with the current time. Any other value is used as given.
        if (createTime == 0) {
            createTime = System.currentTimeMillis();
        }
        File file = new File(filePath);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, file.getName());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // DATE_TAKEN is in milliseconds, but DATE_ADDED and DATE_MODIFIED are in seconds: 90500 ms
        // is stored as 90.
        values.put(MediaStore.Images.Media.DATE_TAKEN, createTime);
        values.put(MediaStore.Images.Media.DATE_MODIFIED, createTime / 1000);
        values.put(MediaStore.Images.Media.DATE_ADDED, createTime / 1000);
        values.put(MediaStore.Images.Media.SIZE, file.length());
        // Before Q the row points at the existing file through DATA, and no bytes are copied.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        // Android 10 起不能写 _data: 把图片写进相册给的 Uri
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            Files.copy(file.toPath(), out);
        } catch (IOException e) {
            // Remove the half-made row so the album shows no empty entry, then rethrow unchecked.
            context.getContentResolver().delete(uri, null, null);
            throw new UncheckedIOException(e);
        }
        return uri;
    }
}
