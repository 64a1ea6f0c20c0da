package com.quateno.admin;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;

/**
 * What a screen hears from a request: preexecute and postexecute on the UI thread (postexecute
 * gets "failed" instead of the url when the request failed), processResponse on the worker
 * thread. preparePostData may fill the post or return null to send it as prepared.
 */
public interface Callbacks {
    void preexecute(String url);

    void postexecute(String url, int status);

    /**
     * Runs on the worker thread, so it must not touch views; update them in postexecute.
     */
    void processResponse(HttpResponse response, String url);

    HttpPost preparePostData(String url, HttpPost httpPost);
}
