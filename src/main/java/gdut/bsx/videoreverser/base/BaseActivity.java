/*
 * Base activity that fixes the order of setup steps. Subclasses supply a layout id and three
 * hooks. onCreate runs initViews, sets the layout, runs initData, and then schedules afterViews to
 * run later on the main thread.
 */
package gdut.bsx.videoreverser.base;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.widget.Toast;

import gdut.bsx.videoreverser.R;

/**
 * @ClassName: BaseActivity
 * @Description: Activity基类
 */
public abstract class BaseActivity extends AppCompatActivity {

  private Handler handler = new Handler();

  static {
    // Runs once when the class loads, enabling vector drawables from resources for every subclass.
    AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
  }

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // The navigation bar colour can only be set from API 21 on.
      getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
    }
    super.onCreate(savedInstanceState);
    // initViews runs before setContentView, so the views from getLayoutId are not present yet at
    // this point.
    initViews();
    setContentView(getLayoutId());
    initData();
    // Posting first to the decor view and then to the handler makes afterViews run after onCreate
    // has returned, not during it.
    getWindow().getDecorView().post(() -> getHandler().post(this::afterViews));
  }

  public Handler getHandler() {
    return handler;
  }

  @LayoutRes protected abstract int getLayoutId();

  protected abstract void initViews();

  protected abstract void initData();

  protected abstract void afterViews();

  protected void showToast(String message){
    Toast.makeText(this,message,Toast.LENGTH_SHORT).show();
  }
}
