package com.lordatra.freezone.ui.chat;

import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;

import java.util.List;
import java.util.Map;

/**
 * Forwards socket events to one fragment; it holds that fragment for as long as the socket lives.
 */
public final class ChatSocketListener extends WebSocketAdapter {
    private ChatFragment chat;

    public ChatSocketListener(ChatFragment chat) {
        super();

        this.chat = chat;
    }

    @Override
    public void onConnected(WebSocket websocket,
                               Map<String,List<String>> headers) {
        super.onConnected(websocket, headers);

        // Subscribing on every connect keeps the channel joined once the socket opens.
        ChatFragment.subscribeChannel(this.chat);
    }

    @Override
    public void onTextMessage(WebSocket websocket, String message) {
        // Runs on the socket's thread, not the Android main thread.
        this.chat.onSocketMessage(message);
    }
}
