package com.lordatra.freezone.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lordatra.freezone.Freezone;
import com.lordatra.freezone.ui.LordatraFragment;
import com.lordatra.smi.R;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.FileServer;
import standin.ChatServer;

/*
 * The live screen's chat, hosted as LiveActivity hosts it. LiveActivity itself can't be made here:
 * its stream page (LordatraWebFragment) needs SessionState, which needs a hidden string
 * (Settings2.java:56).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatFragmentTest {

    private FileServer catalog;
    private ChatServer chat;

    @Before
    public void startServers() throws Exception {
        catalog = Freezone.startCatalog();
        chat = new ChatServer();
        System.setProperty("freezone.chat.url", chat.getUrl());
    }

    @After
    public void stopServers() throws Exception {
        catalog.stop();
        chat.stop();
        System.clearProperty("freezone.catalog.url");
        System.clearProperty("freezone.chat.url");
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void chatSendsToTheChannelAndShowsAnotherUsersMessage() throws Exception {
        LordatraFragment apps = Freezone.showCatalog("zone1", "app", new Freezone.Events());
        RecyclerView cards = apps.getView().findViewById(R.id.rv_catalog);
        cards.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ll_item_card).performClick();
        Intent live = shadowOf(apps.getActivity()).getNextStartedActivity();
        Bundle args = new Bundle();
        args.putString("channelId", live.getStringExtra("channelId"));
        ChatFragment room = new ChatFragment();
        room.setArguments(args);
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, room).commitNow();

        final BlockingQueue<String> heard = new LinkedBlockingQueue<>();
        WebSocket bob = new WebSocketFactory().createSocket(chat.getUrl()).addListener(new WebSocketAdapter() {
            @Override
            public void onTextMessage(WebSocket websocket, String message) {
                heard.add(message);
            }
        }).connect();
        bob.sendText("{\"action\":\"subscribeChannel\",\"channelId\":\"math-7\"}");
        Freezone.idleUntil(() -> chat.subscribers("math-7") == 2);

        ((EditText) host.findViewById(R.id.edittext_chatbox)).setText("Hello class");
        host.findViewById(R.id.button_chatbox_send).performClick();
        JSONObject sent = new JSONObject(heard.poll(10, TimeUnit.SECONDS));
        assertEquals("Hello class", sent.getString("content"));
        assertEquals("Ann Lee", sent.getString("name"));
        final RecyclerView messages = host.findViewById(R.id.reyclerview_message_list);
        Freezone.idleUntil(() -> messages.findViewHolderForAdapterPosition(0) != null);
        View mine = messages.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Hello class", text(mine, R.id.chat_message));
        assertEquals("AL", text(mine, R.id.profile));

        bob.sendText("{\"action\":\"sendMessage\",\"channelId\":\"math-7\",\"name\":\"Bob Stone\","
                + "\"userId\":\"u2\",\"content\":\"Hi Ann\"}");
        Freezone.idleUntil(() -> messages.findViewHolderForAdapterPosition(1) != null);
        View theirs = messages.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Hi Ann", text(theirs, R.id.chat_message));
        assertEquals("BS", text(theirs, R.id.profile));
        assertEquals(2, messages.getAdapter().getItemViewType(1));
        bob.disconnect();
    }
}
