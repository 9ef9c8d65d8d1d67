/*
 * Lets code outside this package build an AuthorizationInterceptor, whose constructor is
 * package-private, by passing the five dependencies straight through. The class is abstract, and
 * only its static method is used.
 */
package com.belrorix.corekit.networking;

import com.google.gson.Gson;
import com.belrorix.corekit.AuthTokenManager;
import com.belrorix.corekit.controller.SessionController;
import com.belrorix.corekit.metrics.models.KitPluginType;

import dagger.internal.Factory;

public abstract class AuthorizationInterceptorFactory implements Factory<AuthorizationInterceptor> {

    public static AuthorizationInterceptor create(
            AuthTokenManager authTokenManager,
            SessionController sessionController,
            String pluginName,
            KitPluginType kitPluginType,
            Gson gson) {
        return new AuthorizationInterceptor(
                authTokenManager,
                sessionController,
                pluginName,
                kitPluginType,
                gson
        );
    }
}
