/*
 * Pays for the membership passed in the "vipdata" extra. Tapping a row picks the channel: payType
 * 1 is Alipay and 2 is WeChat. Submit first asks the server for order data through RequestUtils.
 * For Alipay, payV2 runs on a background thread and its result is posted to mHandler, which opens
 * PayResultActivity with the channel, price and success flag. For WeChat, a PayReq built from the
 * server's fields is sent through IWXAPI and the activity closes at once.
 */
package com.obrivia.mobile.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.obrivia.mobile.R;
import com.obrivia.mobile.VideoEdit.BaseActivity;
import com.obrivia.mobile.bean.PayBean;
import com.obrivia.mobile.bean.PayWxBean;
import com.obrivia.mobile.bean.VipBean;
import com.obrivia.mobile.httpapi.RequestUtils;
import com.obrivia.mobile.httpapi.apiutils.MyObserver;
import com.obrivia.mobile.util.PayResult;
import com.obrivia.mobile.util.WxPayUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

public class PayActivity extends BaseActivity implements View.OnClickListener {
    private Button btn_sub;
    private ImageView iv_zfb, iv_wx;
    private RelativeLayout rl_zfb, rl_wx;
    /**
     * Starts at 1, so submitting without tapping a row pays with Alipay.
     */
    private int payType = 1;          //1支付宝  2 微信
    private TextView tv_member_price, tv_member_type;
    private VipBean vipBean;
    private String paymoney;
    private static final int SDK_PAY_FLAG = 1;
    private boolean isSuccess = false;
    private String orderInfo;
    private IWXAPI api;
    private PayWxBean.PayDataBean pwx;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay;
    }

    @Override
    protected void initUI() {
        rl_zfb = findViewById(R.id.rl_zfb);
        rl_wx = findViewById(R.id.rl_wx);
        iv_zfb = findViewById(R.id.iv_zfb);
        iv_wx = findViewById(R.id.iv_wx);
        tv_member_price = findViewById(R.id.tv_member_price);
        tv_member_type = findViewById(R.id.tv_member_type);
        btn_sub = findViewById(R.id.btn_sub);
        rl_zfb.setOnClickListener(this);
        rl_wx.setOnClickListener(this);
        btn_sub.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        setTitle("支付订单");
        api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
        Intent intent = getIntent();
        vipBean = (VipBean) intent.getSerializableExtra("vipdata");
        tv_member_type.setText(vipBean.getMember_type());
        // The first-purchase price applies only when the id is "1" and if_first is true. For
        // example, id "1" with if_first true uses getFirst_price, while id "2" with if_first true
        // uses getDiscount_price.
        if (vipBean.getId().equals("1") && vipBean.isIf_first()) {
            paymoney = vipBean.getFirst_price();
        } else {
            paymoney = vipBean.getDiscount_price();
        }
        // paymoney is a string taken from the bean; it is shown and sent to the server unchanged.
        tv_member_price.setText("￥" + paymoney);
        btn_sub.setText("确认支付" + paymoney + "元");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_zfb:
                payType = 1;
                iv_zfb.setBackground(getResources().getDrawable(R.mipmap.pay_select));
                iv_wx.setBackground(getResources().getDrawable(R.mipmap.pay_noselect));
                break;
            case R.id.rl_wx:
                payType = 2;
                iv_wx.setBackground(getResources().getDrawable(R.mipmap.pay_select));
                iv_zfb.setBackground(getResources().getDrawable(R.mipmap.pay_noselect));
                break;
            case R.id.btn_sub:
                if (payType == 1) {
                    getPayInfo();
                } else if (payType == 2) {
                    // If WeChat is not installed, no order request is made from here.
                    if (WxPayUtil.isWxAppInstalled(this)) {
                        getPayInfo_wx();
                    }
                }
                break;
        }

    }

    private void getPayInfo_wx() {
        RequestUtils.getPayInfo_wx(this, paymoney, payType, vipBean.getId(), new MyObserver<PayWxBean>(this) {
            @Override
            public void onSuccess(PayWxBean o) {
                pwx = o.getPay_data();
                WXPay();
            }

            @Override
            public void onFalied(Throwable e, String errorMsg) {
            }
        });
    }

    /**
     * The server's pay_data string is stored in orderInfo before Alipay runs, because payV2 reads
     * it from there.
     */
    private void getPayInfo() {
        RequestUtils.getPayInfo(this, paymoney, payType, vipBean.getId(), new MyObserver<PayBean>(this) {
            @Override
            public void onSuccess(PayBean o) {
                orderInfo = o.getPay_data();
                Alipay();
            }

            @Override
            public void onFalied(Throwable e, String errorMsg) {
            }
        });
    }

    private void Alipay() {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(PayActivity.this);
                // 调用支付接口，获取支付结果
                Map<String, String> result = alipay.payV2(orderInfo, true);
                // payV2 blocks until the payment flow ends, which is why this runs on a separate
                // thread.
                Log.i("msp", result.toString());

                // The result goes through mHandler because starting the result activity and
                // calling finish happen on the main thread.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * A Handler built with no Looper argument binds to the thread that creates it. This field is
     * initialised while the activity is constructed, so handleMessage runs on the main thread.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        isSuccess = true;
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        isSuccess = false;
                    }
                    // Every outcome, success or not, opens PayResultActivity; only the payResult
                    // flag tells them apart.
                    Intent intent = new Intent(PayActivity.this, PayResultActivity.class);
                    intent.putExtra("payType", payType);
                    intent.putExtra("payprice", paymoney);
                    intent.putExtra("payResult", isSuccess);
                    startActivity(intent);
                    finish();
                    break;
                }
                default:
                    break;
            }
        }

        ;
    };

    private void WXPay() {
        PayReq request = new PayReq();
        request.appId = pwx.getAppid();
        request.partnerId = pwx.getPartnerid();
        request.prepayId = pwx.getPrepayid();
        request.nonceStr = pwx.getNoncestr();
        request.timeStamp = pwx.getTimestamp();
        request.packageValue = pwx.getPackageX();
        request.sign = pwx.getSign();
        request.extData = paymoney; // optional
        api.sendReq(request);
        // The activity closes right after sending the request, so WeChat's payment result is not
        // received in this class.
        finish();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }
}
