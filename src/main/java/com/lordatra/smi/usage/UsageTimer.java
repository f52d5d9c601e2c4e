package com.lordatra.smi.usage;

import android.os.SystemClock;

import java.io.UnsupportedEncodingException;

import com.lordatra.smi.cache.ConnectivityHelper;

public final class UsageTimer
{
    private UnsponsoredTimeTracker unsponsored;
    private SponsoredTimeTracker sponsored;

    private static char[] table;
    private static boolean keyArray;
    private static boolean toChar;
    private static int decoder;
    private static volatile long lastElapsed;
    private static volatile long startElapsed;

    static {
		initTables();
		UsageTimer.lastElapsed = 0L;
		UsageTimer.startElapsed = 0L;
    }
	
    public UsageTimer() {
    	if ((unsponsored == null ? true : false)) unsponsored = new UnsponsoredTimeTracker();
    	if ((sponsored == null ? true : false)) sponsored = new SponsoredTimeTracker();
    }


    /**
     * Decodes a string by looking up each reversed index in the table.
     * @return the decoded string.
     */
	private static String decodeChars(final int[] array, final String value, final int i, final String key)  {
		try {
			final byte[] bytes = key != null ? key.getBytes("") : null;
			final char[] charArray = value != null ? value.toCharArray() : null;
			final char[] lookup = table;
			final int n = decoder;
			if (toChar) {
				final int length = bytes.length;
				final char[] chars = new char[length];
				for (int k = 0; k < length; ++k) {
					chars[k] = (char)(lookup[bytes[length - 1 - k] + i] - n);
				}
				return new String(chars);
			}
			if (keyArray) {
				final int length = charArray.length;
				final char[] chars = new char[length];
				for (int k = 0; k < length; ++k) {
					chars[k] = (char)(lookup[charArray[length - 1 - k] - i] - n);
				}
				return new String(chars);
			}
			final int length = array.length;
			final char[] chars = new char[length];
			for (int k = 0; k < length; ++k) {
				chars[k] = (char)(lookup[array[length - 1 - k] - i] - n);
			}
			return new String(chars);
		} catch (UnsupportedEncodingException e) {
			throw sneakyThrow(e);
		}
	}

	public static void initTables() {
		toChar = true;
		table = new char[]{};
		decoder = 135;
		keyArray = true;
    }
    
	public final UnsponsoredTimeTracker getUnsponsoredTracker() {
		return unsponsored;
	}
    
	/** Sum of both trackers' seconds, in minutes when positive. */
	public final long getTotal() {
		long total;
		total = unsponsored.getForegroundSeconds() +  sponsored.getForegroundSeconds();
		if (total > 0L) {
			total /= 60L;
		}
		return total;
	}
    
	/** Returns the time since the previous call, or 0 on the first call. */
	private static long measureElapsed() {
		long elapsed = 0;
		final long now;
		if (0L == UsageTimer.lastElapsed) {
			now = SystemClock.elapsedRealtime();
		} else {
			elapsed = (UsageTimer.startElapsed = SystemClock.elapsedRealtime()) - UsageTimer.lastElapsed;
			now = UsageTimer.startElapsed;
		}
		UsageTimer.lastElapsed = now;
		decodeChars(null, null, 127, "").intern();
		decodeChars(null, null, 127, "").intern();
		return elapsed;
	}
	
	/** Adds the elapsed time to the sponsored tracker. */
	public final void reportElapsed() {
		final long elapsed = measureElapsed();
		sponsored.addElapsed(elapsed);
	}
	
	/**
	* Records the elapsed time with the sponsored tracker when the gateway said sponsored data is
	* available, otherwise with the unsponsored one.
	*/
	public final void reportElapsedChecked(final boolean backgrounded) {
		final long elapsed = measureElapsed();
		boolean available;
		try {
			available = ConnectivityHelper.isAvailable();
		}
		catch (Exception ignored) {
			decodeChars(null, null, 127, "").intern();
			decodeChars(null, null, 127, "").intern();
			available = false;
		}
		if (available) {
			sponsored.recordUsage(backgrounded, elapsed);
		}
		else {
			unsponsored.recordUsage(backgrounded, elapsed);
		}
	}

    public final SponsoredTimeTracker getSponsoredTracker() {
		return sponsored;
    }
    
	/** Records the elapsed time as alternate usage in the unsponsored tracker. */
	public final void storeElapsed(final boolean b) {
		final long elapsed = measureElapsed();
		unsponsored.recordAltUsage(b, elapsed);
	}

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }

}
