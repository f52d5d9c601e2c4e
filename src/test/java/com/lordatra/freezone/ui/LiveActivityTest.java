package com.lordatra.freezone.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordatra.freezone.Freezone;
import com.lordatra.freezone.FreezoneManager;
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
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.FileServer;
import standin.ChatServer;

@RunWith(RobolectricTestRunner.class)
public class LiveActivityTest {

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

    private static ActivityController<LiveActivity> openLive() {
        FreezoneManager.getInstance().setUserName("Ann Lee");
        FreezoneManager.getInstance().setCurrentLink("https://live.example/math-7");
        return Robolectric.buildActivity(LiveActivity.class, new Intent().putExtra("channelId", "math-7")).setup();
    }

    @Test
    public void liveScreenShowsTheStreamAndChatsWithTheChannel() throws Exception {
        LordatraFragment apps = Freezone.showCatalog("zone1", "app", new Freezone.Events());
        RecyclerView cards = apps.getView().findViewById(R.id.rv_catalog);
        cards.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ll_item_card).performClick();
        Intent intent = shadowOf(apps.getActivity()).getNextStartedActivity();
        LiveActivity live = Robolectric.buildActivity(LiveActivity.class, intent).setup().get();

        LordatraWebFragment stream = (LordatraWebFragment)
                live.getSupportFragmentManager().findFragmentById(R.id.youtube_fragment);
        assertEquals("https://live.example/math-7", shadowOf(stream.webView).getLastLoadedUrl());
        assertEquals("Algebra: linear equations", text(live.getWindow().getDecorView(), R.id.video_name));

        final BlockingQueue<String> heard = new LinkedBlockingQueue<>();
        WebSocket bob = new WebSocketFactory().createSocket(chat.getUrl()).addListener(new WebSocketAdapter() {
            @Override
            public void onTextMessage(WebSocket websocket, String message) {
                heard.add(message);
            }
        }).connect();
        bob.sendText("{\"action\":\"subscribeChannel\",\"channelId\":\"math-7\"}");
        Freezone.idleUntil(() -> chat.subscribers("math-7") == 2);

        ((EditText) live.findViewById(R.id.edittext_chatbox)).setText("Hello class");
        live.findViewById(R.id.button_chatbox_send).performClick();
        JSONObject sent = new JSONObject(heard.poll(10, TimeUnit.SECONDS));
        assertEquals("Hello class", sent.getString("content"));
        assertEquals("Ann Lee", sent.getString("name"));
        final RecyclerView messages = live.findViewById(R.id.reyclerview_message_list);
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

    @Test
    public void messageStaysInTheBoxWhileTheChatIsNotConnected() throws Exception {
        chat.stop();
        LiveActivity live = openLive().get();
        EditText box = live.findViewById(R.id.edittext_chatbox);
        box.setText("Hello class");
        live.findViewById(R.id.button_chatbox_send).performClick();
        assertEquals("Hello class", box.getText().toString());
        assertEquals(0, ((RecyclerView) live.findViewById(R.id.reyclerview_message_list)).getAdapter().getItemCount());
    }

    @Test
    public void chatLeavesTheServerWhenTheScreenCloses() {
        ActivityController<LiveActivity> live = openLive();
        Freezone.idleUntil(() -> chat.subscribers("math-7") == 1);
        live.destroy();
        Freezone.idleUntil(() -> chat.subscribers("math-7") == 0);
    }
}
