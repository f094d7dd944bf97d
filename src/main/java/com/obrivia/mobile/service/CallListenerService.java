/*
 * Shows a full-screen caller overlay on top of other apps while a call rings, if the
 * "call_show_off_on" preference is 1. onCreate registers a PhoneStateListener and builds the
 * overlay view once. On RINGING the listener fills the view through updateUI and then adds it;
 * IDLE and OFFHOOK remove it. updateUI sets the formatted number and contact name, starts a silent
 * looping video, and requests the carrier over HTTP, with the reply reaching the label through the
 * Handler. The answer and reject buttons call PhoneUtil, and a bottom dialog of canned replies
 * opens an SMS composer addressed to the caller.
 */
package com.obrivia.mobile.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.obrivia.mobile.Constants;
import com.obrivia.mobile.R;
import com.obrivia.mobile.VideoEdit.utils.CustomDialog;
import com.obrivia.mobile.VideoEdit.utils.HttpUtil;
import com.obrivia.mobile.VideoEdit.utils.MyBottomDialog;
import com.obrivia.mobile.VideoParam;
import com.obrivia.mobile.bean.Phone;
import com.obrivia.mobile.util.SpUtil;

import java.util.HashMap;
import java.util.Map;

public class CallListenerService extends Service {

    private View phoneCallView;
    private WindowManager windowManager;
    private WindowManager.LayoutParams params;
    private TelephonyManager telephonyManager;

    /**
     * Set true on a ringing event that shows the overlay, and back to false only when dismiss()
     * actually removes the view.
     */
    private boolean isCallingIn;
    /**
     * Overwritten by every call-state event, including IDLE and OFFHOOK, so sendMsg addresses
     * whatever number the latest event carried.
     */
    private String callNumber;//来电号码

    private TextView tvCallNumberLabel, tvCallNumber, tvCallingTime;
    private RelativeLayout tvHangUp, tvPickUp;
    /**
     * Guards the single addView/removeView pair in show() and dismiss(), so repeated ringing or
     * idle events never attach or detach the view twice.
     */
    private boolean hasShown;
    private PhoneCallManager phoneCallManager;
    private TextView tv_number_address;
    private Phone phone;
    /**
     * sendHttp sends the incoming number to this endpoint as the "tel" parameter.
     */
    private String mUrl=Constants.ServerHost + "/cc/json/mobile_tel_segment.htm";
    private PhoneStateListener phoneStateListener;
    private SurfaceView mSurfaceView;
    private MediaPlayer mMediaPlayer;
    /**
     * Kept so loadVideoSurface can remove the previous callback before adding a new one; otherwise
     * each ringing event would stack another callback on the same holder.
     */
    private SurfaceHolder.Callback mSurfaceCallback;
    private Button btn_msg1,btn_msg2,btn_msg3,btn_msg4,btn_msg5,btn_cancel;
    private CustomDialog dialog;
    private TextView tv_guaduan;
    private Button btnOpenApp;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initPhoneStateListener();
        initPhoneCallView();
    }

    private void initPhoneStateListener() {
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                super.onCallStateChanged(state, incomingNumber);
                callNumber = incomingNumber;
                switch (state) {
                    case TelephonyManager.CALL_STATE_IDLE:
                        //无电话
                        dismiss();
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        //通话中
                        dismiss();
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:
                        //来电
                        if (SpUtil.getInstance().getIntValue("call_show_off_on")==1){
                            isCallingIn = true;
                            updateUI();
                            show();
                        }else{
                            dismiss();
                        }
                        break;
                }
            }
        };

        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (null != telephonyManager)
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Builds the overlay once. Unlike the battery overlay, this window is FLAG_NOT_FOCUSABLE, so
     * it does not take key focus. Below O, versions from KitKat up to but not including M use
     * TYPE_TOAST, and the rest use TYPE_PHONE.
     */
    private void initPhoneCallView() {
        windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        params = new WindowManager.LayoutParams();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
        }else{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT&&Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                params.type =  WindowManager.LayoutParams.TYPE_TOAST;
            }else{
                params.type =  WindowManager.LayoutParams.TYPE_PHONE;
            }
        }
        params.flags|=WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        params.flags|=WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.flags|=WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR|WindowManager.LayoutParams.FLAG_FULLSCREEN|WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                |WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.format = PixelFormat.TRANSPARENT;
        // A back-key press is consumed by returning true and the overlay stays up, unlike the
        // battery overlay, which closes on back.
        FrameLayout contentView = new FrameLayout(this){
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK)
                {
                    return true;
                }
                else
                    return super.dispatchKeyEvent(event);
            }
        };
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With contentView passed as root, inflate attaches the layout and returns contentView, so
        // phoneCallView is that FrameLayout and findViewById searches the inflated layout.
        phoneCallView = inflater.inflate(R.layout.view_phone_call, contentView);
        initView();
    }

    /**
     * Adds the view only if it is not attached; a second ringing event while it is showing reuses
     * the attached view.
     */
    private void show() {
        if (!hasShown){
            windowManager.addView(phoneCallView, params);
            hasShown = true;
        }
    }

    private void dismiss() {
        if (hasShown){
            windowManager.removeView(phoneCallView);
            isCallingIn = false;
            hasShown = false;
        }
    }

    /**
     * Sets the number text first, then starts the carrier lookup, whose result arrives later
     * through the Handler, then sets the contact name and prepares the video.
     */
    private void updateUI() {
        tvCallNumber.setText(formatPhoneNumber(callNumber));
        sendHttp(callNumber);
        tvCallNumberLabel.setText(PhoneConstants.getContactName(this, callNumber));
        loadVideoSurface();
    }

    /**
     * Only an 11-character number is split 3-4-4, e.g. "12345678901" becomes "123-4567-8901".
     * Null, empty and any other length come back unchanged.
     */
    public static String formatPhoneNumber(String number) {
        String result = number;

        if (!TextUtils.isEmpty(number) && number.length() == 11) {
            String p1 = number.substring(0, 3);
            String p2 = number.substring(3, 7);
            String p3 = number.substring(7);

            result = p1 + "-" + p2 + "-" + p3;
        }

        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // LISTEN_NONE stops all call-state callbacks to this listener.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }
    /**
     * The player is muted with setVolume(0, 0), loops, and is prepared with prepareAsync; playback
     * starts in onPrepared. If setDataSource throws, the callback returns before prepareAsync, so
     * nothing plays.
     */
    private void loadVideoSurface() {
        // A new MediaPlayer and surface callback are created on each ringing event; the previous
        // ones are released and removed first.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mSurfaceView.getHolder().removeCallback(mSurfaceCallback);
        }
        mMediaPlayer = new MediaPlayer();
        VideoParam.loadParam(this);
        String videoPath = VideoParam.getCallShowVideoPath();
        mSurfaceView = phoneCallView.findViewById(R.id.surfaceView);

        mSurfaceView.getHolder().addCallback(mSurfaceCallback = new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // reset returns the player to the idle state, where setDataSource is allowed, even
                // if this callback runs again for a recreated surface.
                mMediaPlayer.reset();
                mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer player) {
                        mMediaPlayer.start();
                    }
                });
                mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                        // Returning false reports the error as unhandled; MediaPlayer then calls
                        // the completion listener, and none is set here.
                        return false;
                    }
                });
                mMediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                    @Override
                    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
                        // SCALE_TO_FIT_WITH_CROPPING fills the whole surface and crops whatever
                        // overflows, instead of letterboxing the video.
                        mMediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                    }
                });
                mMediaPlayer.setLooping(true);
                mMediaPlayer.setSurface(mSurfaceView.getHolder().getSurface());

                try {
                    mMediaPlayer.setDataSource(videoPath);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                mMediaPlayer.setVolume(0, 0);
                mMediaPlayer.prepareAsync();

            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {

            }
        });
    }
    /**
     * The pick-up and hang-up taps pass the call to PhoneUtil. Any exception is printed and
     * swallowed, and the overlay stays as it is until the next call-state event removes it.
     */
    private void initView() {
        phoneCallManager = new PhoneCallManager(this);
        tvCallNumberLabel = phoneCallView.findViewById(R.id.tv_call_number_label);
        tvCallNumber = phoneCallView.findViewById(R.id.tv_call_number);
        tvPickUp = phoneCallView.findViewById(R.id.tv_phone_pick_up);
        tvCallingTime = phoneCallView.findViewById(R.id.tv_phone_calling_time);
        tvHangUp = phoneCallView.findViewById(R.id.tv_phone_hang_up);
        tv_number_address = phoneCallView.findViewById(R.id.tv_number_address);
        tv_guaduan = phoneCallView.findViewById(R.id.tv_guaduan);
        tvPickUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("jieting","jieting");
                try {
                    PhoneUtil.acceptCall(CallListenerService.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        tvHangUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    PhoneUtil.rejectCall(CallListenerService.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The parameter phone shadows the field of the same name, and the local params map shadows the
     * window LayoutParams field. The callbacks reach the label only by posting to handler.
     */
    private void sendHttp(String phone) {
        Map<String, String> params = new HashMap<>();
        params.put("tel", phone);
        HttpUtil httpUtil = new HttpUtil(new HttpUtil.HttpResponse() {
            @Override
            public void onSuccess(Object object) {
                String value = object.toString();
                Log.d("---", "onSuccess: " + value);
                // Keeps the text from the first "{" to the end so a prefix before the JSON is
                // dropped; a reply without "{" makes indexOf return -1 and substring throw, which
                // HttpUtil hands to onFail.
                value = value.substring(value.indexOf("{"));
                Log.d("json", "onSuccess: " + value);
                // The trimmed JSON travels under the bundle key "value", which handleMessage reads
                // back.
                Message mes  = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("value",value);
                mes.setData(bundle);
                handler.sendMessage(mes);

            }

            @Override
            public void onFail(String err) {
                // An empty message hides the carrier label, so the previous caller's carrier is
                // not kept.
                handler.sendEmptyMessage(0);
            }
        });
        httpUtil.sendGetHttp(mUrl, params);
    }
    /**
     * Created with the no-argument constructor, the Handler is bound to the looper of the thread
     * that constructs the service, so handleMessage updates the label on that thread. A message
     * sent without the "value" key, as in the failure path, yields a null string.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //通过bundle.getString()获取返回的数据
            String value = msg.getData().getString("value");
            phone= JSON.parseObject(value,Phone.class);
            // A missing or empty carrier hides the label. For example, {"carrier":""} takes the
            // inner else branch, and {"carrier":"X"} shows X.
            if (phone!=null&&phone.getCarrier()!=null){
                if (!phone.getCarrier().equals("")){
                    tv_number_address.setVisibility(View.VISIBLE);
                    tv_number_address.setText(phone.getCarrier());
                }else{
                    tv_number_address.setVisibility(View.GONE);
                }
            }else{
                tv_number_address.setVisibility(View.GONE);
            }

        }
    };
    /**
     * Builds the canned-reply sheet. The first four buttons send their own label text as the SMS
     * body, the fifth opens the composer with an empty body, and cancel only closes the sheet.
     * Each tap closes the dialog before sendMsg runs.
     */
    private void ShowBottomDialog() {
        dialog = new MyBottomDialog(this, R
                .layout.bottom_sms_layout, true).creatMyDialog();
        btn_msg1 = dialog.findViewById(R.id.btn_msg1);
        btn_msg2 = dialog.findViewById(R.id.btn_msg2);
        btn_msg3 = dialog.findViewById(R.id.btn_msg3);
        btn_msg4 = dialog.findViewById(R.id.btn_msg4);
        btn_msg5 = dialog.findViewById(R.id.btn_msg5);
        btn_msg1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                sendMsg(btn_msg1.getText().toString());
            }
        });
        btn_msg2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                sendMsg(btn_msg2.getText().toString());
            }
        });
        btn_msg3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                sendMsg(btn_msg3.getText().toString());
            }
        });
        btn_msg4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                sendMsg(btn_msg4.getText().toString());
            }
        });
        btn_msg5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                sendMsg("");
            }
        });
        btn_cancel = dialog.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
    /**
     * ACTION_SENDTO with an smsto: URI opens an SMS app addressed to callNumber, with the body
     * prefilled from the "sms_body" extra. The full-screen overlay is removed afterwards so it
     * does not cover the composer.
     */
    private void sendMsg(String msg) {
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO,
                Uri.parse("smsto:"+callNumber));
        sendIntent.putExtra("sms_body", msg);
        startActivity(sendIntent);
        dismiss();
    }
}
