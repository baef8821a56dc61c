// Stand-in for the dev.dev7.lib.v2ray tunnel library, which is not served: only what the app calls.
package dev.dev7.lib.v2ray.utils;

public class V2rayConstants {
    public enum CONNECTION_STATES { CONNECTED, CONNECTING, DISCONNECTED }
}
