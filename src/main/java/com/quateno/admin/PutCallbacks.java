package com.quateno.admin;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPut;

/**
 * Callbacks of a PutRequest, called as in Callbacks; preparePutData may return null to send the
 * put as prepared.
 */
public interface PutCallbacks {
    /**
     * Each call carries the url, so one implementer can tell several puts apart.
     */
    void preexecute(String url);

    void postexecute(String url, int status);

    void processResponse(HttpResponse response, String url);

    HttpPut preparePutData(String url, HttpPut httpPut);
}
