// Stand-in for the dev.dev7.lib.v2ray tunnel library, which is not served: only what the app calls.
package dev.dev7.lib.v2ray.utils;

public class V2rayConfigs {
    public static V2rayConstants.CONNECTION_STATES connectionState = V2rayConstants.CONNECTION_STATES.DISCONNECTED;
}
