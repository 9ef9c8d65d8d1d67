/*
 * Adds a bearer access token to each request handled through the plugin interceptor, and checks
 * 401 responses for an error code in their JSON body. An invalid_token error triggers a token
 * refresh. If that refresh finds no refresh token or a revoked session, or if the error is
 * force_logout, the stored token is cleared and the session controller is told of the logout. The
 * response itself is returned to the caller unchanged.
 */
package com.belrorix.corekit.networking;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.belrorix.corekit.AuthTokenManager;
import com.belrorix.corekit.controller.SessionController;
import com.belrorix.corekit.internal.RefreshResult;
import com.belrorix.corekit.metrics.models.KitPluginType;
import com.belrorix.corekit.models.TokenErrorResponse;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class AuthorizationInterceptor extends PluginInterceptor {
    private final AuthTokenManager tokenManager;
    private final SessionController sessionController;
    private final Gson gson;

    AuthorizationInterceptor(final AuthTokenManager authTokenManager,
            final SessionController sessionController,
            final String pluginName,
            final KitPluginType kitPluginType,
            final Gson gson) {
        super(pluginName, kitPluginType);
        this.tokenManager = authTokenManager;
        this.sessionController = sessionController;
        this.gson = gson;
    }

    @Override
    protected final Request.Builder buildRequest(final Interceptor.Chain chain) {
        // Attach the current access token to the outgoing network request
        tokenManager.ensureAccessToken();
        final Headers headers = newHeadersBuilder()
                .add("authorization", "Bearer " + tokenManager.getAccessToken())
                .build();
        final Request.Builder builder = super.buildRequest(chain);
        // headers() replaces the whole header set on the builder returned by the superclass, so
        // the request carries only the headers from newHeadersBuilder plus authorization.
        builder.headers(headers);
        return builder;
    }

    @Override
    public final Response intercept(final Interceptor.Chain chain) throws IOException {
        final Response response = super.intercept(chain);
        if (response != null) {
            if (response.body() != null && response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                // peekBody copies the body, here up to its full length, so the returned response
                // can still be read by the caller.
                final ResponseBody responseBody = response.peekBody(Long.MAX_VALUE);
                TokenErrorResponse tokenErrorResponse = null;
                try {
                    tokenErrorResponse =
                            gson.fromJson(responseBody.charStream(), TokenErrorResponse.class);
                } catch (JsonParseException ignored) {
                }
                // The error code is lowercased before comparison, so "INVALID_TOKEN" also matches.
                // A body that failed to parse leaves tokenErrorResponse null, and nothing further
                // happens.
                if (tokenErrorResponse != null
                        && !TextUtils.isEmpty(tokenErrorResponse.getError())
                        && TextUtils.equals(tokenErrorResponse.getError().toLowerCase(),
                        "invalid_token")) {
                    final RefreshResult refreshResult = tokenManager.refreshAccessToken();
                    // Only the two results meaning no usable session remains lead to a logout. Any
                    // other result leaves the token in place, and the original 401 response is
                    // still returned without a retry.
                    switch (refreshResult) {
                        case NO_REFRESH_TOKEN:
                        case REVOKED_SESSION:
                            tokenManager.clearToken();
                            sessionController.notifyLogout();
                            break;
                        default:
                            break;
                    }
                } else if (tokenErrorResponse != null
                        && !TextUtils.isEmpty(tokenErrorResponse.getError())
                        && TextUtils.equals(tokenErrorResponse.getError().toLowerCase(),
                        "force_logout")) {
                    tokenManager.clearToken();
                    sessionController.notifyLogout();
                }
            }
        }
        return response;
    }
}
