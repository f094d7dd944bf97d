package com.obrivia.mobile.util;

import com.obrivia.mobile.Constants;

import java.io.File;

/**
 * Text files: write one into a directory, read one back ("" when it is missing).
 */
public class FileUtil {

    public static void writeTxtToFile(String content, String dirPath, String fileName) {
        // An existing directory is fine. The result of mkdirs is not checked.
        new File(dirPath).mkdirs();
        Constants.WriteFile(new File(dirPath, fileName).getPath(), content);
    }

    public static String getFileContent(File file) {
        // A null file reads as "".
        return file == null ? "" : Constants.ReadFile(file.getAbsolutePath());
    }
}
