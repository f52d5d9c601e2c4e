package com.lordatra.smi.net2;

import com.lordatra.smi.SmiManager;
import com.lordatra.smi.cache.ConnectivityHelper;
import com.lordatra.smi.cache.SessionState;
import com.lordatra.smi.status.SdNotifier;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.channels.ServerSocketChannel;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Local server socket served by a pool of selector threads, plus a worker
 * thread that takes traffic amounts from a task queue and keeps the counters.
 */
public final class PortServer {
    private static char[] decodeTable;
    private static long keyMask;
    public static String label;
    private int port = -1;

    private ConnectionAcceptor dispatcher;
    private ServerSocketChannel serverChannel;
    private ConnectivityHelper config;
    private ConcurrentLinkedQueue<SelectorHandler> pendingTasks;
    private static String lastDeviceKey = "";
    private static BlockingQueue<Integer> taskQueue = new ArrayBlockingQueue<>(1024);
    private static Worker worker;
    private Thread[] workers;
    private static long byteTotal = 0;
    private static long accumulator = 0;
    private static long lastSeen = 0;
    private static int mode = 7;
    private static volatile long total = 0;

    static {
        initStatics();
        label = decode(351, '\u4671', 13).intern();
    }

    private static long deviceStamp = 0;
    public PortServer(ConnectivityHelper config) {
        super();
        configure(config);
    }

    public static long addToTotal(long delta) {
        total = total + delta;
        return total;
    }

    public static void enqueueTask(int value) {
        if (worker != null && !worker.isInterrupted()) {
            try {
                taskQueue.put(value);
            } catch (InterruptedException e) {
                decode(320, '\u048b', 31).intern();
            }
        }
    }

    public static long getTotal() { return total; }

    public static BlockingQueue getTaskQueue() { return taskQueue; }

    private int allocatePort() {
        int p = port;
        if (serverChannel == null) {
            // probe for a free port, then bind the channel to it
            try {
                ServerSocket probe = new ServerSocket(0);
                p = probe.getLocalPort();
                probe.close();
            }
            catch(Exception x) { p = -1; decode(95, '\0', 37).intern(); x.getMessage(); return p; }
            try {
                serverChannel = ServerSocketChannel.open();
                serverChannel.socket().bind(new InetSocketAddress(decode(86, '\0', 9).intern(), p), 128);
            }
            catch(Exception x) {
                p = -1;
                try { if (serverChannel != null) serverChannel.close(); } catch (Exception c) { c.getMessage(); }
                serverChannel = null;
                decode(95, '\0', 37).intern(); x.getMessage();
            }
        }
        return p;
    }

    public static long getTotalSnapshot() {
        return total;
    }

    public static long addBytes(long b) {
        byteTotal += b;
        return byteTotal;
    }

    public static long getLastSeen()    { return lastSeen; }

    public static int getMode()         { return mode;     }

    public static long addAccumulator(long delta) {
        accumulator = accumulator + delta;
        return accumulator;
    }

    private static String decode(int off, char mask, int len) {
        char[] buf = new char[len];
        for (int i = 0; i < len; i++) {
            buf[i] = (char) (decodeTable[off + i] ^ (i * keyMask) ^ mask);
        }
        return new String(buf);
    }
    public static long getZero() { return 0; }

    public static long getByteTotal() { return byteTotal; }

    public static long getAccumulator() { return accumulator; }

    public static void initStatics() {
        keyMask = -3776716824546532880L;
        decodeTable = new char[] {};
    }


    public final void shutdown() {
        if (workers != null) {
            decode(250, '\uc922', 18).intern();
            try { enqueueTask(0); } catch (Exception x) { decode(268, '\0', 40).intern(); x.getMessage(); }
            for (Thread t : workers)
                t.interrupt();
            try { if (serverChannel != null) serverChannel.close(); } catch (Exception x) { x.getMessage(); }
            serverChannel = null;
            workers = null;
            pendingTasks = null;
            worker = null;
            decode(308, '\0', 12).intern();
            return;
        }
        decode(228, '\uc13a', 22).intern();
    }

    public final void start() {
        if (workers != null)
            throw new UnsupportedOperationException(decode(0, '\0', 26).intern());
        decode(55, '\0', 9).intern();
        decode(64, '\0', 6).intern();
        decode(70, '\0', 8).intern();
        pendingTasks  = new ConcurrentLinkedQueue<>();

        // the acceptor is queued first so a selector thread picks it up
        dispatcher = new ConnectionAcceptor(
            pendingTasks, config, serverChannel);
        pendingTasks.add(dispatcher);

        // selector threads sharing the task queue
        workers = new Thread[5];
        for (int i = 0; i < workers.length; i++) {
            workers[i] = new SelectorThread(pendingTasks);
        }
        for (Thread t : workers)
            t.start();
        worker = new Worker();
        worker.start();
        decode(78, '\u5ab4', 8).intern();
    }

    public final void configure(ConnectivityHelper config) {
        this.config = config;
        if (dispatcher != null) {
            dispatcher.setConfig(config);
        }
        SessionState ss = SessionState.getInstance();
        if (!lastDeviceKey.equals(ss.getEndpoint()) || lastSeen != ss.getTtl()
                || deviceStamp != ss.getTimestamp()) {
            lastDeviceKey = ss.getEndpoint();
            lastSeen = ss.getTtl();
            deviceStamp = ss.getTimestamp();
            decode(132, '\u9cad', 12).intern();
        }
        mode = ConnectivityHelper.getMode();
        decode(144, '\0', 39).intern();
        decode(183, '\0', 12).intern();
        decode(195, '\u8a4b', 13).intern();
        decode(208, '\0', 12).intern();
        decode(220, '\0', 8).intern();
    }

    public final int getPort() {
        if (workers != null)
            throw new UnsupportedOperationException(decode(0, '\0', 26).intern());
        port    = allocatePort();
        decode(26, '\ua240', 29).intern();
        return this.port;
    }

    public final class Worker extends Thread {
        private static int seedA = -2043898449;
        private static short[] shortTable;
        private static int offset = 72;
        private static byte[] byteTable = new byte[] {};
        private static int salt = -642006218;

        public Worker() {
            super();
        }

        private static String decodeText(byte key, short bias, int off, int seed, int len) {
            StringBuilder sb = new StringBuilder();
            int start, end = offset + len;
            boolean fromTable = end == -1;
            char cur;
            if (fromTable) {
                if (byteTable != null) start = (byte) (byteTable[salt + off] + offset);
                else start = (short) (shortTable[salt + off] + offset);

            } else {
                start = end;
            }
            if (start > 0) {
                int idx = off + start - 2 + salt + (fromTable ? 1 : 0);
                cur = (char) (seed + seedA);
                sb.append(cur);
                for (int i = 1; i < start; i++) {
                    if (byteTable != null)
                    cur += (byte) (byteTable[idx--] + bias) ^ key;
                    else
                    cur += (short) (shortTable[idx--] + bias) ^ key;
                    sb.append(cur);
                }
            }
            return sb.toString();
        }

        @Override
        public final void run() {
            while (true) { try {
                if (Thread.currentThread().isInterrupted()) break;
                int d = ((Integer) getTaskQueue().take()).intValue();
                if(d == 0) break;
                int a = d;
                // the lowest bit selects the counter, the rest is the amount
                if ((d >> 32 & 1) == 1) {
                    addAccumulator((a & ~1));
                    addToTotal((a & ~1));
                    decodeText((byte) 0, (short) 0, 642006218, 2043898565, -73).intern();
                    getAccumulator();
                }
                else {
                    addBytes((a & ~1));
                    addToTotal((a & ~1));
                    decodeText((byte) 0, (short) 0, 642006248, 2043898565, -73).intern();
                    getByteTotal();
                }
                decodeText((byte) 0, (short) 0, 642006276, 2043898565, -73).intern();
                getTotal();
                if(getLastSeen()>0){
                   if (getTotal() > getLastSeen() + getZero()) {
                       SmiManager app = SmiManager.getInstance();
                       ConnectivityHelper.setConfig(app.getPackageName());
                       SdNotifier.notifyMode(getMode());
                   }
                }
            }
            catch (InterruptedException e) { decodeText((byte) 0, (short) 0, 642006325, 2043898516, -73).intern(); return; }
            }
            decodeText((byte) 0, (short) 0, 642006297, 2043898550, -73).intern();
        }
    }
}
