package com.lordatra.smi.net2;

import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;

public interface SelectorHandler {
    void handleKey(SelectionKey selectionKey);

    void register(Selector selector);
}
