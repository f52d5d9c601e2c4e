package com.lordatra.smi.usage;

import java.util.HashMap;
import java.util.Map;

/**
 * Collects usage statistics between two stats uploads: a count under each key, which
 * {@link UsageBins} adds to. StatsUploadTask takes them with {@link #snapshot()} and queues them
 * for the periodic upload.
 */
public final class UsageCollector {

    private static UsageCollector instance;

    private final HashMap<String, Long> counts = new HashMap<>();

    private UsageCollector() {
    }

    public static synchronized UsageCollector getInstance() {
        if (instance == null) {
            instance = new UsageCollector();
        }
        return instance;
    }

    /** Adds one to the count kept under the key. */
    public final synchronized void count(String key) {
        Long current = counts.get(key);
        counts.put(key, current == null ? 1L : current + 1L);
    }

    /**
     * The counts collected since the last snapshot, as text; the counts start again from zero.
     */
    public final synchronized HashMap<String, String> snapshot() {
        HashMap<String, String> result = new HashMap<>();
        for (Map.Entry<String, Long> entry : counts.entrySet()) {
            result.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        counts.clear();
        return result;
    }
}
