package com.lordatra.freezone.ui.chat;

import android.os.Handler;
import android.os.Looper;

import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;

import java.util.List;
import java.util.Map;

/**
 * Forwards socket events to one fragment; it holds that fragment for as long as the socket lives.
 */
public final class ChatSocketListener extends WebSocketAdapter {
    private ChatFragment chat;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ChatSocketListener(ChatFragment chat) {
        super();

        this.chat = chat;
    }

    @Override
    public void onConnected(WebSocket websocket,
                               Map<String,List<String>> headers) throws Exception {
        super.onConnected(websocket, headers);

        // Subscribing on every connect keeps the channel joined once the socket opens.
        ChatFragment.subscribeChannel(this.chat);
    }

    @Override
    public void onTextMessage(WebSocket websocket, final String message) {
        // Runs on the socket's thread, so the message is handed to the Android main thread, where
        // the fragment's list and adapter live.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                chat.onSocketMessage(message);
            }
        });
    }
}
