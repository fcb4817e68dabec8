/*
 * Installs the app's user-agent info, read from a string resource, when the application starts.
 */
package com.garrevik;

import android.app.Application;

public class MainApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        UserAgentHelper.init(this, R.string.user_agent_app_info);
    }
}
