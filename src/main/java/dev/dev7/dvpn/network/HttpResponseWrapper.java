package dev.dev7.dvpn.network;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answer to one request. A connection that failed is an answer too, with code 0 and the
 * error as its text.
 */
public class HttpResponseWrapper {
    private final int HTTPCode;
    private final String HTTPResponse;

    public HttpResponseWrapper(int HTTPCode, String HTTPResponse) {
        this.HTTPCode = HTTPCode;
        this.HTTPResponse = HTTPResponse;
    }

    public boolean isAPIResponseSuccess() {
        try {
            return HTTPCode == 200 && getJSONResponse() != null;
        } catch (JSONException e) {
            return false;
        }
    }

    public int getHTTPCode() {
        return HTTPCode;
    }

    public String getHTTPResponse() {
        return HTTPResponse;
    }

    public JSONObject getJSONResponse() throws JSONException {
        return new JSONObject(HTTPResponse);
    }
}
