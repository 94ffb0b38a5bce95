/*
 * Wires AdsActivity's views for ButterKnife. The constructor finds the toolbar and the Alipay card
 * under the given root view, stores them on the activity, and sends card clicks to the activity's
 * onViewClicked. unbind reverses all of this, and only once.
 */
package gdut.bsx.videoreverser.module.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import gdut.bsx.videoreverser.R;

public class AdsActivity_ViewBinding implements Unbinder {
  private AdsActivity target;

  private View viewCardViewAlipay;

  @UiThread
  public AdsActivity_ViewBinding(final AdsActivity target, View source) {
    this.target = target;

    View view;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.card_view_alipay, "field 'cardViewAlipay' and method 'onViewClicked'");
    target.cardViewAlipay = Utils.castView(view, R.id.card_view_alipay, "field 'cardViewAlipay'", CardView.class);
    // Kept apart from the activity's field so that unbind can still detach the listener after that
    // field is nulled.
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
    AdsActivity target = this.target;
    // A second unbind throws here, because the first call nulls target just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.cardViewAlipay = null;

    viewCardViewAlipay.setOnClickListener(null);
    viewCardViewAlipay = null;
  }
}
