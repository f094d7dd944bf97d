/*
 * For each frame of an overlay type, scales the overlay to fit inside a copy of the source image,
 * centers it, and saves the result as work<i>.png in workPath; then runs ffmpeg through RxFFmpeg
 * to join those images into work.mp4 at 20 frames per second. The images are written synchronously
 * before the command starts, but the encode runs asynchronously, so ImageSynthesis returns before
 * the video exists and its outcome is only logged.
 */
package com.obrivia.mobile.VideoEdit;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.Log;

import com.obrivia.mobile.R;

import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class ImageSynthesisUtil {

    // 将水印图片缩放后居中叠加到指定的图片上
    private static void GenerateImage(String workfilepath, int resid, String watermarkpath, Resources res) {
        // 加载背景图片
        Bitmap background = BitmapFactory.decodeFile(workfilepath);

        // 创建一个bitmap
        Bitmap bitmap = background.copy(Bitmap.Config.ARGB_8888, true);
        // 获得图片的宽高
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();


        //加载水印图片
        Bitmap watermark = BitmapFactory.decodeResource(res, resid);

        {
            // 获得图片的宽高
            int imageWidth = watermark.getWidth();
            int imageHeight = watermark.getHeight();

            float fw = width;
            float fh = height;

            float scaleX = fw/imageWidth;
            float scaleY = fh/imageHeight;

            // Takes the smaller ratio so the whole overlay fits: a 360 by 360 overlay on a 720 by
            // 1280 image scales by 2 rather than 3.56, to 720 by 720, and is drawn at 0, 280.
            float scale = scaleX;
            if (scaleY < scaleX)
                scale = scaleY;

            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            watermark = Bitmap.createBitmap(watermark, 0, 0, imageWidth,imageHeight, matrix, true);

            imageWidth = watermark.getWidth();
            imageHeight = watermark.getHeight();

            int x = (width - imageWidth)/2;
            if (x < 0)
                x = 0;
            int y = (height-imageHeight)/2;
            if (y < 0)
                y = 0;
            // 将水印画到背景图片上
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(watermark, x,y, null);
            saveBitmap2file(bitmap, watermarkpath);
        }
    }

    // 将前景的每一帧叠加到图片上，再将图片序列合成视频
    public static void ImageSynthesis(String workfilepath,FGImageType ft, String workPath, Resources res, Context context) {
        Log.d("ImageSynthesisUtil", "begin Synthesis");
        // Indices start at 0 and are contiguous, matching the work%d.png pattern ffmpeg reads;
        // each call decodes the source image again.
        for (int i = 0; i < ft.frames.length; i++)
            GenerateImage(workfilepath, ft.frames[i], workPath+File.separator+"work"+i+".png", res);
        String framePattern = workPath+File.separator+"work%d.png";

        String  videoPath = workPath+File.separator+"work.mp4";
        // -y overwrites an existing work.mp4 and -r 20 sets the input frame rate; since the
        // command is split on single spaces, workPath must contain no spaces.
        String commandLine = "ffmpeg -y -r 20 -i "+ framePattern+ " " + videoPath;
        String[] command = commandLine.split(" ");

        try {
            RxFFmpegInvoke.getInstance()
                    .runCommandRxJava(command)
                    .subscribe(new RxFFmpegSubscriber() {
                        @Override
                        public void onFinish() {
                            Log.d("ImageSynthesisUtil", "finished");
                        }

                        @Override
                        public void onProgress(int progress, long progressTime) {

                        }

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onError(String message) {
                            Log.d("ImageSynthesisUtil", message);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // 将生成的图片保存到本地
    private static boolean saveBitmap2file(Bitmap bmp, String filename) {
        // The stream is closed on failure too, and the partly written file is removed.
        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(new File(filename)))) {
            // PNG output is lossless, so the quality argument 100 has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, bos);
            bos.flush();
            return true;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            new File(filename).delete();
        }
        return false;
    }


    /**
     * Overlay frame resources in playback order; RAIN has three frames and SUN two, and each
     * becomes one work image.
     */
    public enum FGImageType {
        RAIN(R.drawable.fg_rain0, R.drawable.fg_rain1, R.drawable.fg_rain2),
        SUN(R.drawable.fg_sun0, R.drawable.fg_sun1);

        private final int[] frames;

        FGImageType(int... frames) {
            this.frames = frames;
        }
    }
}
