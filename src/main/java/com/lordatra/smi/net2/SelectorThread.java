package com.lordatra.smi.net2;

import java.io.IOException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Queue;

/**
 * A thread of the port server's pool: takes selector handlers from the shared queue, registers
 * them with its own selector and hands each ready key to the handler attached to it. It runs
 * until interrupted, then closes the connections it served.
 */
public final class SelectorThread extends Thread {
    // how long a select waits, so that handlers queued meanwhile are taken up
    private static final long SELECT_MILLIS = 100;

    private final Queue<SelectorHandler> handlers;

    public SelectorThread(Queue<SelectorHandler> handlers) {
        super();
        this.handlers = handlers;
    }

    @Override
    public final void run() {
        Selector selector;
        try {
            selector = Selector.open();
        } catch (IOException e) {
            return;
        }
        try {
            while (!isInterrupted()) {
                // one handler a turn, so the threads of the pool share the connections
                SelectorHandler handler = handlers.poll();
                if (handler != null) {
                    handler.register(selector);
                }
                if (selector.select(SELECT_MILLIS) == 0) {
                    continue;
                }
                Iterator<SelectionKey> keys = selector.selectedKeys().iterator();
                while (keys.hasNext()) {
                    SelectionKey key = keys.next();
                    keys.remove();
                    if (key.isValid()) {
                        ((SelectorHandler) key.attachment()).handleKey(key);
                    }
                }
            }
        } catch (IOException e) {
            // the selector failed: the thread ends
        } finally {
            for (SelectionKey key : selector.keys()) {
                // the listening channel belongs to the port server; connections end with the thread
                if (key.channel() instanceof SocketChannel) {
                    try {
                        key.channel().close();
                    } catch (IOException e) {
                        // already closed
                    }
                }
            }
            try {
                selector.close();
            } catch (IOException e) {
                // nothing left to release
            }
        }
    }
}
