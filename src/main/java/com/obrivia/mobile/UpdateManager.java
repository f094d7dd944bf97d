/*
 * Checks a backend for a newer app version, offers the update in dialogs, downloads the APK to
 * local storage, and starts the system installer once its signing certificates match those of the
 * installed app. checkUpdateInfo and the download runnable do their network and file work on
 * background threads and report back only through mHandler. Its handleMessage dispatches to
 * onCheckUpdateFinished, the progress bar or installAPK. Fields such as isNew, apkUrl, progress,
 * intercept and mDownloadError are written on those threads and read when the handler runs. The
 * order is check, update dialog, download dialog, download thread, install, and each step after
 * the check starts only from the one before.
 */
package com.obrivia.mobile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

public class UpdateManager {

    /**
     * Message codes for mHandler. DOWN_UPDATE follows each downloaded chunk, DOWN_OVER ends every
     * download outcome, and UPDATE_QUERY ends every version-check outcome.
     */
    private static final int DOWN_UPDATE = 1;
    private static final int DOWN_OVER = 2;
    private static final int UPDATE_QUERY = 3;

    /**
     * Set only when the server version compares strictly greater than Constants.VersionId. It
     * stays false after any request or parse failure.
     */
    private boolean isNew = false;
    /**
     * Set by the Cancel button on the handler's thread and read by the download loop, which stops
     * at its next chunk.
     */
    private boolean intercept = false;
    private int progress;
    private Thread downLoadThread;
    private String apkUrl = "";
    private String versionId = "";
    private String saveFolder = "";
    private String savePath = "";
    private boolean mCallByH5 = false;
    AlertDialog mDownloadDialog = null;
    /**
     * Set by the download thread on a non-200 reply, on an exception, or when the byte count
     * differs from the content length. installAPK checks it first.
     */
    private boolean mDownloadError = false;

    private Context mContext;
    private ProgressBar mProgress;
    TextView text;

    public UpdateManager(Context context, boolean callByH5) {
        mContext = context;
        // The APK always goes to the fixed name mobile_app.apk in an update folder under
        // Constants.FileDirPath, so each download replaces the one before.
        saveFolder = Constants.FileDirPath + File.separator + "update";
        savePath = saveFolder + File.separator + "mobile_app.apk";
        mCallByH5 = callByH5;
    }

    /**
     * Runs the version request on a new thread, keeping the network call off the caller's thread.
     * The finally block posts UPDATE_QUERY on every outcome, so onCheckUpdateFinished always runs,
     * with isNew still false after any failure.
     */
    public void checkUpdateInfo() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    //构造对象
                    URL url = new URL(Constants.ServerHost + "/backend/channelApkVersion/lastVersion/" + Constants.Channel.toUpperCase());
                    //打开连接，获取HttpURLConnection对象
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // The sign header carries Constants.AESEncode of the current time in
                    // milliseconds. The connect timeout is 5 * 1000 = 5000 ms.
                    conn.setRequestProperty("sign", Constants.AESEncode(String.valueOf(System.currentTimeMillis())));
                    conn.setConnectTimeout(5 * 1000);
                    conn.setRequestMethod("GET");
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK){
                        // 得到输入流
                        InputStream input = conn.getInputStream();
                        byte[] bt = StreamTool.read(input);
                        String stateInfo = new String(bt, "UTF-8");
                        Log.i("checkUpdateInfo", "recv data: " + stateInfo);

                        // The reply must hold success as true and a data object with version_no
                        // and url. apkUrl is kept here for the later download.
                        JSONObject jInfo = Constants.safeParseJsonObject(stateInfo);

                        if (Constants.safeGetJsonBoolean(jInfo, "success")) {
                            JSONObject jData = Constants.safeGetJsonObject(jInfo, "data");

                            versionId = Constants.safeGetJsonString(jData, "version_no");
                            apkUrl = Constants.safeGetJsonString(jData, "url");

                            Log.i("checkUpdateInfo", "version: " + versionId);
                            Log.i("checkUpdateInfo", "url: " + apkUrl);

                            if (compareVersion(versionId, Constants.VersionId) > 0) {
                                isNew = true;
                            }
                        }
                    } else {
                        Log.i("checkUpdateInfo", "request version info failed.");
                    }
                } catch (Exception e) {
                    // Every exception lands here and leaves isNew false, including a
                    // NumberFormatException thrown by compareVersion on a non-numeric part.
                    Log.e("checkUpdateInfo", e.getMessage());
                } finally {
                    mHandler.sendEmptyMessage(UPDATE_QUERY);
                }
            }
        }).start();
    }

    private Runnable mdownApkRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Log.i("checkUpdateInfo", "apkUrl = " + apkUrl);

                URL url = new URL(apkUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK){
                    mDownloadError = true;
                    mHandler.sendEmptyMessage(DOWN_OVER);
                    return;
                }
                // The expected byte count, used both for the progress figure and for the
                // completeness check after the loop.
                int length = conn.getContentLength();
                InputStream is = conn.getInputStream();

                File file = new File(saveFolder);
                Log.i("checkUpdateInfo", "savePath = " + saveFolder);
                if (!file.exists()) {
                    file.mkdirs();
                }
                File apkFile = new File(savePath);
                if (apkFile.exists()) {
                    apkFile.delete();
                }
                FileOutputStream fos = new FileOutputStream(apkFile);
                int count = 0;
                try {
                    byte buf[] = new byte[1024];
                    while (true) {
                        int numread = is.read(buf);
                        // 下载完成或点击取消就停止下载
                        if (numread <= 0 || intercept) {
                            break;
                        }
                        count += numread;
                        // Percentage of expected bytes so far: 512000 of 2048000 bytes gives
                        // (512000 / 2048000) * 100 = 25. A message goes out for every 1024-byte
                        // chunk, so the handler may get many DOWN_UPDATE messages for the same
                        // percentage.
                        progress = (int) (((float) count / length) * 100);
                        // 更新进度
                        mHandler.sendEmptyMessage(DOWN_UPDATE);
                        fos.write(buf, 0, numread);
                    }
                    fos.flush();
                } finally {
                    // Both streams close even when a read or write throws; the outer catch then
                    // sets the error flag and posts DOWN_OVER.
                    fos.close();
                    is.close();
                }

                // A short count, as after Cancel sets intercept, counts as an error, so installAPK
                // shows the interrupted-download toast rather than installing a partial file.
                if (count != length) {
                    mDownloadError = true;
                }

                mHandler.sendEmptyMessage(DOWN_OVER);
            } catch (Exception e) {
                mDownloadError = true;
                mHandler.sendEmptyMessage(DOWN_OVER);
                e.printStackTrace();
            }
        }
    };

    /**
     * Created with the no-argument Handler constructor during field initialisation, so it binds to
     * the Looper of the thread that constructs UpdateManager. That thread must have a Looper, and
     * all dialog, toast and progress-bar work runs on it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWN_UPDATE:
                    // mProgress is assigned in showDownloadDialog before the download thread
                    // starts, so it is already set when any DOWN_UPDATE arrives.
                    mProgress.setProgress(progress);
                    break;
                case DOWN_OVER:
                    installAPK();
                    break;
                case UPDATE_QUERY:
                    onCheckUpdateFinished();
                    break;
                default:
                    break;
            }
        }
    };

    private void onCheckUpdateFinished() {
        // When the check was started from the web page, the result goes to the JavaScript function
        // OnQueryAppUpdate as {"ret":"1"} or {"ret":"0"}, with a toast when there is no update.
        // The update dialog appears whenever isNew is true, whoever started the check.
        if (mCallByH5) {
            JSONObject jNotify = new JSONObject();
            jNotify.put("ret", isNew ? "1" : "0");
            WebInterface.getInstance().CallJS("OnQueryAppUpdate", jNotify.toString(), null);
            if (!isNew) {
                Toast.makeText(mContext, "已是最新版本", Toast.LENGTH_SHORT).show();
            }
        }
        if (isNew) {
            showUpdateDialog();
        }
    }

    /**
     * Compares dot-separated numeric versions part by part and returns 1, 0 or -1. "1.2.10"
     * against "1.2.9" ties on 1 and 2, then 10 - 9 = 1 breaks the loop and gives 1. When the
     * shared parts tie, i equals the shorter length and any nonzero extra part decides: "1.2"
     * against "1.2.0" gives 0, and "1.2" against "1.2.1" gives -1.
     */
    private int compareVersion(String version1, String version2) {
        if (version1.equals(version2)) return 0;

        String[] version1Array = version1.split("\\.");
        String[] version2Array = version2.split("\\.");

        int minLen = Math.min(version1Array.length, version2Array.length);
        int diff = 0;
        int i=0;
        for(i=0;i<minLen;++i) {
            diff = Integer.parseInt(version1Array[i]) - Integer.parseInt(version2Array[i]);
            if (diff != 0) break;
        }

        if (diff == 0) {
            for(int k=i;k<version1Array.length;++k) {
                if (Integer.parseInt(version1Array[k])>0) return 1;
            }
            for(int k=i;k<version2Array.length;++k) {
                if (Integer.parseInt(version2Array[k])>0) return -1;
            }
            return 0;
        }

        return diff > 0 ? 1 : -1;
    }

    private void showUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // Cannot be cancelled with back or an outside touch, so the user must choose one of the
        // two buttons.
        builder.setCancelable(false);
        builder.setTitle("软件版本更新");
        builder.setMessage("有最新的软件包，请下载!");
        builder.setPositiveButton("下载",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showDownloadDialog();
                    }
                });
        builder.setNegativeButton("以后再说",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog updateDialog = builder.create();
        updateDialog.show();
    }

    private void showDownloadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setCancelable(false);
        builder.setTitle("软件版本更新");

        final LayoutInflater inflater = LayoutInflater.from(mContext);
        View v = inflater.inflate(R.layout.update_progressbar, null);
        mProgress = v.findViewById(R.id.update_progress);

        builder.setView(v);
        // Cancel only sets intercept. The download thread then stops and posts DOWN_OVER, and
        // installAPK handles the rest.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                intercept = true;
            }
        });
        mDownloadDialog = builder.create();
        mDownloadDialog.show();
        downloadApk();
    }

    private void downloadApk() {
        downLoadThread = new Thread(mdownApkRunnable);
        downLoadThread.start();
    }

    /**
     * Runs on the handler's thread after every download end. It first closes the progress dialog,
     * then stops on the error flag, a missing file or a signature mismatch (deleting the file in
     * the last case) before handing the APK to the installer.
     */
    private void installAPK() {
        if (mDownloadDialog != null) {
            mDownloadDialog.dismiss();
            mDownloadDialog = null;
        }

        if (mDownloadError) {
            Toast.makeText(mContext, "网络不稳定，下载已中断", Toast.LENGTH_SHORT).show();
            return;
        }

        File apkFile = new File(savePath);
        if (!apkFile.exists()) {
            return;
        }
        if (!hasInstalledAppSignature(apkFile)) {
            apkFile.delete();
            Toast.makeText(mContext, "安装包校验失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // 通过Intent安装APK文件
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The URI comes from Constants.getUri, and the read-permission flag lets the receiving
        // installer open it.
        intent.setDataAndType(Constants.getUri(apkFile.getAbsolutePath(), mContext),
                "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mContext.startActivity(intent);
    }

    /**
     * Returns true only when the archive's signatures, taken as a set, equal those of the
     * installed package, so order and duplicates do not matter. Missing package info, an empty
     * archive signature list, or any exception gives false.
     */
    private boolean hasInstalledAppSignature(File apkFile) {
        try {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || installed == null || archive.signatures == null || installed.signatures == null
                    || archive.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            Log.e("checkUpdateInfo", "verify apk failed: " + e.getMessage());
            return false;
        }
    }
}
