/*
 * Shows a list of app cards in a RecyclerView followed by one footer row, filling each card from
 * an AppModel. The hosting fragment acts as the AppItemListener: card clicks reach it through
 * ItemClickListener, and binding the last card calls its onLastItemLoaded. Data arrives only
 * through addItems, which swaps the list and redraws everything; until then the adapter shows no
 * rows. Card images load through Picasso with CardImageCallback attached, which tries a fallback
 * address when a load fails.
 */
package com.lordatra.freezone.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lordatra.freezone.interfaces.AppItemListener;
import com.lordatra.freezone.model.AppModel;
import com.lordatra.smi.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AppCardAdapter extends RecyclerView.Adapter {

    private static String TAG = "[dmi]AppCardItemAdapter";
    private Context context;
    private AppItemListener listener;

    /**
     * Passed to onLastItemLoaded; true until the first addItems call.
     */
    private boolean initialLoad = true;

    private String noLimitText;
    private List<AppModel> items;

    public AppCardAdapter(Context context, Fragment fragment) {
        this.context = context;
        // The fragment must implement AppItemListener, or this cast throws ClassCastException.
        this.listener = (AppItemListener) fragment;
        noLimitText = context.getString(R.string.fz_no_limit);
    }

    /**
     * These static accessors let ItemClickListener and the Picasso callbacks, which live outside
     * this class, reach its private fields.
     */
    public static AppItemListener getListener(AppCardAdapter adapter) {
        return adapter.listener;
    }

    public static String getTag() {
        return TAG;
    }

    public static String getNoLimitText(AppCardAdapter adapter) {
        return adapter.noLimitText;
    }

    public static List getItems(AppCardAdapter adapter) {
        return adapter.items;
    }

    @Override
    public int getItemCount() {
        // one extra slot for the "know more" footer
        if (items == null) {
            return 0;
        }
        else if(items.size() == 0) {
            // An empty list still gets a row: the footer alone, at position 0.
            return 1;
        }
        else {
            // Example: 3 items give 4 rows, with cards at 0 to 2 and the footer at 3.
            return items.size() + 1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The row just past the last item is the footer, type 1; with an empty list that is
        // position 0. Other rows fall back to the default type 0.
        if (position == items.size()) {
            return 1;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CardViewHolder cardViewHolder = (CardViewHolder) holder;
        try {

            // The footer holder is created only for type 1, so this instanceof check matches the
            // choice made in getItemViewType.
            if(cardViewHolder instanceof CardItemViewHolder) {
                cardViewHolder.bind(items.get(position), position);
                // The listener keeps the bound position, not the item, and looks the item up at
                // click time.
                cardViewHolder.cardLayout.setOnClickListener(new ItemClickListener(this, position));
                // With 3 items this fires whenever position 2 is bound, including each rebind
                // after scrolling.
                if (position == items.size() - 1) { // last item
                    listener.onLastItemLoaded(position, initialLoad);
                }
            }
            else {
                cardViewHolder.knowMoreText.setVisibility(View.GONE);
                cardViewHolder.ideaIcon.setVisibility(View.GONE);
            }

        } catch (Exception ex) {
            // Any exception during binding, such as one from a null category, is printed and
            // swallowed, leaving that row partly bound instead of crashing the list.
            ex.printStackTrace();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 1 is the footer from getItemViewType; every other type gets a card layout.
        if (viewType == 1) {
            LayoutInflater itemInflater = LayoutInflater.from(context);
            View itemView = itemInflater.inflate(R.layout.item_know_more, parent, false);
            return new KnowMoreViewHolder(itemView);
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_card_layout, parent, false);
        return new CardItemViewHolder(view);
    }

    /**
     * An inner class, not static, so holders can read adapter fields such as noLimitText; card and
     * footer holders share this constructor, and ids missing from a layout leave the matching
     * fields null.
     */
    public class CardViewHolder extends RecyclerView.ViewHolder {

        private TextView nameText;
        private TextView episodeText;
        private TextView timeText;
        public TextView knowMoreText;

        private ImageView studentImage;
        public ImageView cardImage;
        public ImageView ideaIcon;
        private RelativeLayout studentInfoLayout;
        public RelativeLayout cardLayout;
        private Context context;
        private AppCardAdapter owner;

        public CardViewHolder(View itemView) {
            super(itemView);
            owner = AppCardAdapter.this;

            cardImage = itemView.findViewById(R.id.civ_card_item);
            nameText = itemView.findViewById(R.id.tv_card_name);
            cardLayout = itemView.findViewById(R.id.ll_item_card);
            studentInfoLayout = itemView.findViewById(R.id.rl_studentInfo);
            episodeText = itemView.findViewById(R.id.tv_episode);
            timeText = itemView.findViewById(R.id.tv_card_time);
            studentImage = itemView.findViewById(R.id.iv_student);
            context = itemView.getContext();
            knowMoreText = itemView.findViewById(R.id.tv_know_more_message);
            ideaIcon = itemView.findViewById(R.id.iv_idea);
        }

        /**
         * Static so CardImageCallback can reach the holder's private context for its retry load.
         */
        public static Context getContext(CardViewHolder holder) {
            return holder.context;
        }

        public final void bind(AppModel data, final int position) {
            // Cards with an empty image link show no image; a null link throws here.
            if (!data.getImageLink().isEmpty()) {
                // The placeholder shows until Picasso finishes; CardImageCallback handles a failed
                // load.
                Picasso.with(context).load(data.getImageLink())
                        .placeholder(R.drawable.ic_placeholder)
                        .into(cardImage, new CardImageCallback(this, position, data));
            } else {
                // Cancels any request still pending from an earlier bind of this recycled view, so
                // it can't fill the image later.
                Picasso.with(context).cancelRequest(cardImage);
                cardImage.setImageDrawable(null);
            }

            String fupLimit = data.getFupLimit();
            String fupType = data.getFupType();
            String type = fupType == null || fupType.isEmpty() ? noLimitText : fupType;
            String fup = fupLimit == null || fupLimit.isEmpty() ? noLimitText : fupLimit;

            // Only "web" apps show their name.
            if(!TextUtils.isEmpty(data.getType()) && data.getType().equalsIgnoreCase("web")) {
                nameText.setText(data.getName());
                nameText.setVisibility(View.VISIBLE);
            } else {
                nameText.setVisibility(View.GONE);
            }

            // Hidden by default and shown again only in the branch below for categories other than
            // classroom and web.
            timeText.setVisibility(View.GONE);

            // A null category throws here and is caught in onBindViewHolder.
            if (data.getCategory().equalsIgnoreCase("classroom")
                || data.getCategory().equalsIgnoreCase("web")) {
                // Only the first position gets the education icon and label.
                if(position <= 0) {
                    studentImage.setImageResource(R.drawable.ic_education);
                    episodeText.setText("Education");
                }

                studentInfoLayout.setVisibility(View.GONE);
                timeText.setVisibility(View.GONE);
            } else {
                studentInfoLayout.setVisibility(View.VISIBLE);
                if(!TextUtils.isEmpty(data.getAssetTitle())) {
                    episodeText.setText(data.getAssetTitle());
                } else {
                    // Set to empty rather than skipped, so a recycled view drops the previous
                    // card's title.
                    episodeText.setText("");
                }

                timeText.setVisibility(View.VISIBLE);
                if(!TextUtils.isEmpty(data.getAssetTiming())) {
                    timeText.setText(data.getAssetTiming());
                } else {
                    timeText.setText("");
                }
            }
        }
    }

    /**
     * Marker subclasses: onBindViewHolder uses instanceof to tell cards from the footer.
     */
    public final class CardItemViewHolder extends CardViewHolder {

        public CardItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    public final class KnowMoreViewHolder extends CardViewHolder {

        public KnowMoreViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Replaces the list outright and reports the whole data set as changed.
     */
    public final void addItems(List<AppModel> appList) {
        // The caller's list is kept by reference, and initialLoad is cleared before the redraw, so
        // the binds it triggers report false.
        this.items = appList;
        this.initialLoad = false;
        notifyDataSetChanged();
    }


}
