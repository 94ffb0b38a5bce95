package gdut.bsx.videoreverser.base;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.support.annotation.NonNull;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Contract for a lifecycle observer whose five methods are called on the matching lifecycle events
 * of the owner it is registered with. The interface also holds one static CompositeDisposable
 * shared by every implementation and by LifecycleUtils.
 */
public interface ActivityLifecycleObserver extends LifecycleObserver {
  @NonNull public static CompositeDisposable disposables = new CompositeDisposable();

  @OnLifecycleEvent(Lifecycle.Event.ON_CREATE) public void onCreate();

  @OnLifecycleEvent(Lifecycle.Event.ON_RESUME) public void onResume();

  @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE) public void onPause();

  @OnLifecycleEvent(Lifecycle.Event.ON_STOP) public void onStop();

  @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY) public void onDestroy();
}
