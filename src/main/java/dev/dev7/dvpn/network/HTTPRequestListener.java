/*
 * Receives the answer to one request made through HttpRequestWrapper, on the UI thread.
 */
package dev.dev7.dvpn.network;

public interface HTTPRequestListener {
    void OnRequestDone(HttpResponseWrapper httpResponse);
}
