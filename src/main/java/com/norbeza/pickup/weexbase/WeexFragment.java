/*
 * Abstract base fragment that renders a Weex JS bundle, loaded from assets at the path a subclass
 * returns from getJsUrl. The rendered view is appended to a LinearLayout found in the inflated
 * layout. Lifecycle callbacks are forwarded to the current WXSDKInstance. The application's
 * wxsdkInstance field is pointed at this fragment's instance whenever the fragment is both resumed
 * and visible to the user. The fragment registers with the default EventBus on attach and
 * unregisters on detach.
 */
package com.norbeza.pickup.weexbase;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;
import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.WXRenderStrategy;
import com.taobao.weex.utils.WXFileUtils;
import com.norbeza.pickup.PickupApplication;
import com.norbeza.pickup.R;
import com.norbeza.pickup.event.EventBusIp;
import com.norbeza.pickup.event.IEvent;
import com.norbeza.pickup.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * @dw fragment基类
 */
public abstract class WeexFragment extends Fragment implements IWXRenderListener,
		EventBusIp {
	/**
	 * View with id foundfragment; each Weex view delivered to the render listener is added to it.
	 */
	public LinearLayout root;
	public EventBus mEventBus;
	public String tagName;
	public WeexFragment instance;
	public Activity mActivity;
	public TextView title;
	public PickupApplication mApp;
	public Context mContext;
	public Resources mResources;
	/**
	 * Every lifecycle callback below forwards to this field, so it must be non-null from
	 * onCreateView onward.
	 */
	public WXSDKInstance mWXSDKInstance;
	public Gson mGson;
	public LayoutInflater mInflater;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Context context) {
		mEventBus = EventBus.getDefault();
		mEventBus.register(this);
		mActivity = getActivity();
		mContext = context;
		mApp = (PickupApplication)getActivity().getApplication();
		mInflater = LayoutInflater.from(getActivity().getApplicationContext());
		mResources = getResources();
		mGson = new Gson();
		tagName = this.getClass().getName();
		super.onAttach(context);
	}

	public abstract int getLayoutId();

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		instance = this;
		// Inflated without a parent; the fragment framework attaches the returned view itself.
		View view = inflater.inflate(getLayoutId(), null);

		mWXSDKInstance = new WXSDKInstance(getActivity());
		String url = getJsUrl();
		// When StringUtils.isKong(url) is true, an instance still exists for the lifecycle calls,
		// but nothing is rendered and root stays empty.
		if (!StringUtils.isKong(url)) {
			Map<String, Object> options = new HashMap<String, Object>();
			options.put(WXSDKInstance.BUNDLE_URL, url);
			mWXSDKInstance.registerRenderListener(WeexFragment.this);
			mWXSDKInstance.onActivityCreate();
			// tagName, the concrete class name, is the page name passed to render.
			mWXSDKInstance.render(tagName, WXFileUtils.loadAsset(url, getActivity()), options, null, WXRenderStrategy.APPEND_ASYNC);
		}
		return view;
	}
	public abstract String getJsUrl();

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// root must be set before the instance calls onViewCreated(WXSDKInstance, View), which
		// appends to it.
		root = (LinearLayout)view.findViewById(R.id.foundfragment);
	}

	@Override
	public void onViewCreated(WXSDKInstance wxsdkInstance, View view) {

		root.addView(view);
	}

	@Override
	public void onRenderSuccess(WXSDKInstance wxsdkInstance, int i, int i1) {

	}

	@Override
	public void onRefreshSuccess(WXSDKInstance wxsdkInstance, int i, int i1) {

	}

	@Override
	public void onException(WXSDKInstance wxsdkInstance, String s, String s1) {

	}
	/**
	 * Destroys the current instance and renders getJsUrl() into a new one. The shared application
	 * reference is updated only while the fragment is resumed and visible, and old views are
	 * removed from root.
	 */
	public void reFreshPage(){

		destoryWeexInstance();
		createWeexInstance();
		if (isResumed() && getUserVisibleHint()) {
			mApp.wxsdkInstance = mWXSDKInstance;
		}
		root.removeAllViews();
	}
	/**
	 * pathName is used both as the asset path and as the bundle URL; mApp.wxsdkInstance is not
	 * updated here.
	 */
	public void reFreshPage(String pathName){

		createWeexInstance(pathName);

		root.removeAllViews();
		LogUtils.v("reFreshPage-----");
	}
	protected void createWeexInstance() {

		mWXSDKInstance = new WXSDKInstance(getActivity());
		mWXSDKInstance.registerRenderListener(this);
		String url = getJsUrl();
		Map<String, Object> params = new HashMap<>();
		params.put(WXSDKInstance.BUNDLE_URL, url);
		mWXSDKInstance.onActivityCreate();
		mWXSDKInstance.render(tagName, WXFileUtils.loadAsset(url, getActivity()), params, null, WXRenderStrategy.APPEND_ASYNC);


	}
	protected void createWeexInstance(String pathName) {
		mWXSDKInstance = new WXSDKInstance(getActivity());
		mWXSDKInstance.registerRenderListener(this);
		Map<String, Object> params = new HashMap<>();
		params.put(WXSDKInstance.BUNDLE_URL, pathName);
		mWXSDKInstance.onActivityCreate();
		mWXSDKInstance.render(tagName, WXFileUtils.loadAsset(pathName, getActivity()), params, null, WXRenderStrategy.APPEND_ASYNC);


	}

	protected void destoryWeexInstance() {
		if (mWXSDKInstance != null) {
			// The listener is cleared before destroy so that no later callback reaches this
			// fragment. The field then stays null until createWeexInstance runs again.
			mWXSDKInstance.registerRenderListener(null);
			mWXSDKInstance.destroy();
			mWXSDKInstance = null;
		}
	}

	@Override
	public void onEventMainThread(IEvent event) {

	}

	@Override
	public void onEvent(IEvent event) {

	}

	@Override
	public void onEventBackgroundThread(IEvent event) {

	}

	@Override
	public void onEventAsync(IEvent event) {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mWXSDKInstance.onActivityDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		mWXSDKInstance.onActivityPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		mWXSDKInstance.onActivityResume();
		// Together with the check in setUserVisibleHint, this makes mApp.wxsdkInstance follow the
		// fragment that is resumed and visible, whichever of the two happens last.
		if (getUserVisibleHint()) {
			mApp.wxsdkInstance = mWXSDKInstance;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		mWXSDKInstance.onActivityStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		mWXSDKInstance.onActivityStop();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mEventBus.unregister(this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}



	/**
	 * Searches the whole activity hierarchy, not only this fragment's view; mActivity is set in
	 * onAttach.
	 */
	public View findViewById(int id) {
		return mActivity.findViewById(id);
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && isResumed()) {
			mApp.wxsdkInstance = mWXSDKInstance;
		}
	}

	/**
	 * A null array and null entries are skipped, here and in visible.
	 */
	public void gone(View... views) {
		if (null != views && views.length > 0) {
			for (View view : views) {
				if (null != view) {
					view.setVisibility(View.GONE);
				}
			}
		}
	}

	public void visible(View... views) {
		if (null != views && views.length > 0) {
			for (View view : views) {
				if (null != view) {
					view.setVisibility(View.VISIBLE);
				}
			}
		}
	}
}
