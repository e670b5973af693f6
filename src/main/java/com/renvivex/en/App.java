package com.renvivex.en;

import android.app.Application;
import android.content.Context;

import com.renvivex.en.update.UpdateManager;

/**
 * The application: keeps its context for code that has none and creates the app's modules.
 */
public class App extends Application {

    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        AccountManager.getInstance().load();
        UpdateManager.getInstance();
        ConnectManager.getInstance();
    }
}
