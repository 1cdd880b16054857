/*
 * Starts a payment. startPay parses the chosen method, accepts only "Wechat", asks the backend for
 * the order's payment parameters under the activity's lifecycle, and passes them to WeChat through
 * wechatPay. Every failure path calls payFail: an unsupported method, a failed request, a bad
 * answer or a missing WeChat. payFail posts a PayResultEvent through the static mHandler; the
 * shown code posts no success event.
 */
package com.norbeza.pickup.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;
import com.norbeza.pickup.activity.BaseActivity;
import com.norbeza.pickup.bean.PayMethodBean;
import com.norbeza.pickup.event.PayResultEvent;
import com.norbeza.pickup.result.PayResult;
import com.norbeza.pickup.retrofit.PickUpRetrofitClient;
import com.norbeza.pickup.retrofit.ResponseErrorListenerImpl;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber;

/**
 * Asks the backend for an order's payment request and hands it to the payment app; a failure is
 * posted as a PayResultEvent through mHandler on the main thread.
 */
public class PayUtils {
    /**
     * Static and rebuilt at each startPay. While it is null, payFail drops the failure without
     * posting anything.
     */
    public static Handler mHandler;

    public static void startPay(String json, BaseActivity activity) {
        // Bound to the main looper, so EventBus subscribers receive the event on the main thread
        // even when payFail runs from a network callback.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                EventBus.getDefault().post(msg.obj);
            }
        };
        final PayMethodBean bean = new Gson().fromJson(json, PayMethodBean.class);
        // A null bean comes from empty JSON; payFail then reports a null method.
        if (bean == null || !"Wechat".equals(bean.method_param)) {
            LogUtils.v("不支持的支付方式：" + json);
            payFail(bean == null ? null : bean.method_param);
            return;
        }
        HashMap<String, String> params = new HashMap<>(10);
        params.put("method_param", bean.method_param);
        params.put("order_id", bean.order_id);
        params.put("redirect_url", bean.redirect_url);
        RxErrorHandler rxErrorHandler = RxErrorHandler
                .builder()
                .with(activity)
                .responseErrorListener(new ResponseErrorListenerImpl() {
                    @Override
                    public void handleResponseError(Context context, Throwable t) {
                        LogUtils.v("支付请求失败：" + t.toString());
                        // The superclass handling runs first, and only then is the failure event
                        // posted.
                        super.handleResponseError(context, t);
                        payFail(bean.method_param);
                    }
                })
                .build();
        activity.showDialog();
        PickUpRetrofitClient
                .getInstance()
                .getApi()
                .payRequest(params)
                .compose(activity.compose(activity.<PayResult>bindToLifecycle()))
                .subscribe(new ErrorHandleSubscriber<PayResult>(rxErrorHandler) {
                    @Override
                    public void onNext(PayResult result) {
                        LogUtils.v("支付参数：" + new Gson().toJson(result));
                        // The short-circuit order matters: wechatPay runs only when error_code is
                        // 0 and data is non-null. For example, error_code 1 skips WeChat and
                        // reports failure directly.
                        if (result.error_code != 0 || result.data == null || !wechatPay(activity, result.data)) {
                            payFail(bean.method_param);
                        }
                    }
                });
    }

    private static boolean wechatPay(Context context, PayResult.DataBean data) {
        // The app id is saved under "wxappid" before the install check, so it is stored even when
        // WeChat is missing.
        SPUtils.getInstance().put("wxappid", data.appid);
        IWXAPI api = WXAPIFactory.createWXAPI(context, data.appid);
        api.registerApp(data.appid);
        if (!api.isWXAppInstalled()) {
            LogUtils.v("未安装微信");
            return false;
        }
        PayReq req = new PayReq();
        req.appId = data.appid;
        req.partnerId = data.partnerid;
        req.prepayId = data.prepayid;
        req.packageValue = data.packageX;
        req.nonceStr = data.noncestr;
        req.timeStamp = data.timestamp;
        req.sign = data.sign;
        // A true result only means the request was handed to WeChat, not that the payment
        // succeeded.
        return api.sendReq(req);
    }

    private static void payFail(String method) {
        if (mHandler != null) {
            mHandler.sendMessage(mHandler.obtainMessage(0, new PayResultEvent(method, "支付失败")));
        }
    }
}
