/*
 * Lists upcoming appointments in a RecyclerView, filling each row with the provider's picture,
 * name and title and the appointment's start date and time, and offering a cancel icon.
 * RecyclerView creates rows through onCreateViewHolder, which inflates the layout and caches its
 * seven views in an AppointmentViewHolder, and fills them through onBindViewHolder. The
 * constructor takes the list and a DashboardFragment, which it casts to
 * OnAppointmentActionListener. Tapping a row's cancel icon passes the row position and the
 * appointment id to that listener, and rows alternate between two background colors by position.
 */
package com.evrania.telehealth.patient.appointment.adapter;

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
import com.evrania.telehealth.patient.appointment.book.DashboardFragment;
import com.evrania.telehealth.patient.model.AppointmentSummary;
import com.evrania.telehealth.util.NetworkUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class UpcomingAppointmentAdapter extends RecyclerView.Adapter
{
    private Context context;
	/**
	 * The caller's list, held by reference; item count and binding follow its current contents.
	 */
	private ArrayList<AppointmentSummary> appointments;
    private OnAppointmentActionListener callback;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return createAppointmentViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        bindAppointment((UpcomingAppointmentAdapter.AppointmentViewHolder) holder, position);
    }

    @Override
    public int getItemCount()
    {
        return this.appointments.size();
    }

    public UpcomingAppointmentAdapter.AppointmentViewHolder createAppointmentViewHolder(ViewGroup parent, int viewType)
    {
		// With attachToRoot false, the row gets the parent's layout params without being attached;
		// RecyclerView attaches it.
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.inflate_upcoming_appointment, parent, false);
        return new UpcomingAppointmentAdapter.AppointmentViewHolder(itemView);
    }

    public void bindAppointment(UpcomingAppointmentAdapter.AppointmentViewHolder holder, @SuppressLint("RecyclerView") final int position)
    {
		// Provider picture, name and title and the start date and time must all be non-null, or
		// binding throws a NullPointerException at the first null one, after the earlier fields
		// have already been set.
		final AppointmentSummary appointment = this.appointments.get(position);

		String providerImage = appointment.getProviderProfilePicture();
		if(providerImage == null){
			Intrinsics.throwNpe();
		}
		// An empty picture string shows the placeholder; any other string goes to
		// NetworkUtils.loadImage as the image source. Setting the image in both branches replaces
		// what a recycled row showed before.
		if(providerImage.length()>0){
			String imageUrl = appointment.getProviderProfilePicture();
			if(imageUrl == null){
				Intrinsics.throwNpe();
			}
			NetworkUtils.INSTANCE.loadImage(imageUrl, holder.getProviderImageView());
		}else{
			holder.getProviderImageView().setImageResource(R.drawable.ic_user_placeholder);
		}
		String providerName = appointment.getProviderName();
		if(providerName == null){
			Intrinsics.throwNpe();
		}
		holder.getProviderNameView().setText(providerName);
		String providerDesc = appointment.getProviderTitle();
		if(providerDesc == null){
			Intrinsics.throwNpe();
		}
        holder.getProviderDescView().setText(providerDesc);
		String date = appointment.getStartsAtDate();
		if(date == null){
			Intrinsics.throwNpe();
		}
        holder.getDateView().setText(date);
		String time = appointment.getStartsAtTime();
		if(time == null){
			Intrinsics.throwNpe();
		}
        holder.getTimeView().setText(time);

		// Each bind installs a new listener that captures this item and its position, so the
		// callback receives the index the row had when bound together with that appointment's id.
		holder.getCancelView().setOnClickListener( new View.OnClickListener(){
            @Override
            public final void onClick(View view)
            {
                OnAppointmentActionListener callback = UpcomingAppointmentAdapter.this.callback;
                if(callback == null) {
                    // Throws a NullPointerException when the constructor's cast failed and left
                    // callback null.
                    Intrinsics.throwNpe();
                }
                callback.onAppointmentCancel(position, appointment.getId());
            }
        });

        // Alternate row backgrounds
        if((position % 2) == 1)
        {
            // Odd positions get light gray and even ones white, for example position 0 white, 1
            // gray, 2 white. Setting a color in both branches resets a recycled row.
            holder.getLayout().setBackgroundResource(R.color.app_gray_light);
        }
        else
        {
            holder.getLayout().setBackgroundResource(R.color.app_white);
        }
    }

    public UpcomingAppointmentAdapter(Context context, ArrayList<AppointmentSummary> aAppointments, DashboardFragment aCallback) {
        super();
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(aAppointments, "aAppointments");
        Intrinsics.checkParameterIsNotNull(aCallback, "aCallback");
        try {
            this.context = context;
			this.appointments = aAppointments;
            // A fragment that does not implement OnAppointmentActionListener makes this cast
            // throw; the exception is caught and printed, so the adapter is built with callback
            // null.
            this.callback = (OnAppointmentActionListener)aCallback;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds each of the seven row views once; construction throws a NullPointerException if any of
     * these ids is absent from the inflated layout.
     */
    public static class AppointmentViewHolder extends RecyclerView.ViewHolder {

        public final LinearLayout getLayout() {
            return this.layout;
        }

        public final TextView getDateView() {
            return this.dateView;
        }

		public final TextView getTimeView() {
			return this.timeView;
		}

		public final TextView getProviderNameView() {
			return this.providerNameView;
		}

		public final TextView getProviderDescView() {
			return this.providerDescView;
		}

		public final CircleImageView getProviderImageView() {
			return this.providerImageView;
		}


        public final ImageView getCancelView() {
            return this.cancelView;
        }

        private LinearLayout layout;
        private TextView dateView;
		private TextView timeView;
		private TextView providerNameView;
        private TextView providerDescView;
        private CircleImageView providerImageView;
		private ImageView cancelView;

        public AppointmentViewHolder(View view) {
            super(view);
            Intrinsics.checkParameterIsNotNull(view, "view");
            View child = view.findViewById(R.id.inflate_upcoming_main_layout);
			if(child == null){
				Intrinsics.throwNpe();
			}
            this.layout = (LinearLayout)child;

            child = view.findViewById(R.id.inflate_appointment_date);
			if(child == null){
				Intrinsics.throwNpe();
			}
            this.dateView = (TextView)child;

			child = view.findViewById(R.id.inflate_appointment_time);
			if(child == null){
				Intrinsics.throwNpe();
			}
			this.timeView = (TextView)child;

			child = view.findViewById(R.id.inflate_appointment_provider_name);
			if(child == null){
				Intrinsics.throwNpe();
			}
			this.providerNameView = (TextView)child;

			child = view.findViewById(R.id.inflate_appointment_provider_desc);
			if(child == null){
				Intrinsics.throwNpe();
			}
			this.providerDescView = (TextView)child;

			child = view.findViewById(R.id.inflate_appointment_provider_image);
			if(child == null){
				Intrinsics.throwNpe();
			}
			// The picture view must be a CircleImageView in the layout, or this cast throws
			// ClassCastException.
			this.providerImageView = (CircleImageView)child;

			child = view.findViewById(R.id.inflate_appointment_cancel);
			if(child == null){
				Intrinsics.throwNpe();
			}
			this.cancelView = (ImageView)child;
        }
    }

    /**
     * id is the AppointmentSummary.getId value of the row whose cancel icon was tapped.
     */
    public interface OnAppointmentActionListener {
        void onAppointmentCancel(int position, int id);
    }
}
