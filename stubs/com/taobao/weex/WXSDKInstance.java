/*
 * Stand-in for the Weex SDK's WXSDKInstance (not served by any registry): one script page. It runs
 * no script: render gives the listener one plain view that names the page's bundle. What reaches the
 * page (its init data, callback answers, global events) is kept here and logged; the activity's
 * results and destruction are handed on to the page's module objects.
 */
package com.taobao.weex;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taobao.weex.common.WXModule;
import com.taobao.weex.common.WXRenderStrategy;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class WXSDKInstance {
    public static final String BUNDLE_URL = "bundleUrl";
    private static final String TAG = "WXSDKInstance";
    private static final AtomicInteger sIds = new AtomicInteger();
    private static final Map<String, WXSDKInstance> sInstances = new ConcurrentHashMap<>();

    /** The page's init data (JSON) as render got it. */
    public String initData;
    /** Last lifecycle step the page was told of: create, start, resume, pause, stop or destroy. */
    public String state;
    /** Last answer each callback of the page got, by callback id. */
    public final Map<String, Object> callbackResults = Collections.synchronizedMap(new HashMap<String, Object>());
    /** Last params of each global event the page got, by event name. */
    public final Map<String, Map<String, Object>> globalEvents = Collections.synchronizedMap(new HashMap<String, Map<String, Object>>());
    final Map<String, WXModule> mModules = new HashMap<>();
    private final String mInstanceId = String.valueOf(sIds.incrementAndGet());
    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private IWXRenderListener mListener;
    private TextView mRootView;
    private int mWidth;
    private int mHeight;
    private boolean mDestroyed;

    public WXSDKInstance(Context context) {
        mContext = context;
        sInstances.put(mInstanceId, this);
    }

    /** The living page of that id, or null. */
    public static WXSDKInstance getInstance(String instanceId) {
        return sInstances.get(instanceId);
    }

    public String getInstanceId() {
        return mInstanceId;
    }

    public Context getContext() {
        return mContext;
    }

    public void registerRenderListener(IWXRenderListener listener) {
        mListener = listener;
    }

    /** Reports onException for a null template; else, from the main loop, onViewCreated then onRenderSuccess. */
    public void render(String pageName, final String template, Map<String, Object> options, String jsonInitData, WXRenderStrategy flag) {
        Object url = options == null ? null : options.get(BUNDLE_URL);
        final String bundle = url == null ? pageName : url.toString();
        initData = jsonInitData;
        Log.i(TAG, "page " + mInstanceId + " render " + bundle + " " + jsonInitData);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                IWXRenderListener listener = mListener;
                if (mDestroyed || listener == null) {
                    return;
                }
                if (template == null) {
                    listener.onException(WXSDKInstance.this, "wx_render_error", "no bundle " + bundle);
                    return;
                }
                mRootView = new TextView(mContext);
                mRootView.setText(bundle);
                applySize();
                listener.onViewCreated(WXSDKInstance.this, mRootView);
                listener.onRenderSuccess(WXSDKInstance.this, mWidth, mHeight);
            }
        });
    }

    public void setSize(int width, int height) {
        if (width != mWidth || height != mHeight) {
            mWidth = width;
            mHeight = height;
            applySize();
        }
    }

    private void applySize() {
        if (mRootView == null || mWidth <= 0 || mHeight <= 0) {
            return;
        }
        ViewGroup.LayoutParams lp = mRootView.getLayoutParams();
        if (lp == null) {
            mRootView.setLayoutParams(new ViewGroup.LayoutParams(mWidth, mHeight));
        } else {
            lp.width = mWidth;
            lp.height = mHeight;
            mRootView.requestLayout();
        }
    }

    public void onActivityCreate() {
        step("create");
    }

    public void onActivityStart() {
        step("start");
    }

    public void onActivityResume() {
        step("resume");
    }

    public void onActivityPause() {
        step("pause");
    }

    public void onActivityStop() {
        step("stop");
    }

    public void onActivityDestroy() {
        step("destroy");
        destroy();
    }

    private void step(String name) {
        state = name;
        Log.d(TAG, "page " + mInstanceId + " " + name);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (WXModule module : mModules.values()) {
            module.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** Releases the page's modules; the page takes no more callback answers. */
    public void destroy() {
        if (mDestroyed) {
            return;
        }
        mDestroyed = true;
        for (WXModule module : mModules.values()) {
            module.onActivityDestroy();
        }
        mModules.clear();
        sInstances.remove(mInstanceId);
        mListener = null;
        mRootView = null;
    }

    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        globalEvents.put(eventName, params);
        Log.i(TAG, "page " + mInstanceId + " event " + eventName + " " + params);
    }

    /** A callback of this page answered (see SimpleJSCallback). */
    public void onCallback(String callbackId, Object data) {
        callbackResults.put(callbackId, data);
        Log.i(TAG, "page " + mInstanceId + " callback " + callbackId + " " + data);
    }
}
