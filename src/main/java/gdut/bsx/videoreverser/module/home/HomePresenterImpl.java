/*
 * Presenter for the home screen that cuts a screenshot into a top and bottom bitmap at a given
 * height, caches both and saves that height in preferences. The work runs on an RxJava io thread,
 * and each subscription is registered with LifecycleUtils under this presenter so onDestroy can
 * dispose all of them together. The constructor hands the presenter to its view straight away.
 */
package gdut.bsx.videoreverser.module.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import gdut.bsx.videoreverser.CoreApp;
import gdut.bsx.videoreverser.base.LifecycleUtils;
import gdut.bsx.videoreverser.utils.BitmapCache;
import gdut.bsx.videoreverser.utils.LogUtils;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class HomePresenterImpl implements HomeContract.HomePresenter {


    @NonNull
    private final HomeContract.HomeView view;

    static {
        // Runs once when the class loads, before any instance can register a subscription.
        LifecycleUtils.init();
    }

    public HomePresenterImpl(HomeContract.HomeView homeView) {
        view = homeView;
        // The view field is set first, so the view can use the presenter as soon as HomeView.call
        // forwards it to setPresenter.
        view.call(this);
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {
        unsubscribeAll();
    }

    @Override
    public void saveHomeScreen(Bitmap bitmap,int splitHeight) {
        // A null bitmap ends the call without scheduling any work.
        if (bitmap==null){
            LogUtils.logDebug("saveHomeScreenPNG homeBitmap is empty.");
            return;
        }
        LogUtils.logDebug("saveHomeScreenPNG splitLineHeight = "+splitHeight);

        // Both subscribeOn and observeOn use io, so the slicing, caching and preference write all
        // run off the main thread; any exception goes to printStackTrace.
        addSubscription(Observable.just(bitmap).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(bitmap1 -> {
            //沿分割线切割背景图片
            Bitmap topBitmap = Bitmap.createBitmap(bitmap1, 0, 0, bitmap1.getWidth(), splitHeight);
            // splitHeight must be strictly between 0 and the bitmap height, or createBitmap throws
            // for a zero-height piece; for a 1920-high bitmap split at 1200 the top is 1200 rows
            // and the bottom 720.
            Bitmap bottomBitmap = Bitmap.createBitmap(bitmap1, 0, splitHeight, bitmap1.getWidth(), bitmap1.getHeight() - splitHeight);
            BitmapCache.getInstance().put("HOME_SCREEN_TOP_BITMAP_KEY", topBitmap);
            BitmapCache.getInstance().put("HOME_SCREEN_BOTTOM_BITMAP_KEY", bottomBitmap);
            // bitmap1 is the caller's own bitmap, so the caller must not draw it after calling
            // saveHomeScreen.
            bitmap1.recycle();
            //存储分割线位置
            CoreApp.getContext().getSharedPreferences("VEditor", Context.MODE_PRIVATE)
                    .edit()
                    .putInt("splitHeight", splitHeight)
                    .apply();
            LogUtils.logDebug("saveHomeScreenPNG success.");

        }, Throwable::printStackTrace));
    }


    /**
     * Disposes every subscription registered under this presenter.
     */
    public void unsubscribeAll() {
        LifecycleUtils.clearDisposables(this);
    }

    public void addSubscription(Disposable disposable) {
        LifecycleUtils.addDisposable(this, disposable);
    }
}
