/*
 * Displays the outcome of a payment using three intent extras: payType, payprice and payResult.
 * initUI reads those extras and looks up the views, and loadData then fills them in, so loadData
 * depends on initUI having run first. On success it notifies WebInterface, hides both buttons and
 * starts a five-second countdown that closes the screen. On failure it shows a retry button and a
 * contact button instead.
 */
package com.obrivia.mobile.activity;

import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrivia.mobile.R;
import com.obrivia.mobile.VideoEdit.BaseActivity;
import com.obrivia.mobile.WebInterface;

/**
 * 支付结果
 */
public class PayResultActivity extends BaseActivity {

    private ImageView iv_logo_result;
    private TextView tv_payresult,tv_paytype,tv_total,tv_countdown;
    private Button btn_repay,btn_kefu;
    private String payprice;
    /**
     * Defaults to false when the extra is absent, so a missing result is shown as a failure.
     */
    private boolean payResult;

    /**
     * 使用微信支付 还是 支付宝支付
     * 0, 微信
     * 1, 支付宝
     */
    private int payType;


    @Override
    protected void initUI() {
        setTitle("支付结果");
        payType=getIntent().getIntExtra("payType",0);
        payprice=getIntent().getStringExtra("payprice");
        payResult=getIntent().getBooleanExtra("payResult",false);
        iv_logo_result=findViewById(R.id.iv_logo_result);
        tv_payresult=findViewById(R.id.tv_payresult);
        tv_paytype=findViewById(R.id.tv_paytype);
        tv_total=findViewById(R.id.tv_total);
        btn_repay=findViewById(R.id.btn_repay);
        btn_kefu=findViewById(R.id.btn_kefu);
        tv_countdown=findViewById(R.id.tv_countdown);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay_result;
    }


    /**
     * Counts down 5000 ms in 1000 ms steps. Each tick shows the whole seconds left by integer
     * division, so 4300 ms left reads as 4. When time runs out the activity finishes.
     */
    private void CountDown() {
        CountDownTimer timer = new CountDownTimer(5 * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                tv_countdown.setVisibility(View.VISIBLE);
                tv_countdown.setText(millisUntilFinished/1000 +"s后自动返回");
            }

            public void onFinish() {
                finish();
            }
        };
        timer.start();
    }

    @Override
    protected void loadData() {
        // Only 1 selects the second label; 0, which is the default, and any other value show the
        // first.
        if(payType==1){
            tv_paytype.setText("支付宝支付");
        }else{
            tv_paytype.setText("微信支付");
        }
        // payprice is shown as given after the currency sign; if the extra is absent, string
        // concatenation produces the text null.
        tv_total.setText("￥"+payprice);
        if(payResult){
            iv_logo_result.setBackground(getResources().getDrawable(R.mipmap.icon_success));
            tv_payresult.setText("支付成功！");
            btn_repay.setVisibility(View.GONE);
            btn_kefu.setVisibility(View.GONE);
            // Success notifies the shared WebInterface instance before starting the countdown that
            // closes this screen.
            WebInterface.getInstance().onPaySuccess();
            CountDown();

        }else{
            iv_logo_result.setBackground(getResources().getDrawable(R.mipmap.icon_faild));
            tv_payresult.setText("支付失败！");
            btn_repay.setVisibility(View.VISIBLE);
            btn_repay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Retry only closes this result screen, so the screen below it is shown again.
                    finish();
                }
            });
            btn_kefu.setVisibility(View.VISIBLE);
            btn_kefu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens WebActivity with the support page address and title passed as the
                    // h5_url and h5_title extras.
                    Intent intent=new Intent(PayResultActivity.this,WebActivity.class);
                    intent.putExtra("h5_url","https://wpa1.qq.com/YOUR_WPA_ID?_type=wpa&qidian=true");
                    intent.putExtra("h5_title","联系客服");
                    startActivity(intent);
                }
            });
        }
    }
}
