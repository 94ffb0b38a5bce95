/*
 * Shows the settings screen with two persisted toggles and a payment card. Switch states are read
 * from the private "settings" preferences, and each switch's change listener writes a new value
 * back. Tapping a row flips its switch, so that path goes through the same listener and the same
 * write. Views are bound by ButterKnife in initData and must be bound before afterViews or the
 * click handler touch them.
 */
package gdut.bsx.videoreverser.module.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Switch;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import gdut.bsx.videoreverser.R;
import gdut.bsx.videoreverser.base.BaseActivity;
import gdut.bsx.videoreverser.utils.LogUtils;
import gdut.bsx.videoreverser.utils.PaymentUtils;

/**
 *  @描述：    设置中心
 */
public class SettingsActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.switch_export_high_quality)
    Switch switchExportHighQuality;
    @BindView(R.id.switch_use_system_camera)
    Switch switchUseSystemCamera;
    @BindView(R.id.ll_export_high_quality_switch)
    RelativeLayout llExportHighQualitySwitch;
    @BindView(R.id.card_view_alipay)
    CardView cardViewAlipay;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_settings;
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initData() {
        // Fills the @BindView fields through SettingsActivity_ViewBinding. afterViews and
        // onViewClicked dereference those fields, so binding has to happen first.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        /**显示返回按钮*/
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    @Override
    protected void afterViews() {
        // Initial states are set before the listeners are attached below, so loading them writes
        // nothing back. The defaults differ: high-quality export starts off and the system camera
        // starts on.
        SharedPreferences sp=getSharedPreferences("settings", Context.MODE_PRIVATE);
        if(sp!=null){
            switchExportHighQuality.setChecked(sp.getBoolean("switchExportHighQuality",false));
        }
        if(sp!=null){
            switchUseSystemCamera.setChecked(sp.getBoolean("switchUseSystemCamera",true));
        }
        switchExportHighQuality.setOnCheckedChangeListener((buttonView, isChecked) -> {
            LogUtils.logDebug("switchExportHighQuality "+isChecked);
            // Compares against the stored value using the same default, false. A change equal to
            // what is stored, such as unchecked while the key is still absent, writes nothing.
            // apply saves asynchronously.
            if(sp!=null&&
                    sp.getBoolean("switchExportHighQuality",false)!=isChecked){
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("switchExportHighQuality",isChecked);
                editor.apply();
            }
        });

        switchUseSystemCamera.setOnCheckedChangeListener((buttonView, isChecked) -> {
            LogUtils.logDebug("switchUseSystemCamera "+isChecked);
            // Same check with default true, matching the initial read, so an absent key and a
            // checked switch count as equal.
            if(sp!=null&&
                    sp.getBoolean("switchUseSystemCamera",true)!=isChecked){
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("switchUseSystemCamera",isChecked);
                editor.apply();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @OnClick({R.id.ll_export_high_quality_switch, R.id.ll_use_system_camera, R.id.card_view_alipay})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.card_view_alipay:
                PaymentUtils.openAlipayPayment(this);
                break;
            case R.id.ll_use_system_camera:
                // Flipping the switch fires its change listener, which logs and persists the new
                // state, so a row tap acts like a tap on the switch.
                boolean currentState=switchUseSystemCamera.isChecked();
                switchUseSystemCamera.setChecked(currentState?false:true);
                break;
            case R.id.ll_export_high_quality_switch:
                boolean currentStateA=switchExportHighQuality.isChecked();
                switchExportHighQuality.setChecked(currentStateA?false:true);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the high-quality switch goes into the bundle. Restoring it through setChecked fires
        // its listener, which writes to preferences if the value differs.
        outState.putBoolean("switchExportHighQuality", switchExportHighQuality.isChecked());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        switchExportHighQuality.setChecked(savedInstanceState.getBoolean("switchExportHighQuality", false));
    }

}
