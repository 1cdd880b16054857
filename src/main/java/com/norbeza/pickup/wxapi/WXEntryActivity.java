package com.norbeza.pickup.wxapi;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * Receives WeChat SDK callbacks and hands them to the share library's handler.
 */
public class WXEntryActivity extends WXCallbackActivity {
	@Override
	public void onResp(BaseResp resp) {
		// Pay responses are not passed on to the share callback
		if (resp.getType() != ConstantsAPI.COMMAND_PAY_BY_WX) {
			super.onResp(resp);
		}
	}
}
