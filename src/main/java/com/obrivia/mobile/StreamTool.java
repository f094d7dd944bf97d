/*
 * Reads an InputStream to its end in 1024-byte chunks and returns every byte; it closes the stream
 * only after reaching the end, and an exception from read propagates to the caller.
 */
package com.obrivia.mobile;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class StreamTool {

    public static byte[] read(InputStream inputStream) throws Exception{
        ByteArrayOutputStream outputStream=new ByteArrayOutputStream();
        byte[] buffer=new byte[1024];
        int len=0;
        while((len=inputStream.read(buffer))!=-1){
            outputStream.write(buffer,0,len);
        }
        inputStream.close();
        return outputStream.toByteArray();
    }
}
