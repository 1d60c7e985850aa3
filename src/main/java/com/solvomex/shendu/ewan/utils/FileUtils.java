/*
 * Shared file helper for the preload directory. It deletes single files or whole directory trees,
 * checks whether a preloaded file exists, and reads or writes whole files as UTF-8 text. It
 * reports failures as false or null and never throws them.
 */
package com.solvomex.shendu.ewan.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileUtils {
    private static final FileUtils instance = new FileUtils();

    public static FileUtils getInstance() {
        return instance;
    }

    /**
     * False for a missing path or a directory; only regular files are deleted.
     */
    public boolean deleteFile(String path) {
        File file = new File(path);
        return file.isFile() && file.delete();
    }

    // 递归删除目录及其内容
    public void deleteFolderRecur(String path) {
        File dir = new File(path);
        // null when the path is not a directory or can't be listed; the final delete is still
        // tried.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteFolderRecur(f.getAbsolutePath());
                } else {
                    f.delete();
                }
            }
        }
        dir.delete();
    }

    // 预加载目录下是否已有该（带版本号的）文件
    public boolean hasFile(String fileName, Context context) {
        // fileName is relative to PackageUtils.preloadAbsPath; it is usually a versioned name
        // built by ResManifestManager.getFileName.
        return new File(PackageUtils.preloadAbsPath + fileName).isFile();
    }

    /**
     * Creates missing parent directories and replaces any existing content; returns false on any
     * write error.
     */
    public boolean writeContent(String content, String path) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(file);
            out.write(content.getBytes(NetWork.UTF_8));
            out.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // 读取文件内容，不存在时返回 null
    public String readContent(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        try {
            FileInputStream in = new FileInputStream(file);
            // Sized from the file length up front, so the whole file is read into a single array.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                read += in.read(data, read, data.length - read);
            }
            in.close();
            // Decoded as UTF-8, matching what writeContent stores.
            return new String(data, NetWork.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
