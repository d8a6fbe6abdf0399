/*
 * Stand-in for the HTTP library behind com.garvaro's tasks (see OkHttpUtil): hears the result of
 * a request on the main thread.
 */
package com.garvaro.http.callback;

import com.garvaro.http.HttpInfo;

public interface OnReceiveListener {
    void onSuccess(HttpInfo info);

    void onFailure(HttpInfo info);
}
