package com.obrivia.mobile.VideoEdit.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class Util {
    public static String getString(InputStream is) throws Exception {
        // collect all bytes first so multi-byte characters split across reads decode correctly
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int len = 0;
        // Reads at most 200 bytes per call even though the buffer holds 1024.
        byte[] buffer = new byte[1 * 1024];
        while (true) {
            len = is.read(buffer, 0, 200);
            if (-1 == len) {
                break;
            }
            bytes.write(buffer, 0, len);
        }
        // Empty stream yields an empty string; the stream is left open for the caller.
        return bytes.toString("UTF-8");
    }
}
