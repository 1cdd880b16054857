/*
 * Fills the three view fields of a WXPayEntryActivity from a view tree and clears them again on
 * unbind. The one-argument constructor uses the window's decor view as that tree. Each lookup
 * throws if its id is missing or its view has the wrong type.
 */
package com.norbeza.pickup.wxapi;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norbeza.pickup.R;

public class WXPayEntryActivity_ViewBinding implements Unbinder {
	private WXPayEntryActivity target;

	@UiThread
	public WXPayEntryActivity_ViewBinding(WXPayEntryActivity target) {
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public WXPayEntryActivity_ViewBinding(WXPayEntryActivity target, View source) {
		this.target = target;

		target.ivPaySuccess = Utils.findRequiredViewAsType(source, R.id.iv_pay_success, "field 'ivPaySuccess'", ImageView.class);
		target.tvPaySuccess = Utils.findRequiredViewAsType(source, R.id.tv_pay_success, "field 'tvPaySuccess'", TextView.class);
		target.llResult = Utils.findRequiredViewAsType(source, R.id.ll_result, "field 'llResult'", LinearLayout.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		WXPayEntryActivity target = this.target;
		// Copying target to a local and nulling the field makes a second unbind call throw instead
		// of running twice.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.ivPaySuccess = null;
		target.tvPaySuccess = null;
		target.llResult = null;
	}
}
