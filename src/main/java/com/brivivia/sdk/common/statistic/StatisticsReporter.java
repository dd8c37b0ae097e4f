/*
 * Posts an event id to the server's stat path and waits for no answer; reportEvent is the same
 * call.
 */
package com.brivivia.sdk.common.statistic;

import com.brivivia.sdk.data.remote.ApiClient;

/**
 * Sends event ids to the server.
 */
public class StatisticsReporter {

    public static void report(int eventId) {
        ApiClient.post("stat", ApiClient.params("event", eventId), null);
    }

    public static void reportEvent(int eventId) {
        report(eventId);
    }
}
