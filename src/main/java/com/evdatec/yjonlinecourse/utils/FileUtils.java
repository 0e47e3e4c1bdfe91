/*
 * Makes sure a file exists, creating missing parent folders first, and returns it; an existing
 * file is returned untouched.
 */
package com.evdatec.yjonlinecourse.utils;

import java.io.File;

public class FileUtils {

    /**
     * 文件不存在时建好目录和文件，返回该文件；建不成返回null
     */
    public static File setupOrOpenFile(String path) {
        File file = new File(path);
        try {
            if (!file.exists()) {
                File dir = file.getParentFile();
                if (dir != null && !dir.exists()) {
                    dir.mkdirs();
                }
                file.createNewFile();
            }
        } catch (Exception e) {
            MLog.e("FileUtils", "setupOrOpenFile:" + e.getMessage());
            // null comes only from an exception; a false result from mkdirs or createNewFile still
            // returns the File.
            return null;
        }
        return file;
    }
}
