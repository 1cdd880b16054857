/*
 * Connects the member row holder's six view fields to the views of one inflated row and later
 * clears them. The constructor looks up each field by resource id and expected type inside the
 * given row view; unbind nulls the same six fields.
 */
package com.norbeza.pickup.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norbeza.pickup.R;
import com.norbeza.pickup.view.RoundImageView;

public class GroupDetailActivity$MemberListAdatper$ViewHolder_ViewBinding implements Unbinder {
  private GroupDetailActivity.MemberListAdatper.ViewHolder target;

  @UiThread
  public GroupDetailActivity$MemberListAdatper$ViewHolder_ViewBinding(
      GroupDetailActivity.MemberListAdatper.ViewHolder target, View source) {
    this.target = target;

    // The quoted field name only labels the lookup failure raised when the row layout lacks this
    // id or the view has another type.
    target.groupMenberIcon = Utils.findRequiredViewAsType(source, R.id.group_menber_icon, "field 'groupMenberIcon'", RoundImageView.class);
    target.groupMenberName = Utils.findRequiredViewAsType(source, R.id.group_menber_name, "field 'groupMenberName'", TextView.class);
    target.groupMenberTip = Utils.findRequiredViewAsType(source, R.id.group_menber_tip, "field 'groupMenberTip'", TextView.class);
    target.groupMenberStatus = Utils.findRequiredViewAsType(source, R.id.group_menber_status, "field 'groupMenberStatus'", TextView.class);
    target.point = Utils.findRequiredViewAsType(source, R.id.point, "field 'point'", TextView.class);
    target.item = Utils.findRequiredViewAsType(source, R.id.item, "field 'item'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GroupDetailActivity.MemberListAdatper.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the target before clearing the fields makes any second unbind fail at the null
    // check above instead of touching the holder again.
    this.target = null;

    target.groupMenberIcon = null;
    target.groupMenberName = null;
    target.groupMenberTip = null;
    target.groupMenberStatus = null;
    target.point = null;
    target.item = null;
  }
}
