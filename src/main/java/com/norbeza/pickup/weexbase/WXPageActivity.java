/*
 * Hosts one Weex page. A caller starts it through openPage with a page name and optional
 * parameters, initData reads them back from the intent, and initView creates the Weex instance and
 * renders the matching bundle from assets into the container. The base activity supplies
 * mInstance, renderPage and the layout hooks. A global layout listener keeps the instance sized to
 * the visible window, and activity results are forwarded to the instance.
 */
package com.norbeza.pickup.weexbase;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import butterknife.BindView;

import com.blankj.utilcode.util.LogUtils;
import com.taobao.weex.utils.WXFileUtils;
import com.norbeza.pickup.R;
import com.norbeza.pickup.event.EventBusIp;
import com.norbeza.pickup.event.IEvent;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class WXPageActivity extends AbstractWeexActivity implements EventBusIp {

	private static final String FIELDS = "fields";
	private static final String REQUEST_FIELDS = TextUtils.join(",", new String[]{"id", "name", "picture"});
	private static final String ID = "id";
	private static final String NAME = "name";
	private static final String PICTURE = "picture";
	@BindView(R.id.container) FrameLayout container;
	@BindView(R.id.poster_container) LinearLayout posterContainer;
	@BindView(R.id.allView) FrameLayout allView;
	private Intent trueIntent;
	/**
	 * Prefix of each URL built by openPage; getJsUrl strips "http:/" to get the asset path, so
	 * page "home" becomes "http:/dist/js/home.js" and then "dist/js/home.js".
	 */
	public static final String HTTP_PREFIX = "http:/dist/js/";
	public Uri mUri;
	public WXPageActivity mActivity;
	/**
	 * Parameters read from the "message" extra; null when the intent carried none, and passed to
	 * renderPage as is.
	 */
	private Map<String, Object> params;
	public static final int REQUEST_CODE_LOCATION_SETTINGS = 0;
	private PopupWindow popupWindow;
	private String mPhoto_url;
	private Bitmap bottomBitmap;
	private Bitmap topBitmap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		getViewLayout();

	}

	/**
	 * The listener runs on every layout pass of the decor view, so mInstance must already exist by
	 * the first pass.
	 */
	public void getViewLayout() {
		final View activityRootView = getWindow().getDecorView();
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						Rect r = new Rect();
						activityRootView.getWindowVisibleDisplayFrame(r);
						// A visible frame with top 72 and bottom 1920 gives a height of 1848; the
						// area above top is not counted.
						int visibleHeight = r.bottom - r.top;
						int visibleWidth = r.right - r.left;
						mInstance.setSize(visibleWidth, visibleHeight);

					}
				});
	}

	/**
	 * The map must be a HashMap, because it travels as a Serializable extra and initData casts it
	 * back to HashMap.
	 */
	public static void openPage(Context context, String pathName, Map param) {
		String url = HTTP_PREFIX + pathName + ".js";
		final Intent intent = new Intent(context, WXPageActivity.class);
		intent.setData(Uri.parse(url));
		if (param != null) {
			intent.putExtra("message", (Serializable) param);
		}
		context.startActivity(intent);
	}

	@Override
	public int getLayoudId() {
		return R.layout.activity_wxpage;
	}

	@Override
	public void initData() {
		final Intent intent = getIntent();
		if (intent != null) {
			// initView calls mUri.toString(), so the intent must carry data; openPage always sets
			// it.
			mUri = intent.getData();
			if (intent.hasExtra("message")) {
				params = (HashMap)intent.getSerializableExtra("message");
			}
		}
	}

	private String getJsUrl() {
		return mUri.toString().replace("http:/", "");
	}

	@Override
	public void initView() {
		createWeexInstance();
		mInstance.onActivityCreate();
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		setContainer((ViewGroup)findViewById(R.id.container));
		LogUtils.v(mUri.toString());
		if(params != null){
			LogUtils.v(params.toString());
		}
		if (mUri.toString().startsWith(HTTP_PREFIX)) {
			renderPage(WXFileUtils.loadAsset(getJsUrl(), this), mUri.toString(), params);
		} else {
			renderPage(WXFileUtils.loadAsset(getJsUrl(), this), mUri.toString(), params);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (mActivity == this) {
			mActivity = null;
		}
	}

	/**
	 * The EventBusIp callbacks are empty, so events delivered here have no effect.
	 */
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
	public void onResume() {
		super.onResume();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Lets Weex modules that started other activities receive their results; skipped when no
		// instance exists.
		if (mInstance != null) {
			mInstance.onActivityResult(requestCode, resultCode, data);
		}

	}

	@Override
	public String getTitleString() {
		return null;
	}
}
