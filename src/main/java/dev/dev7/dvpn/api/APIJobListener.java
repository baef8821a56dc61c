/*
 * A callback with no arguments that is called when a job has finished, such as the ads start-up.
 */
package dev.dev7.dvpn.api;

public interface APIJobListener {
    void OnJobDone();
}
