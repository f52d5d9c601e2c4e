/*
 * Turns incoming intents into logged events and schedules their upload. handleIntent reads the
 * extras into a SmiLogger stamped by currentTimestamp, then adds it to
 * ConnectivityHelper.uploadQueue when the backup flag is set, or to eventQueue otherwise; when a
 * queue holds 1000 entries, its head is dropped before the new entry is added. Backup entries lead
 * to a fixed-delay StatsUploadTask through schedulePeriodic. Other entries lead to a delayed
 * one-shot UploadTask. The static futures record what is pending so that repeated calls do not
 * stack new tasks.
 */
package com.lordatra.smi.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lordatra.smi.cache.ConnectivityHelper;
import com.lordatra.smi.cache.SessionState;
import com.lordatra.smi.sync.SmiLogger;
import com.lordatra.smi.sync.StatsUploadTask;
import com.lordatra.smi.sync.UploadTask;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class UploadScheduler {

	/**
	 * Character table read by decode; it and key must be set by initStrings before any decode
	 * call.
	 */
	private static char[] encoded;
	private static long key;

	/**
	 * Non-null means a periodic stats task is scheduled; cancelPeriodic sets it back to null so
	 * schedulePeriodic can schedule again.
	 */
	private static ScheduledFuture periodicFuture = null;
	private static ScheduledFuture oneShotFuture = null;

	static {
		// Runs before the decode call below, because decode reads encoded and key.
		initStrings();
		decode(359, '\0', 5).intern();
	}

	public static String currentTimestamp() {
		// A new formatter is built on every call because SimpleDateFormat is not thread-safe.
		final DateFormat timeFormat = new SimpleDateFormat(
				decode(335, '\0', 19).intern());
		timeFormat.setTimeZone(TimeZone.getTimeZone(decode(354, '\u230e', 3).intern()));
		String timeStamp = timeFormat.format(new Date()).replace(decode(357, '\0', 1).intern(),
				decode(358, '\u7538', 1).intern());
		return timeStamp;
	}

	// Decodes an obfuscated string from the encoded table.
	private static String decode(int offset, char mask, int length) {
		char[] chars = new char[length];
		for (int index = 0; index < length; index++) {
			// Each character is XORed with index*key and the mask, and the cast keeps only the low
			// 16 bits; at index 0 the key term is 0, so the first character is
			// encoded[offset]^mask.
			chars[index] = (char) (encoded[offset + index] ^ index * key ^ mask);
		}
		return new String(chars);
	}

	public static void handleIntent(final Intent intent, final Context context) {
		Bundle extras = intent.getExtras();
		final String event = extras.getString(decode(0, '\ud6db', 9).intern());
		// The value stored under this key must be a HashMap, or the cast throws
		// ClassCastException.
		final HashMap map = extras.containsKey(decode(9, '\u6f14', 12).intern()) ? (HashMap) extras
				.get(decode(9, '\u6f14', 12).intern()) : null;
		final String category = extras.containsKey(decode(21, '\u3aab', 5).intern()) ? extras
				.getString(decode(21, '\u3aab', 5).intern()) : "";
		if (extras.containsKey(decode(26, '\0', 11).intern())) {
			extras.getString(decode(26, '\0', 11).intern());
		}
		// If absent, appVisible defaults to true and isbackup below defaults to false.
		final boolean appVisible = extras.containsKey(decode(37, '\0', 4).intern()) ? extras
				.getBoolean(decode(37, '\0', 4).intern()) : true;

		boolean isbackup = extras.containsKey(decode(41, '\0', 3).intern())
				? extras.getBoolean(decode(41, '\0', 3).intern()) : false;

		decode(44, '\u0fbc', 16).intern();
		decode(60, '\ufc29', 14).intern();
		decode(74, '\u635a', 7).intern();
		decode(81, '\0', 13).intern();
		decode(94, '\0', 15).intern();
		decode(109, '\u45d5', 8).intern();

		final SmiLogger logger = new SmiLogger(currentTimestamp(), event, map,
				category, appVisible);

		if (isbackup) {
			synchronized (ConnectivityHelper.uploadQueue) {
				// At the cap, poll removes the head so the queue is back at 1000 after offer;
				// holding the lock keeps the check, poll and offer together.
				if (ConnectivityHelper.uploadQueue.size() == 1000) {
					decode(117, '\0', 20).intern();
					decode(158, '\uf647', 21).intern();
					ConnectivityHelper.uploadQueue.poll();
				}
				ConnectivityHelper.uploadQueue.offer(logger);
			}

			// stats scheduleWithFixedDelay
			schedulePeriodic(context);
		} else {
			synchronized (ConnectivityHelper.eventQueue) {
				if (ConnectivityHelper.eventQueue.size() == 1000) {
					decode(117, '\0', 20).intern();
					decode(137, '\ub912', 21).intern();
					ConnectivityHelper.eventQueue.poll();
				}
				ConnectivityHelper.eventQueue.offer(logger);
			}

			// Used as a delay in minutes: with 5, the upload runs five minutes after the event
			// that scheduled it, and events queued meanwhile go in that same upload.
			final int interval = SessionState.getSettings().getQueueSize();

			if (ConnectivityHelper.isAllowed()) {
				// one-shot upload, only when none is pending
				if (oneShotFuture == null || oneShotFuture.isCancelled() || oneShotFuture.isDone()) {
					decode(179, '\ud32f', 17).intern();
					decode(196, '\0', 32).intern();
					decode(228, '\0', 5).intern();
					Runnable uploadTask = new UploadTask(context);
					oneShotFuture = ConnectivityHelper.executor.schedule(uploadTask, interval,
							TimeUnit.MINUTES);
				}
			}
		}
	}

	public static void initStrings() {
		key = 3352108534453031187L;
		encoded = new char[364];
	}

	/**
	 * Schedules a single StatsUploadTask 20 seconds out, only when online on Wi-Fi; it is not
	 * stored in periodicFuture.
	 */
	public static void scheduleRetry(final Context context) {
		if (ConnectivityHelper.isOnline()) {
			if (ConnectivityHelper.isWifi()) {
				decode(179, '\ud32f', 17).intern();
				decode(265, '\ua494', 45).intern();
				ConnectivityHelper.executor.schedule(new StatsUploadTask(context), 20L, TimeUnit.SECONDS);
			}
		}
	}

	public static void cancelPeriodic() {
		if (periodicFuture != null) {
			decode(179, '\ud32f', 17).intern();
			decode(310, '\u19cb', 25).intern();
			// False lets a run already in progress finish.
			periodicFuture.cancel(false);
			periodicFuture = null;
		}
	}

	public static void schedulePeriodic(final Context context) {
		// Serves as both the initial delay and the gap between runs; with 15, the first run comes
		// after 15 minutes and each later run 15 minutes after the previous one ends.
		final int period = SessionState.getSettings().getPollInterval();

		if (ConnectivityHelper.isOnline()) {
			if (ConnectivityHelper.isWifi()) {
				// schedule when nothing is previously scheduled
				if (periodicFuture == null) {
					decode(179, '\ud32f', 17).intern();
					decode(233, '\u672b', 32).intern();
					decode(228, '\0', 5).intern();
					periodicFuture = ConnectivityHelper.executor.scheduleWithFixedDelay(
							new StatsUploadTask(context), period,
							period, TimeUnit.MINUTES);
				}
			}
		}
	}
}
