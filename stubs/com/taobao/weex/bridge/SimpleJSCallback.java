/*
 * Stand-in for the Weex SDK's SimpleJSCallback (not served by any registry): names a callback of a
 * page by the page's instance id and the callback id, so it can travel in an Intent; invoke hands
 * the data to that page while it lives.
 */
package com.taobao.weex.bridge;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.taobao.weex.WXSDKInstance;

public class SimpleJSCallback implements JSCallback, Parcelable {
    private final String mInstanceId;
    private final String mCallbackId;

    public SimpleJSCallback(String instanceId, String callbackId) {
        mInstanceId = instanceId;
        mCallbackId = callbackId;
    }

    @Override
    public void invoke(Object data) {
        WXSDKInstance instance = WXSDKInstance.getInstance(mInstanceId);
        if (instance == null) {
            Log.w("WXBridge", "page " + mInstanceId + " is gone, callback " + mCallbackId + " dropped");
        } else {
            instance.onCallback(mCallbackId, data);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mInstanceId);
        dest.writeString(mCallbackId);
    }

    public static final Creator<SimpleJSCallback> CREATOR = new Creator<SimpleJSCallback>() {
        @Override
        public SimpleJSCallback createFromParcel(Parcel in) {
            return new SimpleJSCallback(in.readString(), in.readString());
        }

        @Override
        public SimpleJSCallback[] newArray(int size) {
            return new SimpleJSCallback[size];
        }
    };
}
