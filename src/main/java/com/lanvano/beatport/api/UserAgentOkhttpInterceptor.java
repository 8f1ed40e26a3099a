package com.lanvano.beatport.api;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Names the app in the User-Agent header of every request made with the shared client.
 */
public class UserAgentOkhttpInterceptor implements Interceptor {

    public UserAgentOkhttpInterceptor() {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // header() replaces any User-Agent the caller set, so every request made through the
        // shared client carries this value.
        Request request = chain.request().newBuilder()
                .header("User-Agent", BeatportApi.getUserAgent())
                .build();
        return chain.proceed(request);
    }
}
