package com.lordatra.smi.usage;

/**
 * Sorts usage durations into bins by their length and counts each in the {@link UsageCollector},
 * under the bin's upper bound in seconds. A duration longer than a day fits no bin and is not
 * counted as usage (as {@link AnalyticsReporter#isWithinDay(long)}).
 */
public final class UsageBins {

    /** Upper bounds of the bins, in seconds: a minute, 5 and 15 minutes, an hour, a day. */
    private static long[] bounds;

    private UsageBins() {
    }

    /** Sets up the bins, once. */
    public static synchronized void init() {
        if (bounds == null) {
            bounds = new long[]{60L, 300L, 900L, 3600L, 86400L};
        }
    }

    /**
     * Counts the duration in the smallest bin it fits in.
     *
     * @param seconds the duration
     * @return false if the duration fits no bin
     */
    public static synchronized boolean bin(int seconds) {
        for (long bound : bounds) {
            if (seconds <= bound) {
                UsageCollector.getInstance().count(String.valueOf(bound));
                return true;
            }
        }
        return false;
    }
}
