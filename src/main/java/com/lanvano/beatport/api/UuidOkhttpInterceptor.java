/*
 * OkHttp interceptor that tags requests from a logged-in user with a session id. It logs every
 * request's headers before passing the request on.
 */
package com.lanvano.beatport.api;

import android.content.Context;

import com.lanvano.beatport.BeatportApplication;
import com.lanvano.beatport.logging.Log;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.UUID;

public class UuidOkhttpInterceptor implements com.squareup.okhttp.Interceptor {
    private static final String TAG = UserAgentOkhttpInterceptor.class.getSimpleName();
    /**
     * Created once when the class loads, so every request in the same process carries the same id.
     */
    private static final UUID sessionId = UUID.randomUUID();

    private Context context;

    public UuidOkhttpInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // The login check runs on each request, so the header follows the current login state;
        // otherwise the original request is sent unchanged.
        if (BeatportApplication.getAccessManager().isLoggedIn()) {
            request = request.newBuilder()
                    .addHeader("X-Mobile-Session", String.valueOf(sessionId))
                    .build();
        }
        Log.d(TAG, "Request Headers for " + request.urlString() + ":\n" + request.headers().toString());
        return chain.proceed(request);
    }
}
