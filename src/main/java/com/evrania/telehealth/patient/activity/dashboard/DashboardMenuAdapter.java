/*
 * Shows a list of DashboardMenuItem entries in a RecyclerView, one inflated row per entry, and
 * reports row taps to a listener. RecyclerView calls onCreateViewHolder, which inflates the row
 * layout and caches its three views in a MenuViewHolder, and then onBindViewHolder, which fills
 * those views from the item at that position. The constructor receives the activity and casts it
 * to OnMenuClickListener. Tapping a row calls onMenuItemClick with the row's position.
 */
package com.evrania.telehealth.patient.activity.dashboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrania.telehealth.R;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class DashboardMenuAdapter extends RecyclerView.Adapter
{
    /**
     * Read only to load the two row background drawables.
     */
    private Context mContext;
    /**
     * Holds the caller's list itself, so item count and binding follow its current contents once
     * the adapter is notified of changes.
     */
    private ArrayList<DashboardMenuItem> mMenu;
    private OnMenuClickListener callback;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return createMenuViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        bindMenuItem((DashboardMenuAdapter.MenuViewHolder) holder, position);
    }

    @Override
    public int getItemCount()
    {
        return mMenu.size();
    }

    public DashboardMenuAdapter.MenuViewHolder createMenuViewHolder(ViewGroup parent, int viewType)
    {
		// With attachToRoot false, the row takes the parent's layout params, and RecyclerView adds
		// it to the parent itself.
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.inflate_dashboard_menu, parent, false);
        return new DashboardMenuAdapter.MenuViewHolder(itemView);
    }

    public void bindMenuItem(DashboardMenuAdapter.MenuViewHolder holder, @SuppressLint("RecyclerView") final int position)
    {
        // Title, icon, background and click listener are all overwritten on each bind, so a
        // recycled holder keeps nothing from its previous item.
        DashboardMenuItem item = this.mMenu.get(position);
        holder.getTitleView().setText(item.getTitle());
        holder.getIconView().setImageDrawable(item.getIcon());

        // The selected entry gets the highlighted gradient
        holder.getLayout().setBackground(item.isSelected() ? ContextCompat.getDrawable(this.mContext, R.drawable.bg_gradient_blue_selected) : ContextCompat.getDrawable(this.mContext,R.drawable.bg_gradient_blue_normal));
        // The listener captures the position passed at bind time, so a tap reports the index the
        // row had when it was last bound; the lint warning about using position here is suppressed
        // for that reason.
        holder.getLayout().setOnClickListener( new View.OnClickListener(){
            @Override
            public final void onClick(View view)
            {
                DashboardMenuAdapter.OnMenuClickListener callback = DashboardMenuAdapter.this.callback;
                // Throws a NullPointerException when the constructor's cast failed and left
                // callback null.
                if(callback == null) {
                    Intrinsics.throwNpe();
                }
                callback.onMenuItemClick(position);
            }
        });

    }

    public DashboardMenuAdapter(Context context, ArrayList<DashboardMenuItem> aMenuItems, DOCDashboardActivity aCallback) {
        super();
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(aMenuItems, "aMenu");
        Intrinsics.checkParameterIsNotNull(aCallback, "aCallback");
        try {
            this.mContext = context;
            this.mMenu =  aMenuItems;
            // If the activity does not implement OnMenuClickListener, the ClassCastException is
            // caught and only printed, and construction succeeds with callback null.
            this.callback = (DashboardMenuAdapter.OnMenuClickListener)aCallback;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the row's three views once, when the holder is created, so binding does not search
     * the view tree again.
     */
    public static class MenuViewHolder extends RecyclerView.ViewHolder {

        public final LinearLayout getLayout() {
            return this.layout;
        }

        public final TextView getTitleView() {
            return this.titleView;
        }

        public final ImageView getIconView() {
            return this.iconView;
        }

        private LinearLayout layout;
        private TextView titleView;
        private ImageView iconView;

        public MenuViewHolder(View view) {
            super(view);
            Intrinsics.checkParameterIsNotNull(view, "view");
            View child = view.findViewById(R.id.inflate_menu_view);
            // Throws if the inflated row lacks this id, so the layout file and these ids must
            // match.
            Intrinsics.checkExpressionValueIsNotNull(child, "view.findViewById(R.id.inflate_menu_view)");
            this.layout = (LinearLayout)child;

            child = view.findViewById(R.id.inflate_menu_name);
            Intrinsics.checkExpressionValueIsNotNull(child, "view.findViewById(R.id.inflate_menu_name)");
            this.titleView = (TextView)child;

            child = view.findViewById(R.id.inflate_menu_image);
            Intrinsics.checkExpressionValueIsNotNull(child, "view.findViewById(R.id.inflate_menu_image)");
            this.iconView = (ImageView)child;
        }
    }

    /**
     * The activity passed to the constructor implements this; position is the adapter index of the
     * tapped row.
     */
    public interface OnMenuClickListener {
        void onMenuItemClick(int position);
    }
}
