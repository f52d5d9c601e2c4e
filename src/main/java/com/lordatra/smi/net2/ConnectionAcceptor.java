package com.lordatra.smi.net2;

import com.cipher.util.CharCipherUtil;
import com.lordatra.smi.cache.ConnectivityHelper;

import java.io.IOException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Queue;

public final class ConnectionAcceptor implements SelectorHandler {
    private static char cipherKey;
    private static char[] cipherTable;
    private ConnectivityHelper config;
    private final Queue<SelectorHandler> handlers;
    private final ServerSocketChannel serverChannel;

    static {
        initCipher();
        decode("", 5, (byte) 73).intern();
    }

    public ConnectionAcceptor(Queue<SelectorHandler> handlers, ConnectivityHelper config, ServerSocketChannel serverChannel) {
        this.config = config;
        this.handlers = handlers;
        this.serverChannel = serverChannel;
    }

    // Decodes an obfuscated string by character pairs using the cipher table.
    private static String decode(String encoded, int length, byte offset) {
        char[] source = encoded != null ? encoded.toCharArray() : null;
        char[] table = cipherTable;
        char key = cipherKey;
        char[] result = new char[length];
        if (length % 2 != 0) {
            length--;
            result[length] = (char) (source[length] - offset);
        }
        if (length > 1) {
            for (int i = 0; i < length; i += 2) {
                char first = source[i];
                char second = source[i + 1];
                if (first == second) {
                    result[i] = (char) (first - offset);
                    result[i + 1] = (char) (second - offset);
                    continue;
                }
                int row1 = CharCipherUtil.rowOf(first, key);
                int column1 = CharCipherUtil.columnOf(first, key);
                int row2 = CharCipherUtil.rowOf(second, key);
                int column2 = CharCipherUtil.columnOf(second, key);
                if (column1 == column2) {
                    int shiftedRow1 = CharCipherUtil.shift(row1, key);
                    int shiftedRow2 = CharCipherUtil.shift(row2, key);
                    result[i] = table[CharCipherUtil.cellIndex(shiftedRow1, column1, key)];
                    result[i + 1] = table[CharCipherUtil.cellIndex(shiftedRow2, column2, key)];
                } else if (row1 == row2) {
                    int shiftedColumn1 = CharCipherUtil.shift(column1, key);
                    int shiftedColumn2 = CharCipherUtil.shift(column2, key);
                    result[i] = table[CharCipherUtil.cellIndex(row1, shiftedColumn1, key)];
                    result[i + 1] = table[CharCipherUtil.cellIndex(row2, shiftedColumn2, key)];
                } else {
                    result[i] = table[CharCipherUtil.cellIndex(row1, column2, key)];
                    result[i + 1] = table[CharCipherUtil.cellIndex(row2, column1, key)];
                }
            }
        }
        return new String(result);
    }

    public static void initCipher() {
        cipherTable = new char[]{};
        cipherKey = '\u0005';
    }

    public final void setConfig(ConnectivityHelper config) {
        this.config = config;
    }

    @Override // com.lordatra.smi.net2.SelectorHandler
    public final void register(Selector selector) {
        try {
            this.serverChannel.configureBlocking(false);
            this.serverChannel.register(selector, 16, this);
        } catch (IOException e) {
            decode("", 48, (byte) 34).intern();
        }
    }

    @Override // com.lordatra.smi.net2.SelectorHandler
    public final void handleKey(SelectionKey selectionKey) {
        if (selectionKey.isValid() && selectionKey.isAcceptable()) {
            try {
                SocketChannel socketChannel = ((ServerSocketChannel) selectionKey.channel()).accept();
                this.handlers.add(new SdNetworkInfo(socketChannel));
            } catch (Exception e) {
                decode("", 31, (byte) 123).intern();
            }
        }
    }
}
