/*
 * Butter Knife binding that, when constructed, looks up four views in the source view by resource
 * ID and stores them in the fragment's non-private fields; each lookup throws if the ID is missing
 * or the view has another type. unbind reverses this by nulling the same fields and dropping the
 * target, so it works once per binding. Both run on the UI thread.
 */
package com.norbeza.pickup.chatkit.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norbeza.pickup.R;
import com.norbeza.pickup.chatkit.view.InputBottomBar;

public class AVChatFragment_ViewBinding implements Unbinder {
  private AVChatFragment target;

  @UiThread
  public AVChatFragment_ViewBinding(AVChatFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.fragment_chat_rv_chat, "field 'recyclerView'", RecyclerView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.fragment_chat_srl_pullrefresh, "field 'refreshLayout'", SwipeRefreshLayout.class);
    target.hint = Utils.findRequiredViewAsType(source, R.id.hint, "field 'hint'", TextView.class);
      target.inputBottomBar = Utils.findRequiredViewAsType(source, R.id.fragment_chat_inputbottombar, "field 'inputBottomBar'", InputBottomBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AVChatFragment target = this.target;
    // The target is cleared before the fields, so a repeated call throws here instead of clearing
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.refreshLayout = null;
    target.hint = null;
      target.inputBottomBar = null;
  }
}
