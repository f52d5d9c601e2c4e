/*
 * Shows FAQ topics as expandable groups using the expandablerecyclerview library, where each
 * FAQGroup holds a title and its FAQDescription answers. The library flattens groups and children
 * into list positions and calls the create and bind methods with the group and the child index.
 * When a group opens or closes, it calls expand or collapse on the topic holder. Those overrides
 * turn the arrow half a turn and hide the separator while the group is open.
 */
package com.lordatra.freezone.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordatra.freezone.model.FAQDescription;
import com.lordatra.smi.R;
import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import java.util.List;

public final class FAQItemAdapter
        extends ExpandableRecyclerViewAdapter<FAQItemAdapter.TopicViewHolder, FAQItemAdapter.DescriptionViewHolder> {

    public FAQItemAdapter(List<FAQGroup> groups) {
        super(groups);
    }

    @Override
    public TopicViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_faq_topic, parent, false);
        return new TopicViewHolder(view);
    }

    @Override
    public DescriptionViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_faq_description, parent, false);
        return new DescriptionViewHolder(view);
    }

    @Override
    public void onBindChildViewHolder(DescriptionViewHolder holder, int flatPosition,
                                      ExpandableGroup group, int childIndex) {
        // The cast holds because the constructor accepts only FAQGroup lists; childIndex indexes
        // into that group's items.
        FAQDescription description =
                ((FAQGroup) group).getItems().get(childIndex);
        holder.descriptionText.setText(description.getContent());
    }

    @Override
    public void onBindGroupViewHolder(TopicViewHolder holder, int flatPosition,
                                      ExpandableGroup group) {
        // Topic rows show only the group title; answers appear as child rows.
        holder.topicText.setText(group.getTitle());
    }

    /**
     * A concrete group type that binds the library's generic group to FAQDescription items.
     */
    public static class FAQGroup extends ExpandableGroup<FAQDescription> {
        public FAQGroup(String title, List<FAQDescription> items) {
            super(title, items);
        }
    }

    public final class DescriptionViewHolder extends ChildViewHolder {

        public TextView descriptionText;

        public DescriptionViewHolder(View itemView) {
            super(itemView);
            descriptionText = (TextView) itemView.findViewById(R.id.tv_faq_description);
        }
    }

    public final class TopicViewHolder extends GroupViewHolder {

        public TextView topicText;
        private ImageView arrowIcon;
        private View separator;

        public TopicViewHolder(View itemView) {
            super(itemView);
            topicText = (TextView) itemView.findViewById(R.id.tv_faq_topic);
            arrowIcon = (ImageView) itemView.findViewById(R.id.iv_up_down);
            separator = itemView.findViewById(R.id.view_seperator_topic);
        }

        @Override
        public void expand() {
            // Half a turn, from 360 to 180 degrees, about the icon's center; fillAfter keeps the
            // arrow at 180 once the 300 ms animation ends instead of snapping back.
            Animation animation = new RotateAnimation(360, 180, Animation.RELATIVE_TO_SELF,
                    0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            // The decelerate interpolator starts fast and slows toward the end.
            animation.setInterpolator(new DecelerateInterpolator());
            animation.setRepeatCount(0);
            animation.setDuration(300);
            animation.setFillAfter(true);
            arrowIcon.startAnimation(animation);
            // The separator hides while the answers are shown and returns on collapse.
            separator.setVisibility(View.GONE);
        }

        @Override
        public void collapse() {
            // Reverses expand, turning from 180 back to 360, so the arrow ends where it started.
            Animation animation = new RotateAnimation(180, 360, Animation.RELATIVE_TO_SELF,
                    0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.setRepeatCount(0);
            animation.setDuration(300);
            animation.setFillAfter(true);
            arrowIcon.startAnimation(animation);
            separator.setVisibility(View.VISIBLE);
        }
    }
}
