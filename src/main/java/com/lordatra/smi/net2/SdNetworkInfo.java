package com.lordatra.smi.net2;

import com.lordatra.smi.cache.ConnectivityHelper;
import com.lordatra.smi.cache.FupLevel;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

/**
 * A connection the port server accepted: the bytes its peer sends go to the port server's traffic
 * counters. Also tells, from what the port server learned (traffic against the allowance and the
 * limit status), which sponsored data network the device is on, and picks the string table keys.
 */
public final class SdNetworkInfo implements SelectorHandler {

    /** Sponsored data network the device is on; the limit types carry their fair-usage level. */
    public enum SdNetworkType {
        AVAILABLE(null),
        AVAILABLE_SECONDARY(null),
        USER_LIMIT_LEVEL_1(FupLevel.LEVEL_1),
        USER_LIMIT_LEVEL_2(FupLevel.LEVEL_2),
        USER_LIMIT_LEVEL_3(FupLevel.LEVEL_3),
        USER_LIMIT_LEVEL_4(FupLevel.LEVEL_4),
        PROMOTION_LIMIT_LEVEL_1(FupLevel.LEVEL_5),
        PROMOTION_LIMIT_LEVEL_2(FupLevel.LEVEL_6),
        PROMOTION_LIMIT_LEVEL_3(FupLevel.LEVEL_7),
        PROMOTION_LIMIT_LEVEL_4(FupLevel.LEVEL_8);

        private final FupLevel level;

        SdNetworkType(FupLevel level) {
            this.level = level;
        }
    }

    // StringTable keys are numbered 1 to 9; 0 means none was picked yet
    private static final int KEY_COUNT = 9;
    private static int keyIndex = 0;

    private final SocketChannel channel;
    private final ByteBuffer buffer = ByteBuffer.allocate(8192);
    // bytes read but not yet counted: the counters take even amounts only
    private int uncounted = 0;

    public SdNetworkInfo(SocketChannel channel) {
        this.channel = channel;
    }

    /**
     * Over the allowance, the limit type of the port server's limit status; otherwise available,
     * on the mobile network or on wifi (secondary).
     */
    public static SdNetworkType getNetworkType() {
        if (PortServer.getLastSeen() > 0
                && PortServer.getTotal() > PortServer.getLastSeen() + PortServer.getZero()) {
            for (SdNetworkType type : SdNetworkType.values()) {
                if (type.level != null && type.level.getValue() == PortServer.getMode()) {
                    return type;
                }
            }
        }
        return ConnectivityHelper.isWifi() ? SdNetworkType.AVAILABLE_SECONDARY : SdNetworkType.AVAILABLE;
    }

    /** Picks the next StringTable key, going round the keys 1 to 9. */
    public static synchronized int nextIndex() {
        keyIndex = keyIndex % KEY_COUNT + 1;
        return keyIndex;
    }

    /** The StringTable key picked last, or null when none was picked yet. */
    public static synchronized String getNetworkKey() {
        return keyIndex == 0 ? null : StringTable.getString(keyIndex);
    }

    @Override // com.lordatra.smi.net2.SelectorHandler
    public final void register(Selector selector) {
        try {
            channel.configureBlocking(false);
            channel.register(selector, SelectionKey.OP_READ, this);
        } catch (IOException e) {
            close(null);
        }
    }

    @Override // com.lordatra.smi.net2.SelectorHandler
    public final void handleKey(SelectionKey selectionKey) {
        if (!selectionKey.isValid() || !selectionKey.isReadable()) {
            return;
        }
        try {
            buffer.clear();
            int read = channel.read(buffer);
            if (read < 0) {
                close(selectionKey);
                return;
            }
            uncounted += read;
            // the lowest bit of a task selects the counter (0: bytes), an amount of 0 stops the worker
            if (uncounted > 1) {
                PortServer.enqueueTask(uncounted & ~1);
                uncounted &= 1;
            }
        } catch (IOException e) {
            close(selectionKey);
        }
    }

    private void close(SelectionKey selectionKey) {
        if (selectionKey != null) {
            selectionKey.cancel();
        }
        try {
            channel.close();
        } catch (IOException e) {
            // the connection is gone either way
        }
    }
}
