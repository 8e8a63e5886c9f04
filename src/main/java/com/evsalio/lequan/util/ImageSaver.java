/*
 * Helpers for image and storage tasks: saving a bitmap to the shared gallery, and summing the
 * bytes under a directory recursively.
 */
package com.evsalio.lequan.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import java.io.File;

/**
 * 图片保存工具类
 */
public class ImageSaver {

    /**
     * 把图片保存到系统相册
     * @param context 当前运行上下文
     * @param bitmap 图片，为null时不保存
     */
    public static void saveToGallery(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        // The timestamp keeps names distinct between saves, and the same string is used as both
        // title and description.
        String name = "LeQuan_" + System.currentTimeMillis();
        MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, name, name);
    }

    /**
     * 获取文件夹（含子文件夹）中全部文件的大小
     * @param file 文件夹
     * @return 字节数
     */
    public static long getFolderSize(File file) {
        long size = 0;
        // listFiles returns null for a plain file, a missing path or an I/O error, so the method
        // returns the file's own length, which is 0 when the path does not exist.
        File[] files = file.listFiles();
        if (files == null) {
            return file.length();
        }
        for (File f : files) {
            // Subdirectories are walked recursively; the directory entries themselves add no size.
            size += f.isDirectory() ? getFolderSize(f) : f.length();
        }
        return size;
    }
}
