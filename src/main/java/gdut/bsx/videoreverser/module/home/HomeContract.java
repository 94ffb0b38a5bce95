/*
 * Pairs the home screen view with its presenter: HomeView's default call forwards a presenter to
 * setPresenter, and the presenter adds lifecycle callbacks plus saving a split screenshot.
 */
package gdut.bsx.videoreverser.module.home;

import android.graphics.Bitmap;

import gdut.bsx.videoreverser.base.ActivityLifecycleObserver;
import gdut.bsx.videoreverser.base.Callback;

public interface HomeContract {
    interface HomeView extends Callback<HomePresenter> {

        void setPresenter(HomePresenter homePresenter);

        @Override
        default void call(HomePresenter homePresenter) {
            setPresenter(homePresenter);
        }
    }

    interface HomePresenter extends ActivityLifecycleObserver {

        void saveHomeScreen(Bitmap bitmap,int splitHeight);
    }
}
