/*
 * Fills each @BindView field of AchievementBoxActivity with the view that has the matching id
 * under a root view, and clears those fields again on unbind. The activity's ButterKnife.bind call
 * in initData is what creates it.
 */
package gdut.bsx.videoreverser.module.achievement;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import gdut.bsx.videoreverser.R;

public class AchievementBoxActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null afterwards marks the binding as cleared.
   */
  private AchievementBoxActivity target;

  @UiThread
  public AchievementBoxActivity_ViewBinding(AchievementBoxActivity target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is missing from the layout or
    // belongs to a different view type.
    target.imAnimationTop = Utils.findRequiredViewAsType(source, R.id.im_animation_top, "field 'imAnimationTop'", ImageView.class);
    target.imAnimationBottom = Utils.findRequiredViewAsType(source, R.id.im_animation_bottom, "field 'imAnimationBottom'", ImageView.class);
    target.rl_animation_layout = Utils.findRequiredViewAsType(source, R.id.rl_animation_layout, "field 'rl_animation_layout'", RelativeLayout.class);
    target.flAchievementBoxLayout = Utils.findRequiredViewAsType(source, R.id.fl_achievement_box_layout, "field 'flAchievementBoxLayout'", FrameLayout.class);
    target.rcAchievementBox = Utils.findRequiredViewAsType(source, R.id.rc_achievement_box, "field 'rcAchievementBox'", RecyclerView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.vpPhotoViewer = Utils.findRequiredViewAsType(source, R.id.vp_photo_viewer, "field 'vpPhotoViewer'", ViewPager.class);
    target.llNoContent = Utils.findRequiredViewAsType(source, R.id.ll_no_content, "field 'llNoContent'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AchievementBoxActivity target = this.target;
    // A second unbind finds null here and throws.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Cleared before the fields so that any later call is caught by the check above.
    this.target = null;

    target.imAnimationTop = null;
    target.imAnimationBottom = null;
    target.rl_animation_layout = null;
    target.flAchievementBoxLayout = null;
    target.rcAchievementBox = null;
    target.toolbar = null;
    target.vpPhotoViewer = null;
    target.llNoContent = null;
  }
}
