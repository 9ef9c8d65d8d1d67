/*
 * Offers a public static method that constructs a PluginInterceptor from a plugin name and a
 * plugin type.
 */
package com.belrorix.corekit.networking;

import com.belrorix.corekit.metrics.models.KitPluginType;

import dagger.internal.Factory;

public abstract class PluginInterceptorFactory implements Factory<PluginInterceptor> {

    public static PluginInterceptor create(String pluginName, KitPluginType kitPluginType) {
        return new PluginInterceptor(pluginName, kitPluginType);
    }
}
