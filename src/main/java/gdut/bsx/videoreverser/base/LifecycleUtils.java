package gdut.bsx.videoreverser.base;

import io.reactivex.b.a;
import io.reactivex.b.b;

public abstract class LifecycleUtils {
  public static void touchDisposables() {
    // 仅读取共享容器, 不做其他操作
    a disposables = ActivityLifecycleObserver.disposables;
  }

  /**
   * The observer argument is not used; every call reaches the single shared container.
   */
  public static void addDisposable(ActivityLifecycleObserver activityLifecycleObserver, b disposable) {
    ActivityLifecycleObserver.disposables.a(disposable);
  }

  public static void clearDisposables(ActivityLifecycleObserver activityLifecycleObserver) {
    ActivityLifecycleObserver.disposables.b();
  }
}
