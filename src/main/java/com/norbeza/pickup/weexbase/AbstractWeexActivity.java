/*
 * A subclass must call createWeexInstance and setContainer before renderPage, since renderPage
 * uses mInstance without a null check. Rendering then runs asynchronously, and onViewCreated swaps
 * the produced view into the container. Each lifecycle callback is forwarded to the instance when
 * one exists, and onResume makes that instance the application-wide current one.
 */
package com.norbeza.pickup.weexbase;

import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.LogUtils;
import com.norbeza.pickup.activity.BaseActivity;
import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.WXRenderStrategy;

import java.util.HashMap;
import java.util.Map;

/**
 * 承载一个weex页面的Activity基类：页面视图放进容器，实例跟随Activity的生命周期，
 * 显示中的页面实例即 PickupApplication.wxsdkInstance。
 */
public abstract class AbstractWeexActivity extends BaseActivity implements IWXRenderListener {

    protected WXSDKInstance mInstance;
    protected ViewGroup mContainer;

    protected void createWeexInstance() {
        mInstance = new WXSDKInstance(this);
        mInstance.registerRenderListener(this);
    }

    protected void setContainer(ViewGroup container) {
        mContainer = container;
    }

    protected void renderPage(String template, String url, Map<String, Object> params) {
        Map<String, Object> options = new HashMap<>();
        options.put(WXSDKInstance.BUNDLE_URL, url);
        // params are sent as a JSON string, or null when none are given. TAG names the page both
        // in the render call and in the success log.
        mInstance.render(TAG, template, options, params == null ? null : JSON.toJSONString(params), WXRenderStrategy.APPEND_ASYNC);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mInstance != null) {
            mInstance.onActivityStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mInstance != null) {
            mInstance.onActivityResume();
            // This is set on every resume, so returning to an earlier weex activity makes its
            // instance current again.
            mApp.wxsdkInstance = mInstance;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mInstance != null) {
            mInstance.onActivityPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mInstance != null) {
            mInstance.onActivityStop();
        }
    }

    @Override
    public void onDestroy() {
        // The instance is torn down before super.onDestroy, the reverse of the other callbacks,
        // which forward after calling super.
        if (mInstance != null) {
            mInstance.onActivityDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {
        if (mContainer != null) {
            // Clearing first keeps a single page view in the container even if a view is created
            // more than once.
            mContainer.removeAllViews();
            mContainer.addView(view);
        }
    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
        LogUtils.v("页面加载完成：" + TAG);
    }

    @Override
    public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {

    }

    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {
        LogUtils.e("页面加载失败：" + errCode + " " + msg);
    }
}
