/*
 * Adapts an array of strings to a RecyclerView list, with one row per string inflated from
 * inflate_single_choice_item and showing that string in its text view. A tap on a row's text calls
 * the ItemSelectListener given to the constructor with that row's position and string.
 */
package com.evrania.telehealth.util;

import kotlin.jvm.internal.Intrinsics;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrania.telehealth.R;

public final class ChoiceAdapter extends RecyclerView.Adapter {
    private Context context;
    private String[] items;
    private ItemSelectListener callback;

    public ChoiceAdapter(Context context, String[] items,
                         ItemSelectListener callback) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(items, "aItems");
        Intrinsics.checkParameterIsNotNull(callback, "aCallback");

        try {
            this.context = context;
            this.items = items;
            this.callback = callback;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the row's text view, found once when the row is created; bindItem reuses it on every
     * bind.
     */
    public static class ChoiceViewHolder extends RecyclerView.ViewHolder {

        private TextView textView;

        public ChoiceViewHolder(View view) {
            super(view);
            Intrinsics.checkParameterIsNotNull(view, "view");
            View textChild = view.findViewById(R.id.inflate_single_item_text);
            if (textChild == null)  Intrinsics.throwNpe();
            this.textView = (TextView) textChild;
        }

        public final TextView getTextView() {
            return textView;
        }
    }

    @Override
    public int getItemCount() {
        String[] choices = this.items;
        if (choices == null)  Intrinsics.throwNpe();
        // An empty array yields zero rows.
        return choices.length;
    }

    public ChoiceViewHolder createHolder(ViewGroup parent,
                                         int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        // Inflated with attachToRoot false because the RecyclerView attaches rows itself; the
        // parent's context supplies the theme.
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.inflate_single_choice_item, parent, false);
        Intrinsics.checkExpressionValueIsNotNull(view, "itemView");

        return new ChoiceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only ever returns ChoiceViewHolder instances.
        bindItem((ChoiceViewHolder) viewHolder, position);
    }

    /**
     * The position is captured as a final value for the click listener, which the SuppressLint
     * annotation allows. Each bind replaces the listener a recycled row had, so the row reports
     * its new position.
     */
    public void bindItem(ChoiceViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        TextView itemText = holder.getTextView();
        String[] choices = this.items;
        if (choices == null)  Intrinsics.throwNpe();
        itemText.setText(choices[position]);
            // The listener sits on the text view rather than the row root. At tap time it reads
            // items with the captured position and passes both the index and its string to the
            // callback.
            holder.getTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                ChoiceAdapter.ItemSelectListener listener = ChoiceAdapter.this.callback;
                if (listener == null)  Intrinsics.throwNpe();

                int selected = position;

                String[] choiceItems = ChoiceAdapter.this.items;
                if (choiceItems == null)  Intrinsics.throwNpe();
                listener.onItemSelected(selected,choiceItems[position]);
            }
        });
    }

    public interface ItemSelectListener {
        void onItemSelected(int position, String text);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createHolder(parent, viewType);
    }
}
