/*
 * Renders chat messages in a RecyclerView, using a sent layout for the user's own messages and a
 * received layout for everyone else's. getItemViewType picks the layout from the sender,
 * onCreateViewHolder inflates it, and onBindViewHolder fills the shared ChatViewHolder with the
 * text, a sender-and-time line and the sender's initials. For received messages it also colors the
 * initials badge.
 */
package com.lordatra.freezone.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lordatra.freezone.model2.ChatMessage;
import com.lordatra.smi.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public final class ChatMessageAdapter extends RecyclerView.Adapter {

    /**
     * Both layouts must provide the profile, name_time and chat_message ids, since one holder
     * class serves them.
     */
    public static final class ChatViewHolder extends RecyclerView.ViewHolder {

        public TextView profileText;
        public TextView timeText;
        public TextView messageText;

        public ChatViewHolder(View itemView) {
            super(itemView);
            profileText = (TextView) itemView.findViewById(R.id.profile);
            timeText = (TextView) itemView.findViewById(R.id.name_time);
            messageText = (TextView) itemView.findViewById(R.id.chat_message);
        }
    }


    /**
     * Kept by reference, so changes to the caller's list appear once the adapter is notified.
     */
    private List<ChatMessage> messages;

    public ChatMessageAdapter(List<ChatMessage> messages) {
        this.messages = messages;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // 1 = sent by this user, 2 = received
        if (messages.get(position).getSender().isSelf()) {
            return 1;
        }
        else {
            return 2;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ChatViewHolder chatViewHolder = (ChatViewHolder) holder;
        ChatMessage message = messages.get(position);
        message.getText();

        // A null text leaves whatever the recycled view showed before.
        if (message.getText() != null) {
            chatViewHolder.messageText.setText(message.getText());
        }

        Date date = new Date(message.getTimeMillis());
        // A twelve-hour clock with an AM/PM marker in the default locale and time zone; a message
        // at 14:05 shows as 02:05 PM.
        DateFormat formatter = new SimpleDateFormat("hh:mm aa");

        String value=formatter.format(date);

        // Gives the sender name, a bullet, then the time, for example "Support • 09:30 AM".
        String senderAndTime = message.getSender().getName() + " \u2022 " + value;
        chatViewHolder.timeText.setText(senderAndTime);
        chatViewHolder.profileText.setText(message.getSender().getInitials());

        // Color indexes 0, 1 and 2 pick yellow, green or blue for received senders; any other value
        // keeps the background the recycled view already had.
        if (!message.getSender().isSelf()) {
            if (message.getColorIndex() == 0) {
                chatViewHolder.profileText.setBackgroundResource(R.drawable.shape_round_corner_chat_receiver_name_yellow);
            }
            else if (message.getColorIndex() == 1) {
                chatViewHolder.profileText
                        .setBackgroundResource(R.drawable.shape_round_corner_chat_receiver_name_green);
            }
            else if (message.getColorIndex() == 2) {
                chatViewHolder.profileText
                        .setBackgroundResource(R.drawable.shape_round_corner_chat_receiver_name_blue);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(
            @NonNull ViewGroup parent, int viewType) {

        // Types follow getItemViewType, which returns only 1 or 2.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_message_sent, parent, false);
            return new ChatViewHolder(view);
        }
        else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_message_received, parent, false);
            return new ChatViewHolder(view);
        }

        return null;
    }


}
