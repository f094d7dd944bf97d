package com.obrivia.mobile.util;

import com.obrivia.mobile.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Text files: write one into a directory, read one back ("" when it is missing).
 */
public class FileUtil {

    public static void writeTxtToFile(String content, String dirPath, String fileName) {
        File dir = new File(dirPath);
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, fileName), false)) {
            out.write((content == null ? "" : content).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getFileContent(File file) {
        return file == null ? "" : Constants.ReadFile(file.getAbsolutePath());
    }
}
