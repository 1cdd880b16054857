/*
 * Copies the three views the activity marks with @BindView into its fields, looking them up by id
 * under the activity's decor view, and sets them back to null on unbind.
 */
package com.norbeza.pickup.weexbase;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norbeza.pickup.R;

public class WXPageActivity_ViewBinding implements Unbinder {
  private WXPageActivity target;

  @UiThread
  public WXPageActivity_ViewBinding(WXPageActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WXPageActivity_ViewBinding(WXPageActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view is not of the given class, so the layout
    // must contain all three views.
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", FrameLayout.class);
    target.posterContainer = Utils.findRequiredViewAsType(source, R.id.poster_container, "field 'posterContainer'", LinearLayout.class);
    target.allView = Utils.findRequiredViewAsType(source, R.id.allView, "field 'allView'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WXPageActivity target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
    target.posterContainer = null;
    target.allView = null;
  }
}
