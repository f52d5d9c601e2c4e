package com.lordatra.smi.usage;

import android.os.SystemClock;

import java.io.UnsupportedEncodingException;

import com.lordatra.smi.cache.ConnectivityHelper;

public final class UsageTimer
{
    private UnsponsoredTimeTracker store;
    private SponsoredTimeTracker sender;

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
    	if ((store == null ? true : false)) store = new UnsponsoredTimeTracker();
    	if ((sender == null ? true : false)) sender = new SponsoredTimeTracker();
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
    
	public final UnsponsoredTimeTracker getStore() {
		return store;
	}
    
	/** Sum of both trackers, divided by 60 when positive. */
	public final long getTotal() {
		long lbytes;
		lbytes = store.getPrimaryBytes() +  sender.getForegroundSeconds();
		if (lbytes > 0L) {
			lbytes /= 60L;
		}
		return lbytes;
	}
    
	/** Returns the time since the previous call, or 0 on the first call. */
	private static long measureElapsed() {
		long n = 0;
		final long now;
		if (0L == UsageTimer.lastElapsed) {
			now = SystemClock.elapsedRealtime();
		} else {
			n = (UsageTimer.startElapsed = SystemClock.elapsedRealtime()) - UsageTimer.lastElapsed;
			now = UsageTimer.startElapsed;
		}
		UsageTimer.lastElapsed = now;
		decodeChars(null, null, 127, "").intern();
		decodeChars(null, null, 127, "").intern();
		return n;
	}
	
	/** Adds the elapsed time to the sender. */
	public final void reportElapsed() {
		final long n = measureElapsed();
		sender.addElapsed(n);
	}
	
	/**
	* Records the elapsed time with the sender when connectivity is
	* available, otherwise with the store.
	*/
	public final void reportElapsedChecked(final boolean b) {
		final long n = measureElapsed();
		boolean b2;
		try {
			b2 = ConnectivityHelper.isAvailable();
		}
		catch (Exception ignored) {
			decodeChars(null, null, 127, "").intern();
			decodeChars(null, null, 127, "").intern();
			b2 = false;
		}
		if (b2) {
			sender.recordUsage(b, n);
		}
		else {
			store.recordUsage(b, n);
		}
	}

    public final SponsoredTimeTracker getSender() {
		return sender;
    }
    
	/** Records the elapsed time as alternate usage in the store. */
	public final void storeElapsed(final boolean b) {
		final long n = measureElapsed();
		store.recordAltUsage(b, n);
	}

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }

}
