/*
 * Tags every outgoing request with two headers, naming the kit type and its variant version,
 * before passing the request on down the OkHttp chain.
 */
package com.belrorix.corekit.networking;

import com.belrorix.corekit.metrics.models.KitType;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class KitVariantInterceptor implements Interceptor {

    private final KitType kitType;
    private final String variantVersion;

    KitVariantInterceptor(KitType kitType, String variantVersion) {
        this.kitType = kitType;
        this.variantVersion = variantVersion;
    }


    @Override
    public final Response intercept(final Chain chain) throws IOException {
        final Request originalRequest = chain.request();
        // addHeader appends, so a same-named header already on the request is kept alongside the
        // new one. The variant header holds the enum constant's name().
        final Request.Builder builder = originalRequest.newBuilder()
                .addHeader("X-Snap-SDK-Kit-Variant", kitType.name())
                .addHeader("X-Snap-SDK-Kit-Variant-Version", variantVersion);
        return chain.proceed(builder.build());
    }
}
