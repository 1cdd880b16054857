/*
 * Receives WeChat pay results and passes them to the rest of the app over an event bus, then
 * closes. onCreate reads an app id saved under "wxappid" and, only when it is non-empty, creates
 * the IWXAPI and hands it the launching intent. onNewIntent passes later intents the same way. The
 * SDK then calls onResp, which turns the response into a PayResultEvent and finishes the activity.
 */
package com.norbeza.pickup.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.norbeza.pickup.R;
import com.norbeza.pickup.activity.BaseActivity;
import com.norbeza.pickup.event.PayResultEvent;
import com.norbeza.pickup.utils.StringUtils;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler, View.OnClickListener {
	@BindView(R.id.iv_pay_success)
	ImageView ivPaySuccess;
	@BindView(R.id.tv_pay_success)
	TextView tvPaySuccess;
	@BindView(R.id.ll_result)
	LinearLayout llResult;

	/**
	 * Stays null when no app id is stored; then no intent reaches the SDK, so onResp is not
	 * reached through this activity.
	 */
	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String wxAppId = SPUtils.getInstance().getString("wxappid", "");
		if (!StringUtils.isEmpty(wxAppId)) {
			api = WXAPIFactory.createWXAPI(this, wxAppId);
			api.handleIntent(getIntent(), this);
		}
	}

	@Override
	public void initView() {

	}

	@Override
	public void initData() {
		LogUtils.v("微信支付回调");
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that later getIntent calls return this one rather than the
		// launch intent.
		setIntent(intent);
		if (api != null) {
			api.handleIntent(intent, this);
		}
	}

	@Override
	public void onReq(BaseReq baseReq) {

	}

	@Override
	public void onResp(BaseResp resp) {
		LogUtils.v("支付结果：" + new Gson().toJson(resp));
		// Each call posts exactly one event and finishes; a response that is not a pay response is
		// reported as a failure.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			llResult.setVisibility(View.VISIBLE);
			// Any code other than OK or user cancel, such as a general error, falls through to the
			// failure message.
			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
				mEventBus.post(new PayResultEvent("Wechat", "支付成功"));
			} else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
				LogUtils.v("微信支付结果回调：用户取消支付");
				mEventBus.post(new PayResultEvent("Wechat", "支付取消"));
			} else {
				mEventBus.post(new PayResultEvent("Wechat", "支付失败"));
			}
			finish();
		} else {
			mEventBus.post(new PayResultEvent("Wechat", "支付失败"));
			finish();
		}
	}


	@Override
	public String getTitleString() {
		return getString(R.string.payment_result);
	}

	@Override
	protected int getLayoudId() {
		return R.layout.activity_wx_pay_result;
	}

}
