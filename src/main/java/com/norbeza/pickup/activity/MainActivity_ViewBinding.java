/*
 * Binds MainActivity's pager and three tab layouts by resource id, and clears them on unbind. A
 * lookup fails when an id is missing or the view has another type. A second unbind throws, because
 * the target is cleared before the fields.
 */
package com.norbeza.pickup.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norbeza.pickup.R;
import com.norbeza.pickup.view.MyViewPager;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // The decor view is the root of the whole window, so views anywhere in the content layout are
    // found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", MyViewPager.class);
    target.tabHomeLayout = Utils.findRequiredViewAsType(source, R.id.tabHomeLayout, "field 'tabHomeLayout'", LinearLayout.class);
    target.tabMine = Utils.findRequiredViewAsType(source, R.id.tabMine, "field 'tabMine'", LinearLayout.class);
    target.tabOrderLayout = Utils.findRequiredViewAsType(source, R.id.tabOrderLayout, "field 'tabOrderLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.tabHomeLayout = null;
    target.tabMine = null;
    target.tabOrderLayout = null;
  }
}
