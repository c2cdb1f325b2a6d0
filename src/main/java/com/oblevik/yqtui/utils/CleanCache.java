/*
 * Empties the app's internal cache directory and each directory given by path, but keeps those
 * top-level directories. deleteFilesByDirectory works depth first: it empties each subfolder
 * before deleting it.
 */
package com.oblevik.yqtui.utils;

import android.content.Context;

import java.io.File;

/**
 * 清除缓存：应用内部缓存目录和传入的各个目录里的文件
 */
public class CleanCache {

    public static void cleanApplicationData(Context context, String... strFilePaths) {
        deleteFilesByDirectory(context.getCacheDir());
        for (String strFilePath : strFilePaths) {
            deleteFilesByDirectory(new File(strFilePath));
        }
    }

    /**
     * 删除目录下的内容，目录本身保留
     */
    private static void deleteFilesByDirectory(File directory) {
        File[] files = directory.listFiles();
        // listFiles gives null for a path that does not exist or is not a directory, so such a
        // path is skipped and nothing is deleted.
        if (files == null) {
            return;
        }
        for (File item : files) {
            if (item.isDirectory()) {
                // Recurse first because File.delete removes a directory only when it is empty; its
                // boolean result is not checked.
                deleteFilesByDirectory(item);
            }
            item.delete();
        }
    }
}
