/*
 * Static helpers over the single CompositeDisposable held in ActivityLifecycleObserver. The
 * observer argument is unused, so clearing disposes what every caller has added.
 */
package gdut.bsx.videoreverser.base;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public abstract class LifecycleUtils {
  public static void init() {
    // 仅读取共享容器, 不做其他操作
    CompositeDisposable disposables = ActivityLifecycleObserver.disposables;
  }

  public static void addDisposable(ActivityLifecycleObserver activityLifecycleObserver, Disposable disposable) {
    ActivityLifecycleObserver.disposables.add(disposable);
  }

  public static void clearDisposables(ActivityLifecycleObserver activityLifecycleObserver) {
    // clear disposes every entry but leaves the container usable for later additions.
    ActivityLifecycleObserver.disposables.clear();
  }
}
