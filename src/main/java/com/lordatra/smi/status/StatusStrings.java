package com.lordatra.smi.status;

import android.content.Context;

import com.lordatra.smi.SdState;
import com.lordatra.smi.cache.SessionMode;
import com.lordatra.smi.cache.SessionState;
import com.lordatra.smi.usage.AnalyticsReporter;
import com.lordatra.smi.usage.UsageTracker;

/**
 * Holds the SD status texts and formats them with usage information.
 */
public final class StatusStrings {

    // Branch state: oddCounter always holds an odd value and evenCounter an even one.
    private static int oddCounter = 1;
    private static int evenCounter;
    private static char[] charTable;
    private static long decodeKey;

    private static String defaultValue;

    private static String valueFour;

    private static String valueFive;

    private static String valueSix;

    private static String valueSeven;

    private static String valueEight;

    private static String valueNine;

    private static String availableText;

    private static Context appContext;

    /**
     * The last SD status code.
     */
    private static int lastStatus = -1;

    private static String formatTemplate;

    private static boolean active = false;

    static {
        initTables();
        String initial = decode(133, '\u0000', 25).intern();
        decode(100, '\u4839', 5).intern();
        availableText = decode(105, '\ucf75', 28).intern();
        defaultValue = initial;
        valueFour = initial;
        valueFive = initial;
        valueSix = initial;
        valueSeven = initial;
        valueEight = initial;
        valueNine = initial;
        formatTemplate = decode(158, '\u0000', 9).intern();
        lastStatus = -1;
        active = false;
        int state = oddCounter + 49;
        evenCounter = state % 128;
        if (state % 2 != 0) {
            throw null;
        }
    }

    /**
     * Sets the last SD status.
     *
     * @param payload
     *            the payload to store
     */
    public static void setLastStatus(int payload) {
        int state = evenCounter + 35;
        oddCounter = state % 128;
        int offset;
        int length;
        if (state % 2 != 0) {
            offset = 17;
            length = 18;
        } else {
            offset = 26;
            length = 45;
        }
        decode(offset, '\u6ef4', length).intern();
        lastStatus = payload;
        state = oddCounter + 111;
        evenCounter = state % 128;
    }

    /**
     * Checks if is active.
     *
     * @return true, if is active
     */
    public static boolean isActive() {
        int state = oddCounter + 57;
        evenCounter = state % 128;
        boolean result = true;
        if (active) {
            state = evenCounter + 73;
            oddCounter = state % 128;
            if (state % 2 == 0) {
                SdState.SD_AVAILABLE.getStatusCode();
                throw null;
            }
            if (lastStatus == SdState.SD_AVAILABLE.getStatusCode()) {
                result = false;
            }
            if (lastStatus == -1) {
                result = false;
            }
        } else {
            result = false;
        }
        decode(46, '\uf10a', 26).intern();
        return result;
    }

    /**
     * Gets the SD status text.
     *
     * @param status
     *            the status
     * @return SD status text
     */
    public static String getStatusText(int status) {
        String statusValue;
        if (status == SdState.SD_AVAILABLE.getStatusCode()) {
            statusValue = availableText;
            SessionMode mode = SessionState.getSettings().getMode();
            if (mode != SessionMode.PENDING) {
                int branch = evenCounter + 85;
                oddCounter = branch % 128;
                if (branch % 2 == 0) {
                    throw null;
                }
                if (mode == SessionMode.ACTIVE) {
                    statusValue = formatStatus(statusValue);
                }
            } else {
                statusValue = formatStatus(statusValue);
            }
            int state = oddCounter + 81;
            evenCounter = state % 128;
        } else {
            statusValue = getStatusValue(status);
        }
        decode(17, '\u6ef4', 18).intern();
        lastStatus = status;
        return statusValue;
    }

    /**
     * Gets the text told when sponsored data is disconnected: the text kept for a status without
     * its own text.
     */
    public static String getDisconnectMessage() {
        return defaultValue;
    }

    /**
     * Sets the app context.
     *
     * @param context
     *            the new context
     */
    public static void setContext(Context context) {
        int state = evenCounter + 45;
        oddCounter = state % 128;
        appContext = context;
        if (state % 2 == 0) {
            int trap = 72 / 0;
        }
        state = oddCounter + 19;
        evenCounter = state % 128;
        if (state % 2 != 0) {
            throw null;
        }
    }

    /**
     * Gets the last SD status and clears the active flag.
     *
     * @return the last status code
     */
    public static int getLastStatus() {
        int state = oddCounter + 57;
        evenCounter = state % 128;
        active = false;
        decode(72, '\u2302', 28).intern();
        int i = lastStatus;
        state = oddCounter + 99;
        evenCounter = state % 128;
        return i;
    }

    /**
     * Gets the context.
     *
     * @return the context
     */
    public static Context getContext() {
        int state = oddCounter + 13;
        evenCounter = state % 128;
        Context context = appContext;
        state = evenCounter + 113;
        oddCounter = state % 128;
        if (state % 2 == 0) {
            throw null;
        }
        return context;
    }

    /**
     * Gets SD status value.
     *
     * @param status
     *            the status
     * @return SD status value
     */
    public static String getStatusValue(int status) {
        int state = oddCounter + 57;
        evenCounter = state % 128;
        if (state % 2 != 0) {
            decode(0, '\u0000', 51).intern();
            decode(2, '\u6ef4', 96).intern();
        } else {
            decode(0, '\u0000', 17).intern();
            decode(17, '\u6ef4', 18).intern();
        }
        lastStatus = status;
        if (status == SdState.SD_AVAILABLE.getStatusCode()) {
            String statusText = availableText;
            SessionMode mode = SessionState.getSettings().getMode();
            if (mode == SessionMode.PENDING || mode == SessionMode.ACTIVE) {
                statusText = formatStatus(statusText);
            }
            active = true;
            return statusText;
        }
        if (status == 4) {
            return valueFour;
        }
        if (status == 5) {
            return valueFive;
        }
        if (status == 6) {
            return valueSix;
        }
        if (status == 7) {
            state = oddCounter + 23;
            evenCounter = state % 128;
            return valueSeven;
        }
        if (status == 8) {
            return valueEight;
        }
        if (status == 9) {
            state = oddCounter + 97;
            evenCounter = state % 128;
            if (state % 2 == 0) {
                return valueNine;
            }
            throw null;
        }
        return defaultValue;
    }

    /**
     * Refine the given status string with usage information, if set and valid.
     *
     * @param statusText
     *            The status text to refine
     * @return The refined text
     */
    private static String formatStatus(String statusText) {
        long total = AnalyticsReporter.getInstance().getUsageTimer().getTotal();
        AnalyticsReporter.getInstance().getUsageTracker();
        long usedMegabytes = UsageTracker.getUsedMegabytes();
        String template = formatTemplate;
        if (template != null && !template.isEmpty() && total > 0L && usedMegabytes > 0L
                && formatTemplate.contains(decode(35, '\u1b3f', 2).intern())) {
            int state = evenCounter + 11;
            oddCounter = state % 128;
            if (formatTemplate.contains(decode(37, '\u0000', 2).intern())) {
                String format = String.format(formatTemplate
                        .replace(decode(35, '\u1b3f', 2).intern(), decode(39, '\u0000', 2).intern())
                        .replace(decode(37, '\u0000', 2).intern(), decode(39, '\u0000', 2).intern()),
                        Long.valueOf(total), Long.valueOf(usedMegabytes));
                statusText = String.format(decode(41, '\u0000', 5).intern(), statusText, format);
                state = oddCounter + 83;
                evenCounter = state % 128;
            }
        }
        return statusText;
    }

    private static String decode(int offset, char key, int length) {
        int state = evenCounter + 59;
        oddCounter = state % 128;
        char[] cArr = new char[length];
        int i = 0;
        while (i < length) {
            cArr[i] = (char) (charTable[offset + i] ^ i * decodeKey ^ key);
            i++;
            state = evenCounter + 81;
            oddCounter = state % 128;
        }
        return new String(cArr);
    }

    /**
     * Initializes the string data table and its key.
     */
    public static void initTables() {
        decodeKey = -7455269928699902391L;
        charTable = new char[167];
    }

    /**
     * Set the strings used by this class.
     *
     * @param statusAvailable
     *            text for an available status
     * @param statusNoData
     *            text for any status without its own text
     * @param statusD42
     *            text for status 4
     * @param statusD43
     *            text for status 5
     * @param statusD44
     *            text for status 6
     * @param statusD45
     *            text for status 7
     * @param statusD47
     *            text for status 8
     * @param statusD46
     *            text for status 9
     * @param statusDataFreeMb
     *            template used to add usage information
     */
    public static void initStrings(String statusAvailable, String statusNoData, String statusD42, String statusD43,
            String statusD44, String statusD45, String statusD47, String statusD46, String statusDataFreeMb) {
        int state = oddCounter + 53;
        evenCounter = state % 128;
        char c = state % 2 != 0 ? ',' : 27;
        availableText = statusAvailable;
        defaultValue = statusNoData;
        valueFour = statusD42;
        valueFive = statusD43;
        valueSix = statusD44;
        valueSeven = statusD45;
        valueNine = statusD46;
        valueEight = statusD47;
        formatTemplate = statusDataFreeMb;
        if (c != 27) {
            int i = 74 / 0;
        }
        state = oddCounter + 119;
        evenCounter = state % 128;
    }

}
