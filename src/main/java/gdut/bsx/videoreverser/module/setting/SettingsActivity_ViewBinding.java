/*
 * Connects SettingsActivity's fields and click handler to views found under a root view, and
 * undoes that in unbind. The constructor fills five activity fields. It also keeps its own
 * references to the three clickable views, so their listeners can be removed after the activity's
 * fields are nulled. unbind may run once per instance.
 */
package gdut.bsx.videoreverser.module.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Switch;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import gdut.bsx.videoreverser.R;

/**
 * Binds the toolbar and both switches by type, and routes clicks on the export row, the camera row
 * and the Alipay card to onViewClicked. A required view that is missing from the layout, or has another type,
 * makes the lookup throw.
 */
public class SettingsActivity_ViewBinding implements Unbinder {
  private SettingsActivity target;

  private View viewCardViewAlipay;

  private View viewExportHighQualitySwitch;

  private View viewUseSystemCamera;

  @UiThread
  public SettingsActivity_ViewBinding(final SettingsActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.switchExportHighQuality = Utils.findRequiredViewAsType(source, R.id.switch_export_high_quality, "field 'switchExportHighQuality'", Switch.class);
    target.switchUseSystemCamera = Utils.findRequiredViewAsType(source, R.id.switch_use_system_camera, "field 'switchUseSystemCamera'", Switch.class);
    view = Utils.findRequiredView(source, R.id.ll_export_high_quality_switch, "field 'llExportHighQualitySwitch' and method 'onViewClicked'");
    target.llExportHighQualitySwitch = Utils.castView(view, R.id.ll_export_high_quality_switch, "field 'llExportHighQualitySwitch'", RelativeLayout.class);
    viewExportHighQualitySwitch = view;
    // All three listeners call the same onViewClicked, which tells the views apart by id. The
    // debouncing base drops further clicks until it re-enables itself on a later main-thread pass.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The camera row has a click handler but no field on the activity, so it is looked up without
    // a type cast and stored only here.
    view = Utils.findRequiredView(source, R.id.ll_use_system_camera, "method 'onViewClicked'");
    viewUseSystemCamera = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.card_view_alipay, "field 'cardViewAlipay' and method 'onViewClicked'");
    target.cardViewAlipay = Utils.castView(view, R.id.card_view_alipay, "field 'cardViewAlipay'", CardView.class);
    viewCardViewAlipay = view;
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
    SettingsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before clearing the fields makes any later unbind throw above, instead of
    // touching the activity again.
    this.target = null;

    target.toolbar = null;
    target.switchExportHighQuality = null;
    target.switchUseSystemCamera = null;
    target.llExportHighQualitySwitch = null;
    target.cardViewAlipay = null;

    // Listeners are removed through the binding's own view references, because the activity's
    // fields were just nulled and the camera row never had one.
    viewExportHighQualitySwitch.setOnClickListener(null);
    viewExportHighQualitySwitch = null;
    viewUseSystemCamera.setOnClickListener(null);
    viewUseSystemCamera = null;
    viewCardViewAlipay.setOnClickListener(null);
    viewCardViewAlipay = null;
  }
}
