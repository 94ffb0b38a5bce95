/*
 * Screen with a toolbar and one card. Tapping the card hands off to
 * PaymentUtils.openAlipayPayment, and the toolbar's up button closes the screen. The layout id is
 * returned for BaseActivity; of the three hooks, only initData does any work.
 */
package gdut.bsx.videoreverser.module.setting;

import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import gdut.bsx.videoreverser.R;
import gdut.bsx.videoreverser.base.BaseActivity;
import gdut.bsx.videoreverser.utils.PaymentUtils;

/**
 *  @描述：    支持我们
 */
public class AdsActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.card_view_alipay)
    CardView cardViewAlipay;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ads;
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initData() {
        // Binding must come first: mToolbar stays null until ButterKnife fills it, and
        // setSupportActionBar needs it.
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    @Override
    protected void afterViews() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled in initData; choosing it finishes this
        // activity, and other items go to the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @OnClick(R.id.card_view_alipay)
    public void onViewClicked(View view) {
        PaymentUtils.openAlipayPayment(this);
    }
}
