package com.lordatra.smi.sync;

import android.content.Context;

import com.lordatra.smi.SmiManager;
import com.lordatra.smi.cache.ConnectivityHelper;
import com.lordatra.smi.util.UploadScheduler;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A log or event record waiting for upload, and the SDK's log calls that make such records.
 * <p>
 * The log calls ({@link #log}, {@link #report}, {@link #error}) queue a record for the periodic
 * upload. The name methods give the name a record carries for each enum constant the callers pass.
 * {@link #buildPayload()} and {@link #buildStatsPayload()} turn the queued records into the JSON
 * object that UploadTask and StatsUploadTask send.
 */
public final class SmiLogger {

    public enum tags { SDK, CORE, PENDING, VPN }

    public enum levels { INFO, WARN, MESSAGE }

    public enum Level { INFO, ERROR }

    public enum Category { MAIN, STATE, SYNC }

    public enum Source { SDK }

    public enum Kind { SYNC, SUCCESS }

    public enum Event { ERROR, SUCCESS, FINISH }

    public enum SourceTags { UTIL }

    public enum EventTags { ERROR }

    public enum Tag { UPLOAD, STATS }

    /** Most records a queue keeps; then the oldest one goes, as in util.UploadScheduler. */
    private static final int MAX_QUEUED = 1000;

    private final String timestamp;
    private final String event;
    private final Map<String, ?> values;
    private final String category;
    private final boolean appVisible;

    public SmiLogger(String timestamp, String event, Map<String, ?> values, String category,
                     boolean appVisible) {
        this.timestamp = timestamp;
        this.event = event;
        this.values = values;
        this.category = category;
        this.appVisible = appVisible;
    }

    /** The record as JSON; the values are left out when there are none. */
    public final JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("timestamp", timestamp);
        json.put("event", event);
        json.put("category", category);
        json.put("appVisible", appVisible);
        if (values != null) {
            json.put("values", new JSONObject(values));
        }
        return json;
    }

    public static String getLogger(Enum<?> tag) { return tag.name(); }

    public static String getLevel(Enum<?> level) { return level.name(); }

    public static String formatLevel(Enum<?> level) { return level.name(); }

    public static String formatCategory(Enum<?> category) { return category.name(); }

    public static String tag(Enum<?> source) { return source.name(); }

    public static String prefix(Enum<?> kind) { return kind.name(); }

    public static String category(Enum<?> category) { return category.name(); }

    public static String event(Enum<?> event) { return event.name(); }

    public static String sourceTag(Enum<?> source) { return source.name(); }

    public static String eventTag(Enum<?> event) { return event.name(); }

    public static String tagName(Enum<?> tag) { return tag.name(); }

    public static String levelName(Enum<?> level) { return level.name(); }

    /**
     * Queues a log record for the periodic upload and makes sure that upload is scheduled.
     *
     * @param tag     what the record is about
     * @param level   how the record is to be read
     * @param message the text of the record
     * @param code    a status code to show, or -1 to keep the record out of the app's view
     */
    public static void log(String tag, String level, String message, int code) {
        HashMap<String, String> values = new HashMap<>();
        values.put("message", message);
        values.put("code", String.valueOf(code));
        SmiLogger record = new SmiLogger(UploadScheduler.currentTimestamp(), tag, values, level, code != -1);
        synchronized (ConnectivityHelper.uploadQueue) {
            if (ConnectivityHelper.uploadQueue.size() == MAX_QUEUED) {
                ConnectivityHelper.uploadQueue.poll();
            }
            ConnectivityHelper.uploadQueue.offer(record);
        }
        Context context = SmiManager.getInstance().getContext();
        if (context != null) {
            UploadScheduler.schedulePeriodic(context);
        }
    }

    public static void report(String category, String event, String message, int code) {
        log(category, event, message, code);
    }

    public static void error(String source, String event, String message, int code) {
        log(source, event, message, code);
    }

    /** The events waiting for the one-shot upload; the caller holds the queue's lock. */
    public static JSONObject buildPayload() throws JSONException {
        return toPayload(ConnectivityHelper.pendingUploads);
    }

    /** The records and statistics waiting for the periodic upload; the caller holds the queue's lock. */
    public static JSONObject buildStatsPayload() throws JSONException {
        return toPayload(ConnectivityHelper.pendingStats);
    }

    private static JSONObject toPayload(Queue<SmiLogger> records) throws JSONException {
        JSONArray array = new JSONArray();
        for (SmiLogger record : records) {
            array.put(record.toJson());
        }
        JSONObject payload = new JSONObject();
        payload.put("records", array);
        return payload;
    }
}
