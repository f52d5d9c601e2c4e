package com.lordatra.freezone.ui.chat;

import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lordatra.freezone.FreezoneManager;
import com.lordatra.freezone.adapters.ChatMessageAdapter;
import com.lordatra.freezone.model2.ChatMessage;
import com.lordatra.smi.R;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketFactory;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/*
 * This fragment handles chat related UI which includes a list of messages.
 */
public final class ChatFragment extends Fragment implements View.OnClickListener {

    /**
     * The input box, the send button and the list of messages.
     */
    private EditText inputBox;
    private Button sendButton;
    private RecyclerView messageList;

    /**
     * In order to send messages to the right channel, we need to know the channel ID. This is
     * passed to our fragment via its arguments.
     */
    private String channelId;

    /**
     * The WebSocket for sending messages to the server and receiving them in real time.
     */
    private WebSocket socket;

    /**
     * The data set that the RecyclerView will read for its contents.
     */
    private ChatMessageAdapter adapter;
    private List<ChatMessage> messages;

    /**
     * This holds profile information for the current user.
     */
    private ChatUser currentUser;

    /**
     * This holds which color index each user has been assigned. This way we can keep assigning the
     * same color to each user as long as this app is running.
     */
    private Map colorByUser;

    /**
     * Get color index for a specific user.
     */
    private int colorIndexFor(String uid) {
        // The value is stored as an Integer but the raw map hands back Object, so it is read back
        // through its string form.
        int colorIndex;

        if (colorByUser.containsKey(uid)) {
            colorIndex = Integer.parseInt(colorByUser.get(uid).toString());
        } else {
            // Index is always 0, 1 or 2; the first index drawn for a uid is kept for every later
            // message from that uid.
            colorIndex = new SecureRandom().nextInt(3);
            this.colorByUser.put(uid, colorIndex);
        }

        return colorIndex;
    }

    /**
     * Return whether the current user sent this message.
     * This simply checks the sender's uid with our own.
     *
     * @param uid the uid of the sender.
     */
    private boolean isCurrentUser(String uid) {
        // Comparison ignores case, so "ABC" and "abc" count as the same sender.
        return uid.equalsIgnoreCase(this.currentUser.getUserId());
    }

    /**
     * Get initials given a username.
     */
    private static String initialsOf(String name) {
        // Splitting "Ann Lee" gives two parts and initials "AL"; a single word such as "Bob" gives
        // "BO".
        String[] split = name.split(" ");
        String initials;

        if (split.length == 1) {
            // A one-word name shorter than two characters gives what it has; "".split(" ") gives
            // one empty part, so the "UN" branch is reached only when the name is all spaces.
            initials = split[0].substring(0, Math.min(2, split[0].length()));
        } else if (split.length > 1) {
            initials = split[0].substring(0, 1) + split[1].substring(0, 1);
        } else {
            initials = "UN";
        }

        return initials.toUpperCase();
    }

    /**
     * Scroll to the latest message and animate.
     */
    private void scrollToLatest() {
        this.messageList.getAdapter().notifyItemInserted(this.messages.size() - 1);
        this.messageList.smoothScrollToPosition(this.messages.size() - 1);
    }

    /**
     * Called from the socket listener once the connection opens, so channelId must already be set
     * by onCreateView.
     */
    public static void subscribeChannel(ChatFragment fragment) {
        try {
            JSONObject subscribe = new JSONObject();
            subscribe.put("action", "subscribeChannel");
            subscribe.put("channelId", fragment.channelId);
            // Any failure building or sending the request is swallowed and no retry follows.
            fragment.socket.sendText(subscribe.toString());
        } catch (Exception e) {
        }
    }

    /**
     * This method is called from our socket listener when a new message arrives from the server.
     */
    public void onSocketMessage(String message) {
        try {
            JSONObject response = new JSONObject(message);

            // getString throws when a key is missing, so a message lacking any of these four keys
            // is dropped by the catch below.
            String username = response.getString("name");
            String data = response.getString("content");
            String event = response.getString("event");
            String userId = response.getString("userId");
            // getString never returns null, so this branch does not run; a JSON null arrives as
            // the text "null".
            if (userId == null) {
                userId = "";
            }

            boolean isCurrentUser = this.isCurrentUser(userId);

            // Our own messages are skipped because onClick already added them locally before
            // sending.
            if ("channel_message".equalsIgnoreCase(event) && !isCurrentUser) {
                this.addMessage(username, data, userId, isCurrentUser);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called whenever a new message is received or user sends a message.
     *
     * @param username    the username of the sender.
     * @param message     the message itself.
     * @param userID      the uid of the sender.
     * @param currentUser whether the current user sent this.
     */
    private void addMessage(String username, String message, String userID, boolean currentUser) {
        String initials = ChatFragment.initialsOf(username);
        ChatUser user = new ChatUser(initials, username, userID, currentUser);

        if (currentUser) {
            // Own messages carry no color index; only other senders get one.
            this.messages.add(new ChatMessage(message, user, System.currentTimeMillis()));
        } else {
            this.messages.add(new ChatMessage(message, user, System.currentTimeMillis(),
                    this.colorIndexFor(userID)));
        }

        this.scrollToLatest();
    }

    /**
     * Instantiate data set for the RecyclerView and user information.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.messages = new ArrayList<>();

        // The Android ID serves as this user's uid, both in sent messages and in the isCurrentUser
        // check.
        String deviceId = Settings.Secure.getString(this.getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        String userName = FreezoneManager.getInstance().getUserName();

        // Create the current user from the device id.
        this.currentUser = new ChatUser(ChatFragment.initialsOf(userName),
                userName, deviceId, true);

        // This will be kept empty until a new user is encountered.
        this.colorByUser = new HashMap();
    }

    /**
     * Handle inflating the UI.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // This is passed in via the arguments provided when this fragment was instantiated.
        Bundle bundle = this.getArguments();

        if (bundle != null) {
            // Without arguments channelId stays null and is sent as such in subscribe and send
            // requests.
            this.channelId = bundle.getString("channelId");
        }

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_chat_message_list,
                container, false);

        // Save references to the message list, the input box and the send button.
        this.messageList = view.findViewById(R.id.reyclerview_message_list);
        this.inputBox = view.findViewById(R.id.edittext_chatbox);
        this.sendButton = view.findViewById(R.id.button_chatbox_send);

        getContext();

        // Setup our adapter with the message list.
        this.adapter = new ChatMessageAdapter(this.messages);

        // Setup our RecyclerView with a linear layout manager and finally by adding the adapter.
        final LinearLayoutManager layout = new LinearLayoutManager(this.getContext());

        // Replaced on the next line; only the second manager stays attached.
        this.messageList.setLayoutManager(new LinearLayoutManager(this.getContext()));
        this.messageList.setLayoutManager(layout);
        this.messageList.setAdapter(this.adapter);

        // Handle clicks for our send button.
        this.sendButton.setOnClickListener(this);

        // Connect to the chat server.
        WebSocketFactory factory = new WebSocketFactory().setConnectionTimeout(5000);
        try {
            // The setting freezone.chat.url (a system property), when given, stands for the
            // chat server's own address.
            this.socket = factory.createSocket(System.getProperty("freezone.chat.url", "wss://chat.example/dev"));

            // The listener must be added before connecting so the onConnected subscribe is not
            // missed.
            this.socket.addListener(new ChatSocketListener(this));

            this.socket.connectAsynchronously();
        } catch (IOException e) {
            // On failure socket stays null and later sends are refused.
            e.printStackTrace();
        }


        return view;
    }

    /**
     * Disconnect from the chat server along with the view that connected.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (this.socket != null) {
            this.socket.disconnect();
        }
    }

    /**
     * Handle click from the send button.
     */
    @Override
    public void onClick(View view) {
        String message = this.inputBox.getText().toString();

        // Empty input, or a chat that is not connected, sends nothing and leaves the box as it is.
        if (message == null || message.isEmpty() || socket == null || !socket.isOpen()) return;

        inputBox.setText("");

        try {
            JSONObject msgToSend = new JSONObject();

            String username = currentUser.getName();

            msgToSend.put("content", message);
            msgToSend.put("action", "sendMessage");
            msgToSend.put("name", username);
            msgToSend.put("userId", currentUser.getUserId());
            msgToSend.put("channelId", channelId);

            // Shown locally before sending, so it stays in the list even if the send fails.
            this.addMessage(username, message, currentUser.getUserId(), true);

            this.socket.sendText(msgToSend.toString());
        } catch (Exception e) {
        }
    }
}
