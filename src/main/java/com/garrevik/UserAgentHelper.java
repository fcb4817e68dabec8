/*
 * Reads app-specific text from a string resource, puts it in front of the JVM default HTTP user
 * agent, and installs the result in two places: the "http.agent" system property and a User-Agent
 * header added by an interceptor on OkHttp clients built through React Native's client factory.
 * init reads the resource, stops early if it is absent or empty, builds the combined string, then
 * applies it. The interceptor captures the final string, so later changes to the system property
 * do not affect it.
 */
package com.garrevik;

import android.content.Context;
import android.content.res.Resources;

import com.facebook.react.modules.network.OkHttpClientFactory;
import com.facebook.react.modules.network.OkHttpClientProvider;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class UserAgentHelper {
    public static void init(Context context, int userAgentAppInfoResId) {
        String appInfo = getStringSafe(context, userAgentAppInfoResId);
        // A whitespace-only value passes this check, but after trimming it becomes "", which every
        // string contains, so buildFinalUserAgent returns the default agent unchanged.
        if (appInfo.isEmpty()) {
            return;
        }

        // Set JVM-level and OkHttp User-Agent
        applyUserAgent(buildFinalUserAgent(appInfo));
    }

    /**
     * Combine app-specific User-Agent info with default system-provided User-Agent.
     */
    private static String buildFinalUserAgent(String appInfo) {
        // If the property is unset, the result is just the trimmed app info. Example: "App/1.0"
        // with default "Base/2 (x)" gives "App/1.0 Base/2 (x)".
        String originalAgent = System.getProperty("http.agent", "");
        String cleanedAppInfo = appInfo.trim();

        // Avoid duplication
        if (originalAgent.contains(cleanedAppInfo)) {
            // A repeated init finds its own prefix already in the property and returns it as is,
            // so prefixes never stack.
            return originalAgent;
        }

        // Format: <Your App Info> <Default Agent>
        return String.format(Locale.US, "%s %s", cleanedAppInfo, originalAgent.trim()).trim();
    }

    /**
     * Set default system-wide and OkHttp User-Agent.
     */
    private static void applyUserAgent(final String userAgent) {
        // Set JVM-wide fallback
        System.setProperty("http.agent", userAgent);

        // Inject OkHttp interceptor to add User-Agent to React Native network module requests
        OkHttpClientProvider.setOkHttpClientFactory(new OkHttpClientFactory() {
            @Override
            public OkHttpClient createNewNetworkModuleClient() {
                return OkHttpClientProvider.createClientBuilder()
                        .addInterceptor(new Interceptor() {
                            @Override
                            public Response intercept(Chain chain) throws IOException {
                                Request original = chain.request();

                                // Don't override if already set
                                if (original.header("User-Agent") == null) {
                                    // Only requests without a User-Agent get the app value, so a
                                    // header set per request is kept.
                                    Request newReq = original.newBuilder()
                                            .header("User-Agent", userAgent)
                                            .build();
                                    return chain.proceed(newReq);
                                }

                                return chain.proceed(original);
                            }
                        })
                        .build();
            }
        });
    }

    /**
     * Safely retrieve a string resource by ID.
     */
    private static String getStringSafe(Context context, int resId) {
        try {
            return context.getString(resId);
        } catch (Resources.NotFoundException e) {
            // A missing resource becomes "", which init treats as a signal to change nothing.
            return "";
        }
    }
}
