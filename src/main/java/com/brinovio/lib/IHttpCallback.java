/*
 * Implementations are called on the request's own worker thread, after any cookie is stored.
 */
package com.brinovio.lib;

import android.content.Context;

/**
 * Receives the body of a reply from HttpUtils, with the tag the request was made under.
 */
interface IHttpCallback {

    void onResponse(String type, String result, Context context);
}
