/*
 * Binds ShareAchievementActivity's toolbar, preview image, file-name text and two buttons from a
 * root view, and sends clicks on both buttons to the activity's onViewClicked. A required view
 * that is missing from the layout, or has another type, makes the lookup throw during
 * construction. unbind clears the fields and listeners once, and a second call throws.
 */
package gdut.bsx.videoreverser.module.share;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import gdut.bsx.videoreverser.R;

public class ShareAchievementActivity_ViewBinding implements Unbinder {
  private ShareAchievementActivity target;

  private View viewOpenShow;

  private View viewShare;

  @UiThread
  public ShareAchievementActivity_ViewBinding(final ShareAchievementActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.ivOutputFile = Utils.findRequiredViewAsType(source, R.id.iv_output_file, "field 'ivOutputFile'", ImageView.class);
    target.tvOutputFilename = Utils.findRequiredViewAsType(source, R.id.tv_output_filename, "field 'tvOutputFilename'", TextView.class);
    // The message names both the field and the method, so a failed lookup reports which binding
    // needed this id.
    view = Utils.findRequiredView(source, R.id.bt_open_show, "field 'btOpenShow' and method 'onViewClicked'");
    target.btOpenShow = Utils.castView(view, R.id.bt_open_show, "field 'btOpenShow'", Button.class);
    viewOpenShow = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_share, "field 'btShare' and method 'onViewClicked'");
    target.btShare = Utils.castView(view, R.id.bt_share, "field 'btShare'", Button.class);
    // Kept apart from target.btShare so that unbind can still detach the listener after nulling
    // the activity's fields.
    viewShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ShareAchievementActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.ivOutputFile = null;
    target.tvOutputFilename = null;
    target.btOpenShow = null;
    target.btShare = null;

    // Detaching the listeners stops a late click from reaching an activity whose fields are
    // already null.
    viewOpenShow.setOnClickListener(null);
    viewOpenShow = null;
    viewShare.setOnClickListener(null);
    viewShare = null;
  }
}
