/*
 * Keeps the running Application in a static field set in onCreate, so getInstance and getContext
 * can hand out the app and its application Context from anywhere after startup.
 */
package gdut.bsx.videoreverser;

import android.app.Application;
import android.content.Context;

/**
 * @ClassName: CoreApp
 * @Description: Application, 提供全局 Context
 */
public class CoreApp extends Application {

    private static CoreApp instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static CoreApp getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }
}
