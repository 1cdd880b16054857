/*
 * Runs one payment for a weex page and reports the outcome through that page's JavaScript
 * callback. initData reads the callback and a payment JSON from the intent, records whether the
 * method is Wechat, and starts the payment. A PayResultEvent passes its result to the callback and
 * closes the screen. For a Wechat payment, a pause followed by a resume counts as the user coming
 * back without a result, and the callback receives a cancel message instead.
 */
package com.norbeza.pickup.activity;

import android.content.Intent;

import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;
import com.taobao.weex.bridge.SimpleJSCallback;
import com.norbeza.pickup.R;
import com.norbeza.pickup.bean.PayMethodBean;
import com.norbeza.pickup.event.IEvent;
import com.norbeza.pickup.event.PayResultEvent;
import com.norbeza.pickup.utils.PayUtils;
import com.norbeza.pickup.utils.StringUtils;

public class PayActivity extends BaseActivity{
    public SimpleJSCallback jsCallback;
    public String payJson;
    /**
     * Set on any pause during a Wechat payment. Together with isWechat, it makes the next onResume
     * report a cancel.
     */
    public boolean isOpenWechat = false;
    public boolean isWechat = false;
    @Override
    protected int getLayoudId() {
        return R.layout.activity_pay;
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("jsCallback")) {
                jsCallback = intent.getParcelableExtra("jsCallback");
            }
            if (intent.hasExtra("json")) {
                payJson = intent.getStringExtra("json");
                if (!StringUtils.isKong(payJson)) {
                    // A null parse, or any method value other than exactly "Wechat", counts as
                    // non-Wechat. The payment starts in every case once the JSON string is
                    // non-empty.
                    PayMethodBean payMethodBean = new Gson().fromJson(payJson, PayMethodBean.class);

                    if (payMethodBean != null) {
                        if ("Wechat".equals(payMethodBean.method_param)) {
                            isWechat = true;
                        } else {
                            isWechat = false;
                        }
                    } else {
                        isWechat = false;
                    }
                    PayUtils.startPay(payJson, mActivity);
                }
            }

        }
    }

    @Override
    public void initView() {

    }

    @Override
    public void onEventMainThread(IEvent event) {
        if (event instanceof PayResultEvent) {
            // The waiting dialog is dismissed before reporting, whatever the result.
            mActivity.cancelDialog();
            PayResultEvent payResultEvent = (PayResultEvent) event;
            LogUtils.v("支付结果event:" + payResultEvent.payResult);
            if (jsCallback != null) {
                LogUtils.v("支付回调:" + payResultEvent.payResult);
                jsCallback.invoke(payResultEvent.payResult);
            }
            this.finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.v("onResume");
        // With no callback, this path leaves the screen open, unlike the result event, which
        // always finishes.
        if (isWechat && isOpenWechat) {
            if (jsCallback != null) {
                jsCallback.invoke("支付取消");
                this.finish();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtils.v("onStart");
    }

    @Override
    public void onRestart() {
        super.onRestart();
        LogUtils.v("onRestart");
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils.v("onStop");
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.v("onPause");
        if (isWechat) {
            isOpenWechat = true;
        }
    }

    @Override
    public void onDestroy() {
        // Pending messages on PayUtils' shared handler are dropped so that none of them runs after
        // this screen is destroyed.
        if (PayUtils.mHandler != null) {
            PayUtils.mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public String getTitleString() {
        return null;
    }
}
