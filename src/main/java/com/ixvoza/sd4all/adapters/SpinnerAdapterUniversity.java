/*
 * Feeds a spinner whose final entry is a hint rather than a choice. getCount reports one fewer
 * than the items held, so position getCount() always addresses the hint item. getView draws that
 * item as hint text in the closed spinner, and getDropDownView gives it a separate hint layout.
 * Every other position shows the item's string in spinner_list_item.
 */
package com.ixvoza.sd4all.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ixvoza.sd4all.R;
import com.ixvoza.sd4all.SDAllApplication;

public class SpinnerAdapterUniversity extends ArrayAdapter<String> {

    public Context context;
    /**
     * list_item goes to ArrayAdapter as the row resource, though both overridden view methods
     * inflate their own layouts instead.
     */
    public SpinnerAdapterUniversity(@NonNull Context context, int list_item) {
        super(context, list_item);
        this.context = context;
    }


    @Override
    public int getCount() {
        // With items [A, B, hint], super reports 3 and this returns 2; an empty adapter stays at 0
        // rather than going to -1.
        int count = super.getCount();
        return count > 0 ? count - 1 : count;
    }

    /*
     * The last item of the list holds the hint; getCount() leaves it out,
     * so it is drawn with the hint layout instead of as a regular entry.
     */
    @Override
    public View getDropDownView(int position , View convertView , ViewGroup parent)	   {
        LayoutInflater	inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view;
        TextView textView;
        if(position == getCount()) {
            view = inflater.inflate(R.layout.spinner_hint_list_item_layout, parent, false);

        }else{
            view = inflater.inflate(R.layout.spinner_list_item,parent,false);
            textView = view.findViewById(R.id.tv_spinner);
            textView.setText(getItem(position).toString());
        }
        return view;
    }

    @Override
    public View getView(int position , View convertView , ViewGroup parent)   {
        LayoutInflater	inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view;
        TextView textView ;
        view = inflater.inflate(R.layout.spinner_list_item, parent, false);
        textView = view.findViewById(R.id.tv_spinner);
        // The _13ssp dimension becomes left and right margins, in pixels, around the text, which
        // is also centred vertically.
        int margin = SDAllApplication.getContext().getResources().getDimensionPixelSize(R.dimen._13ssp);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(margin,0,margin,0);
            params.gravity = Gravity.CENTER_VERTICAL;
            textView.setLayoutParams(params);
        // Clearing the text lets the item's string show as the TextView hint, at 13sp and aligned
        // to the start.
        if(position == getCount()) {
            textView.setText("");
            textView.setHint(getItem(position).toString());
            textView.setTextSize(13);
            textView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
       }else{
            textView.setText(getItem(position).toString());

        }
        return view;
    }
}
