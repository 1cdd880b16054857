/*
 * Binds the nine @BindView fields of AVChatActivity to their views and clears them again. The
 * single-argument constructor searches from the window's decor view. Each lookup requires a view
 * with that id and type and fails otherwise, naming the field in its message. unbind may run only
 * once.
 */
package com.norbeza.pickup.chatkit.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norbeza.pickup.R;

public class AVChatActivity_ViewBinding implements Unbinder {
  /**
   * Non-null while the bindings are live; unbind sets it to null.
   */
  private AVChatActivity target;

  @UiThread
  public AVChatActivity_ViewBinding(AVChatActivity target) {
    // Uses the whole window as the search root, so the bound views must already be inflated when
    // this is constructed.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AVChatActivity_ViewBinding(AVChatActivity target, View source) {
    this.target = target;

    target.tvSendPickup = Utils.findRequiredViewAsType(source, R.id.tv_send_pickup, "field 'tvSendPickup'", TextView.class);
    target.cardPickup = Utils.findRequiredViewAsType(source, R.id.card_pickup, "field 'cardPickup'", CardView.class);
    target.tvSendOrder = Utils.findRequiredViewAsType(source, R.id.tv_send_order, "field 'tvSendOrder'", TextView.class);
    target.cardOrder = Utils.findRequiredViewAsType(source, R.id.card_order, "field 'cardOrder'", CardView.class);
    target.tvOrderUsername = Utils.findRequiredViewAsType(source, R.id.tv_order_username, "field 'tvOrderUsername'", TextView.class);
    target.tvOrderid = Utils.findRequiredViewAsType(source, R.id.tv_orderid, "field 'tvOrderid'", TextView.class);
    target.tvAddr = Utils.findRequiredViewAsType(source, R.id.tv_addr, "field 'tvAddr'", TextView.class);
    target.tvFlightNum = Utils.findRequiredViewAsType(source, R.id.tv_flight_num, "field 'tvFlightNum'", TextView.class);
    target.tvFlightTime = Utils.findRequiredViewAsType(source, R.id.tv_flight_time, "field 'tvFlightTime'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AVChatActivity target = this.target;
    // A second unbind finds target already null and throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes any repeated call fail at the check above rather
    // than running again.
    this.target = null;

    target.tvSendPickup = null;
    target.cardPickup = null;
    target.tvSendOrder = null;
    target.cardOrder = null;
    target.tvOrderUsername = null;
    target.tvOrderid = null;
    target.tvAddr = null;
    target.tvFlightNum = null;
    target.tvFlightTime = null;
  }
}
