/*
 * Builds ffmpeg argument arrays to trim, crop or trim-and-crop a video and to pull its audio track
 * into an mp3. Each command runs asynchronously through RxFFmpegInvoke, and the outcome is
 * reported through VideoTrimListener or VideoToMp3. Each output file is named from the current
 * time and placed in the given or configured directory. Thumbnails for the trim strip are read
 * with MediaMetadataRetriever on a background executor and scaled to a width derived from the
 * screen width. The start and end arguments are milliseconds and are turned into ffmpeg hh:mm:ss
 * strings by convertSecondsToTime.
 */
package com.obrivia.mobile.VideoEdit;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.obrivia.mobile.Constants;
import com.obrivia.mobile.VideoEdit.interfaces.VideoTrimListener;

import iknow.android.utils.DeviceUtil;
import iknow.android.utils.UnitConverter;
import iknow.android.utils.callback.SingleCallback;
import iknow.android.utils.thread.BackgroundExecutor;

import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class VideoTrimmerUtil {

	/**
	 * 最大允许裁剪的时间 单位------ms
	 */
	public static final long MAX_SHOOT_DURATION = 15 * 1000L;
	public static final int MAX_COUNT_RANGE = 10; // seek bar的范围值
	public static final long MIN_SHOOT_DURATION = 3000L;
	private static final String TAG = VideoTrimmerUtil.class.getSimpleName();
	/**
	 * These static finals are computed once when the class loads, so the screen width they use is
	 * fixed from then on.
	 */
	private static final int SCREEN_WIDTH_FULL = DeviceUtil.getDeviceWidth();
	public static final int RECYCLER_VIEW_PADDING = UnitConverter.dpToPx(35);
	/**
	 * The frame strip spans the screen minus the padding on both sides.
	 */
	public static final int VIDEO_FRAMES_WIDTH = SCREEN_WIDTH_FULL - RECYCLER_VIEW_PADDING * 2;
	public static final int VIDEO_MAX_TIME = 15; // 最多能选15秒，如果要修改，记得把VideoTrimmerUtil.MAX_SHOOT_DURATION也修改
	/**
	 * One thumbnail per allowed second: a 1080 px screen with 105 px padding gives (1080 − 210) /
	 * 15 = 58 px per thumbnail after integer division.
	 */
	private static final int THUMB_WIDTH = (SCREEN_WIDTH_FULL - RECYCLER_VIEW_PADDING * 2) / VIDEO_MAX_TIME;// 每一个缩略图的宽度
	private static final int THUMB_HEIGHT = UnitConverter.dpToPx(50);

	/**
	 * -t后面的参数是总持续时间,而不是指定截取的结束时间戳,所以需要end-start 再转换一遍才能给出确实的值
	 */
	public static void trim(Context context, String videoFile, String outputDir, long startTimeMs, long endTimeMs, final VideoTrimListener callback) {

		// The file name uses local time down to the second in the yyyyMMdd_HHmmss pattern, so
		// names are distinct only per second.
		final String outputFileTimeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
		final String outputName = "trimmedVideo_" + outputFileTimeStamp + ".mp4";
		// -ss placed before -i seeks the input, -codec copy keeps the streams without re-encoding,
		// and -avoid_negative_ts 1 shifts timestamps so the cut clip does not start below zero.
		final String outputFileUri = outputDir + "/" + outputName;
		// Milliseconds are truncated to whole seconds: start 2500 and end 15400 give -ss 00:00:02
		// -t 00:00:12.
		// Each path is one argument, so videoFile and outputDir may contain spaces.
		String[] command = {"ffmpeg", "-ss", VideoTrimmerUtil.convertSecondsToTime(startTimeMs / 1000), "-t", VideoTrimmerUtil.convertSecondsToTime((endTimeMs-startTimeMs) / 1000), "-accurate_seek", "-i", videoFile, "-codec", "copy", "-avoid_negative_ts", "1", outputFileUri};
		Log.d("UPUPOOAPP"
				, "trim--------------- "
						+ TextUtils.join(" ", command));

		// The command runs asynchronously, so onStartEdit fires after subscribe returns, usually
		// before any progress. An exception thrown while starting is only printed, and the
		// callback then gets no failure.
		try {

			// 执行了异步方法,这里直接返回了.如果要获取文件路径,可以在rxjava执行后获取
			RxFFmpegInvoke.getInstance()
					.runCommandRxJava(command)
					.subscribe(new RxFFmpegSubscriber() {
						@Override
						public void onFinish() {
							// On completion the same output path goes first to onSuccessEdit and
							// then to onFinishEdit.
							Log.d(TAG, "finished");
							callback.onSuccessEdit(outputFileUri);
							callback.onFinishEdit(outputFileUri);
						}

						@Override
						public void onProgress(int progress, long progressTime) {
							Log.d(TAG, "progress:" + progress);
							callback.onProgressEdit("progress:" + progress);
						}

						@Override
						public void onCancel() {
							// A cancelled run is only logged; the callback gets neither failure
							// nor finish.
							Log.d(TAG, "onCancel");
						}

						@Override
						public void onError(String message) {
							Log.d(TAG, "onError");
							callback.onFailureEdit(message);
						}
					});
			callback.onStartEdit();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * trim
	 *
	 * @param x           x 剪切起点坐标
	 * @param y           y
	 * @param width       宽
	 * @param height      高
	 */
	@Deprecated
	public static void trimAndcrop(Context context, String videoFile, String outputDir, long startTimeMs, long endTimeMs, int x, int y, int width, int height, final VideoTrimListener callback) {

		final String outputFileTimeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
		// This uses the same cropVideo_ prefix as crop, so both write to the same name pattern.
		final String outputName = "cropVideo_" + outputFileTimeStamp + ".mp4";
		final String outputFileUri = outputDir + "/" + outputName;
		// Only the audio is copied: the crop filter needs the video re-encoded.
		String[] command = {"ffmpeg", "-ss", VideoTrimmerUtil.convertSecondsToTime(startTimeMs / 1000), "-t", VideoTrimmerUtil.convertSecondsToTime((endTimeMs - startTimeMs) / 1000), "-accurate_seek", "-i", videoFile, "-acodec", "copy", "-avoid_negative_ts", "1", "-vf", "crop=" + width + ":" + height + ":" + x + ":" + y, outputFileUri};
		// The crop filter takes width:height:x:y, with x and y as the top-left offset, e.g.
		// crop=720:720:0:280 keeps a 720 px square starting 280 px down.
		Log.d("UPUPOOAPP", TextUtils.join(" ", command));

		try {

			// 执行了异步方法,这里直接返回了.如果要获取文件路径,可以在rxjava执行后获取
			RxFFmpegInvoke.getInstance()
					.runCommandRxJava(command)
					.subscribe(new RxFFmpegSubscriber() {
						@Override
						public void onFinish() {
							Log.d(TAG, "finished");
							callback.onSuccessEdit(outputFileUri);
							callback.onFinishEdit(outputFileUri);
						}

						@Override
						public void onProgress(int progress, long progressTime) {
							Log.d(TAG, "progress:" + progress);
							callback.onProgressEdit("progress:" + progress);
						}

						@Override
						public void onCancel() {
							Log.d(TAG, "onCancel");
						}

						@Override
						public void onError(String message) {
							Log.d(TAG, "onError");
							callback.onFailureEdit(message);
						}
					});
			// The reporting order matches trim: start after subscribing, then progress, then
			// success and finish, or failure.
			callback.onStartEdit();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void crop(Context context, String videoFile, String outputDir, int x, int y, int width, int height, final VideoTrimListener callback) {

		final String outputFileTimeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
		final String outputName = "cropVideo_" + outputFileTimeStamp + ".mp4";
		final String outputFileUri = outputDir + "/" + outputName;
		// This command has no -ss or -t and no codec options, so the whole clip is re-encoded with
		// ffmpeg's defaults for an .mp4 output.
		String[] command = {"ffmpeg", "-i", videoFile, "-vf", "crop=" + width + ":" + height + ":" + x + ":" + y, outputFileUri};
		Log.d("UPUPOOAPP"
				, "crop :" + TextUtils.join(" ", command));

		try {

			// 执行了异步方法,这里直接返回了.如果要获取文件路径,可以在rxjava执行后获取
			RxFFmpegInvoke.getInstance()
					.runCommandRxJava(command)
					.subscribe(new RxFFmpegSubscriber() {
						@Override
						public void onFinish() {
							Log.d(TAG, "finished");
							callback.onSuccessEdit(outputFileUri);
							callback.onFinishEdit(outputFileUri);
						}

						@Override
						public void onProgress(int progress, long progressTime) {
							Log.d(TAG, "progress:" + progress);
							callback.onProgressEdit("progress:" + progress);
						}

						@Override
						public void onCancel() {
							Log.d(TAG, "onCancel");
						}

						@Override
						public void onError(String message) {
							Log.d(TAG, "onError");
							callback.onFailureEdit(message);
						}
					});
			callback.onStartEdit();
		} catch (Exception e) {
			e.printStackTrace();
		}


	}

	public static void shootVideoThumbInBackground(final Context context, final Uri videoUri, final int totalThumbsCount, final long startPosition, final long endPosition, final SingleCallback<Bitmap, Integer> callback) {
		// Each thumbnail is delivered through the callback as soon as it is decoded, from the
		// executor's thread and not the caller's.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
			@Override
			public void execute() {
				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				try {
					retriever.setDataSource(context, videoUri);
					// Retrieve media data use microsecond
					long interval = (endPosition - startPosition) / (totalThumbsCount - 1);

					// The positions are evenly spaced in milliseconds, ending near endPosition.
					// For example, a start of 0, an end of 15000 and 10 thumbs give an interval of
					// 1666 and frames at 0, 1666 … 14994. A count of 1 divides by zero.
					for (long i = 0; i < totalThumbsCount; ++i) {
						long frameTime = startPosition + interval * i;
						// The position is multiplied by 1000 to give microseconds.
						// OPTION_CLOSEST_SYNC returns the nearest sync frame, so a thumbnail can
						// come from slightly off the requested time.
						Bitmap bitmap = retriever.getFrameAtTime(frameTime * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);

						// Frames that fail to decode are skipped, so the callback may run fewer
						// than totalThumbsCount times.
						if (bitmap != null) {
							try {
								// If scaling throws, the unscaled frame is passed on as it is.
								bitmap = Bitmap.createScaledBitmap(bitmap, THUMB_WIDTH, THUMB_HEIGHT, false);
							} catch (Throwable e){
								e.printStackTrace();
							}
							// The second value is the spacing between thumbnails in milliseconds,
							// not the thumbnail index.
							callback.onSingleCallback(bitmap, (int) interval);
						}
					}
				} catch (final Throwable e) {
					// Any failure, including the zero division, ends the loop and is handed to the
					// default uncaught-exception handler instead of being thrown.
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				} finally {
					try {
						// The retriever is released on every path; a failure while releasing is
						// ignored.
						retriever.release();
					} catch (Exception e) {
						// nothing to clean up
					}
				}
			}
		});
	}

	public static String getVideoFilePath(String url) {
		if (!TextUtils.isEmpty(url) && url.length() >= 5) {
			if (url.substring(0, 4).equalsIgnoreCase("http")) {
				return url;
			} else {
				return "file://" + url;
			}
		} else {
			return "";
		}
	}

	/**
	 * 将秒转换为 00:00:00格式
	 *
	 * @param seconds 秒
	 * @return 时分秒 00:00:00
	 */
	private static String convertSecondsToTime(long seconds) {
		String timeStr;
		// Zero or negative gives the two-field "00:00", while every other result has three fields.
		// For example, 12 gives "00:00:12", and 3725 gives hour 1, minute 62 % 60 = 2 and second
		// 3725 − 3600 − 120 = 5, so "01:02:05".
		if (seconds <= 0) {
			return "00:00";
		} else {
			int minute = (int) seconds / 60;
			if (minute < 60) {
				int second = (int) seconds % 60;
				Log.d("UPUPOOAPP"
						, "second  " + second);
				timeStr = "00:" + unitFormat(minute) + ":" + unitFormat(second);
			} else {
				int hour = minute / 60;
				// Values of 100 hours or more (360000 s and up) are capped at "99:59:59".
				if (hour > 99) {
					return "99:59:59";
				}

				minute = minute % 60;
				int second = (int) (seconds - hour * 3600 - minute * 60);
				timeStr = unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(second);
			}
		}
		return timeStr;
	}

	private static String unitFormat(int i) {
		// Pads 0–9 to two digits; other values, including negatives, are printed as they are.
		return i >= 0 && i < 10 ? "0" + i : "" + i;
	}

	/**
	 * 提取音频
	 */

	public static void extractAudio(String videoPath, VideoToMp3 callback) {

		// The mp3 goes to the configured wallpaper folder and is named by the epoch-millisecond
		// time, so names are unique per millisecond.
		final String outputPath = Constants.WallpaperPath + File.separator + "upupoo_" + System.currentTimeMillis() + ".mp3";
		// -vn drops the video stream; ffmpeg picks the audio encoder from the .mp3 extension.
		String[] command = {"ffmpeg", "-i", videoPath, "-vn", outputPath};
		Log.e("videopath",videoPath);
		Log.e("outputPath",outputPath);
		try {
			//执行了异步方法,这里直接返回了.如果要获取文件路径,可以在rxjava执行后获取
			RxFFmpegInvoke.getInstance()
					.runCommandRxJava(command)
					.subscribe(new RxFFmpegSubscriber() {
						@Override
						public void onFinish() {
							Log.d("ImageSynthesisUtil", "finished");
							// Only a finished run reaches the callback; errors are just logged.
							callback.toMp3(outputPath);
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

	/**
	 * Receives the mp3 path once ffmpeg finishes the extraction.
	 */
	public interface VideoToMp3{
		void toMp3(String path);
	}
}
