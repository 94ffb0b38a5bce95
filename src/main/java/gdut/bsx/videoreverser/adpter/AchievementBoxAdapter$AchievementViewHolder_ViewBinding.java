/*
 * Binds the seven view fields of an AchievementBoxAdapter row holder to children of an inflated
 * row, and clears them again. The constructor looks up each id under the source view and casts it
 * to the field's type. unbind nulls those fields and forgets the target, so each binding can be
 * released exactly once.
 */
package gdut.bsx.videoreverser.adpter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import gdut.bsx.videoreverser.R;

public class AchievementBoxAdapter$AchievementViewHolder_ViewBinding implements Unbinder {
  private AchievementBoxAdapter.AchievementViewHolder target;

  @UiThread
  public AchievementBoxAdapter$AchievementViewHolder_ViewBinding(
      AchievementBoxAdapter.AchievementViewHolder target, View source) {
    this.target = target;

    // If an id is missing from the row layout, findRequiredViewAsType fails with an exception
    // whose text names the field given here.
    target.ivItemAchievement = Utils.findRequiredViewAsType(source, R.id.iv_item_achievement, "field 'ivItemAchievement'", ImageView.class);
    target.tvItemFileName = Utils.findRequiredViewAsType(source, R.id.tv_item_file_name, "field 'tvItemFileName'", TextView.class);
    target.tvItemFileTypeInfo = Utils.findRequiredViewAsType(source, R.id.tv_item_file_type_info, "field 'tvItemFileTypeInfo'", TextView.class);
    target.imItemMenu = Utils.findRequiredViewAsType(source, R.id.im_item_menu, "field 'imItemMenu'", ImageView.class);
    target.ivItemShare = Utils.findRequiredViewAsType(source, R.id.iv_item_share, "field 'ivItemShare'", ImageView.class);
    target.ivItemDelete = Utils.findRequiredViewAsType(source, R.id.iv_item_delete, "field 'ivItemDelete'", ImageView.class);
    target.rlItemController = Utils.findRequiredViewAsType(source, R.id.rl_item_controller, "field 'rlItemController'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AchievementBoxAdapter.AchievementViewHolder target = this.target;
    // A second unbind finds target already null and throws instead of silently passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivItemAchievement = null;
    target.tvItemFileName = null;
    target.tvItemFileTypeInfo = null;
    target.imItemMenu = null;
    target.ivItemShare = null;
    target.ivItemDelete = null;
    target.rlItemController = null;
  }
}
