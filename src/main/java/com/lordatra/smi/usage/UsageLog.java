/*
 * Collects three separator-terminated text lists (timestamps, durations and hours of day) in
 * string builders, and converts the timestamp and hour lists into a JSON object holding two
 * integer arrays. The add methods are synchronized and append a value followed by a separator.
 * addTimestamp also records the hour of the current time shifted back by the session state's
 * expiry value. toJson removes each list's trailing separator before splitting, and it returns
 * null if either list is empty. Durations are exposed only as text and are left out of the JSON.
 */
package com.lordatra.smi.usage;

import android.text.TextUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.lordatra.smi.cache.SessionState;

public final class UsageLog
{
    private volatile StringBuilder durations;
    private volatile StringBuilder timestamps;
    private volatile StringBuilder hours;

    public UsageLog() {
        this.durations = new StringBuilder();
        this.timestamps = new StringBuilder();
        this.hours = new StringBuilder();
    }

    /**
     * Rebuilds a log from strings in the form the getters return; a null or empty argument gives
     * an empty builder.
     */
    public UsageLog(final String timestamps, final String durations, final String hours) {
        if (timestamps != null && !timestamps.isEmpty()) {
            this.timestamps = new StringBuilder(timestamps);
        }
        else {
            this.timestamps = new StringBuilder();
        }
        if (durations != null && !durations.isEmpty()) {
            this.durations = new StringBuilder(durations);
        }
        else {
            this.durations = new StringBuilder();
        }
        if (hours != null && !hours.isEmpty()) {
            this.hours = new StringBuilder(hours);
        }
        else {
            this.hours = new StringBuilder();
        }
    }

    public final String getTimestamps() {
        return this.timestamps.toString();
    }

    public final String getHours() {
        return this.hours.toString();
    }

    public final String getDurations() {
        return this.durations.toString();
    }

    public final synchronized void addDuration(final long seconds) {
        // Every value gets its own trailing separator, so a non-empty list always ends with one,
        // which splitValues depends on.
        this.durations.append(seconds + decode("").intern());
    }

    public final synchronized void addTimestamp(final long seconds) {
        this.timestamps.append(new StringBuilder().append(seconds).append(decode("").intern()).toString());
        final Calendar calendar = new GregorianCalendar();
        final long offset = SessionState.getInstance().getExpiry();
        // The offset is treated as milliseconds: at 14:30 with an offset of 3,600,000 the recorded
        // hour is 13.
        calendar.setTimeInMillis(System.currentTimeMillis() - offset);
        final int hour = calendar.get(Calendar.HOUR_OF_DAY);
        decode("").intern();
        decode("").intern();
        this.hours.append(new StringBuilder().append(hour).append(decode("").intern()).toString());
    }

    public final synchronized JSONObject toJson() {
        try {
            final String timestampList = this.timestamps.toString();
            final String hourList = this.hours.toString();
            // Both lists must be non-empty, otherwise null is returned; the durations list is not
            // checked.
            if (timestampList != null && timestampList.length() > 0 && hourList != null && hourList.length() > 0) {
                final JSONObject jsonObject = new JSONObject();
                final JSONArray hourArray = new JSONArray();
                final JSONArray timestampArray = new JSONArray();
                // Both arrays are filled in list order, so entries added together by addTimestamp
                // share the same index.
                final String[] hourValues = this.splitValues(hourList);
                for (int length = hourValues.length, i = 0; i < length; ++i) {
                    hourArray.put(Integer.valueOf(hourValues[i]));
                }
                final String[] timestampValues = this.splitValues(timestampList);
                for (int length = timestampValues.length, i = 0; i < length; ++i) {
                    timestampArray.put(Integer.valueOf(timestampValues[i]));
                }
                jsonObject.put(decode("").intern(), hourArray);
                jsonObject.put(decode("").intern(), timestampArray);
                decode("").intern();
                decode("").intern();
                return jsonObject;
            }
            decode("").intern();
            decode("").intern();
            return null;
        } catch (JSONException e) {
            // Rethrows the checked JSONException without a throws clause.
            throw sneakyThrow(e);
        }
    }

    /**
     * Takes the first char as a seed and XORs each following char with its index times the seed
     * and with decodeKey, keeping the low 16 bits.
     */
    private static String decode(final String s) {
        final char[] charArray = s.toCharArray();
        final char c = charArray[0];
        final char[] array = new char[charArray.length - 1];
        for (int i = 1; i < charArray.length; ++i) {
            array[i - 1] = (char)(charArray[i] ^ i * c ^ decodeKey);
        }
        return new String(array);
    }

    private static String[] splitValues(final String text) {
        final StringBuilder builder = new StringBuilder(text);
        // Removes only the last separator, so with separator s the text "5s7s" becomes "5s7" and
        // splits to ["5","7"] with no empty last entry.
        builder.deleteCharAt(builder.lastIndexOf(decode("").intern()));
        return TextUtils.split(builder.toString(), decode("").intern());
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Mixed into every character in decode; only its low 16 bits affect the result.
     */
    private static long decodeKey = -8785864411426914241L;
}
