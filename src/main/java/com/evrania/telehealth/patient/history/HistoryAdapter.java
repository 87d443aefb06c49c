/*
 * Lists appointments in a RecyclerView, one row per Appointment, showing the provider's picture,
 * name and title, the start date and time, and a dot colored by status. onCreateViewHolder
 * inflates the row and caches its eight views in a HistoryViewHolder. onBindViewHolder fills them
 * from the appointment at that position and wires the row's info text to the listener. The
 * constructor takes the list and a HistoryFragment, which it casts to OnHistoryItemListener, so an
 * info tap reports the row's position to the fragment.
 */
package com.evrania.telehealth.patient.history;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrania.telehealth.R;
import com.evrania.telehealth.patient.history.fragment.HistoryFragment;
import com.evrania.telehealth.patient.model.Appointment;
import com.evrania.telehealth.util.NetworkUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class HistoryAdapter extends RecyclerView.Adapter
{
    private Context context;
    /**
     * The caller's list, held by reference; getItemCount and binding read whatever it holds when
     * RecyclerView asks.
     */
    private ArrayList<Appointment> history;
    private OnHistoryItemListener callback;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return createHistoryViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        bindAppointment((HistoryAdapter.HistoryViewHolder) holder, position);
    }

    @Override
    public int getItemCount()
    {
        // An empty list yields zero rows, and RecyclerView then never calls the bind method.
        return this.history.size();
    }

    public HistoryAdapter.HistoryViewHolder createHistoryViewHolder(ViewGroup parent, int viewType)
    {
        // With attachToRoot false, the row receives the parent's layout params, but RecyclerView
        // attaches it.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.inflate_my_history, parent, false);
        return new HistoryAdapter.HistoryViewHolder(itemView);
    }

    /**
     * Binding runs in a fixed order: picture, status tint, the four texts, row background, then
     * the info click listener.
     */
    public void bindAppointment(HistoryAdapter.HistoryViewHolder holder, @SuppressLint("RecyclerView") final int position)
    {
        // Name, description, date and time must be non-null or binding throws a
        // NullPointerException. Only the image and status may be null.
        Appointment item = this.history.get(position);

        String providerImage = item.getProviderProfilePicture();
        if(providerImage == null){
            // Treating null as the empty string sends a missing picture to the placeholder instead
            // of throwing.
            providerImage = "";
        }
        // A null or empty image string shows the placeholder. Assigning the image in both branches
        // clears the picture a recycled row still holds.
        if(providerImage.length()>0){
            String imageUrl = item.getProviderProfilePicture();
            if(imageUrl == null){
                Intrinsics.throwNpe();
            }
            NetworkUtils.INSTANCE.loadImage(imageUrl, holder.getProviderImageView());
        }else{
            holder.getProviderImageView().setImageResource(R.drawable.ic_user_placeholder);
        }

        // Tint the status dot by the appointment status
        String status = item.getStatus();
        // A null status skips the switch, so the dot's tint is not touched.
        if(status != null){
            // String switch cases compare with equals, so only these exact lowercase values tint
            // the dot; "Canceled", for example, falls to default and changes nothing.
            switch (status) {
                case "upcoming":
                    if(this.context == null){
                        Intrinsics.throwNpe();
                    }
                    // NetworkUtils.getColor resolves the color resource through context, and
                    // setColorFilter tints the dot image with that color.
                    holder.getStatusDotView().setColorFilter(NetworkUtils.INSTANCE.getColor(this.context, R.color.app_green_light));
                    break;
                case "canceled":
                    if(this.context == null){
                        Intrinsics.throwNpe();
                    }
                    holder.getStatusDotView().setColorFilter(NetworkUtils.INSTANCE.getColor(this.context, R.color.app_red));
                    break;
                case "completed":
                    if(this.context == null){
                        Intrinsics.throwNpe();
                    }
                    holder.getStatusDotView().setColorFilter(NetworkUtils.INSTANCE.getColor(this.context, R.color.app_blue_light));
                    break;
                default:
                    break;
            }
        }

        // A null name, title, date or time throws here, after the picture and dot tint have
        // already been applied to the holder.
        String providerName = item.getProviderName();
        if(providerName == null){
            Intrinsics.throwNpe();
        }
        holder.getProviderNameView().setText(providerName);
        String providerDesc = item.getProviderTitle();
        if(providerDesc == null){
            Intrinsics.throwNpe();
        }
        holder.getProviderDescView().setText(providerDesc);
        String date = item.getStartsAtDate();
        if(date == null){
            Intrinsics.throwNpe();
        }
        holder.getDateView().setText(date);
        String time = item.getStartsAtTime();
        if(time == null){
            Intrinsics.throwNpe();
        }
        holder.getTimeView().setText(time);

        // Alternate row backgrounds
        if((position % 2) == 1)
        {
            // Odd positions get light gray and even ones white, for example position 0 white, 1
            // gray, 2 white; setting a color in both branches resets a recycled row.
            holder.getLayout().setBackgroundResource(R.color.app_gray_light);
        }
        else
        {
            holder.getLayout().setBackgroundResource(R.color.app_white);
        }

        // The listener is attached to the info text rather than the whole row, and it captures the
        // position passed to this bind, which is the index reported on tap.
        holder.getInfoView().setOnClickListener( new View.OnClickListener(){
            @Override
            public final void onClick(View view)
            {
                OnHistoryItemListener callback = HistoryAdapter.this.callback;
                if(callback == null) {
                    // Throws a NullPointerException when the constructor's cast failed and
                    // callback stayed null.
                    Intrinsics.throwNpe();
                }
                callback.onHistoryItemClick(position);
            }
        });
    }

    public HistoryAdapter(Context context, ArrayList<Appointment> aHistory, HistoryFragment aCallback) {
        super();
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(aHistory, "aHistory");
        Intrinsics.checkParameterIsNotNull(aCallback, "aCallback");
        try {
            this.context = context;
            this.history = aHistory;
            // If aCallback does not implement OnHistoryItemListener, the cast throws, the
            // exception is only printed, and callback stays null. A later info tap then throws a
            // NullPointerException.
            this.callback = (OnHistoryItemListener)aCallback;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds each of the eight row views once, when the holder is created, so binding only calls
     * the cached getters.
     */
    public static class HistoryViewHolder extends RecyclerView.ViewHolder {

        public final LinearLayout getLayout() {
            return this.layout;
        }

        public final ImageView getStatusDotView() {
            return this.statusDotView;
        }

        public final TextView getInfoView() {
            return this.infoView;
        }

        public final CircleImageView getProviderImageView() {
            return this.providerImageView;
        }

        public final TextView getProviderNameView() {
            return this.providerNameView;
        }

        public final TextView getProviderDescView() {
            return this.providerDescView;
        }

        public final TextView getDateView() {
            return this.dateView;
        }

        public final TextView getTimeView() {
            return this.timeView;
        }

        private LinearLayout layout;
        private ImageView statusDotView;
        private TextView infoView;
        private CircleImageView providerImageView;
        private TextView providerNameView;
        private TextView providerDescView;
        private TextView dateView;
        private TextView timeView;

        public HistoryViewHolder(View view) {
            super(view);
            Intrinsics.checkParameterIsNotNull(view, "view");
            View child = view.findViewById(R.id.inflate_history_main_layout);
            // Each lookup below throws a NullPointerException if its id is missing from the
            // inflated layout, so the layout and these ids must stay in step.
            if(child == null){
                Intrinsics.throwNpe();
            }
            this.layout = (LinearLayout)child;

            child = view.findViewById(R.id.inflate_history_status_dot);
            if(child == null){
                Intrinsics.throwNpe();
            }
            this.statusDotView = (ImageView)child;

            child = view.findViewById(R.id.inflate_history_info);
            if(child == null){
                Intrinsics.throwNpe();
            }
            this.infoView = (TextView)child;

            child = view.findViewById(R.id.inflate_history_image);
            if(child == null){
                Intrinsics.throwNpe();
            }
            // The image view must be a CircleImageView in the layout, or this cast throws
            // ClassCastException.
            this.providerImageView = (CircleImageView)child;

            child = view.findViewById(R.id.inflate_history_name);
            if(child == null){
                Intrinsics.throwNpe();
            }
            this.providerNameView = (TextView)child;

            child = view.findViewById(R.id.inflate_history_desc);
            if(child == null){
                Intrinsics.throwNpe();
            }
            this.providerDescView = (TextView)child;

            child = view.findViewById(R.id.inflate_history_date);
            if(child == null){
                Intrinsics.throwNpe();
            }
            this.dateView = (TextView)child;

            child = view.findViewById(R.id.inflate_history_time);
            if(child == null){
                Intrinsics.throwNpe();
            }
            this.timeView = (TextView)child;
        }
    }

    /**
     * HistoryFragment is expected to implement this; position is the adapter index of the row
     * whose info text was tapped.
     */
    public interface OnHistoryItemListener {
        void onHistoryItemClick(int position);
    }
}
