package com.evrania.telehealth.patient.access.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrania.telehealth.R;
import com.evrania.telehealth.patient.model.RecordAccess;
import com.evrania.telehealth.util.NetworkUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * <p>RecyclerView Adapter that populates a list of Record Access.</p>
 *
 * @property context is a reference to the calling context.
 * @property accesses is the collection of Record Accesses.
 * @property callback is the callback instance MedicalAccess fragment.
 *
 */

public final class AccessListAdapter extends RecyclerView.Adapter {

    private Context context;
    private ArrayList<RecordAccess> accesses;
    private AccessCallback callback;

    /**
     * <p>Initializes the class properties.</p>
     *
     * @param context is a reference to the calling context.
     * @param accesses is the collection of Record Access.
     *
     */

    public AccessListAdapter(Context context, ArrayList<RecordAccess> accesses,
                             MedicalAccessFragment callback) {

        try {

            this.context = context;
            // The adapter keeps the caller's list by reference, so changes to it need a notify
            // call on this adapter.
            this.accesses = accesses;
            // MedicalAccessFragment must implement AccessCallback. A failed cast is only printed
            // and leaves callback null.
            this.callback = (AccessCallback) callback;

        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    @Override
    public int getItemCount() {

        return accesses.size();

    }

    /**
     * <p>Infalte a new view that holds a Record Access's information.</p>
     *
     * @param parent is the ViewGroup inflating the RecyclerView.
     * @param viewType is the viewType of the object.
     *
     * @return the newly inflated view.
     *
     */

    @Override
    public AccessViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return createHolder(parent, viewType);

    }

    /**
     * <p>Overrides the onBindViewHolder() method.</p>
     *
     * @param holder is the view holder for the RecyclerView.
     * @param position is the current position of the view in the RecyclerView.
     *
     */

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        bindAccess((AccessViewHolder) holder, position);

    }

    public AccessViewHolder createHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.inflate_view_medical_access,
                parent, false);
        return new AccessViewHolder(v);

    }

    /**
     * <p>Binds the view using Record Access's information.</p>
     *
     * @param holder is the view holder of the RecyclerView.
     * @param position is the currrent position of the RecyclerView.
     *
     */

    public void bindAccess(AccessViewHolder holder, @SuppressLint("RecyclerView") int position) {

        RecordAccess access = accesses.get(position);

        // getProfilePicture() must not be null here. An empty string selects the placeholder.
        if (access.getProfilePicture().length() > 0) {

            NetworkUtils.INSTANCE.loadImage(access.getProfilePicture(), holder.getImage());

        } else {

            // This is reset explicitly so a recycled row does not keep another provider's photo.
            holder.getImage().setImageResource(R.drawable.ic_user_placeholder);

        }

        // String.format prints a null part as "null". The "" defaults in RecordAccess cover only
        // absent keys. A first name of "A" with a last name of "" gives "A ".
        holder.getName().setText(String.format("%s %s", access.getFirstName(), access.getLastName()));
        holder.getDescription().setText(access.getTitle());
        // Start and end dates are shown as received, without reformatting.
        holder.getStartDate().setText(access.getRecordAccessStartDate());
        holder.getEndDate().setText(access.getRecordAccessEndDate());

        // getRecordAccessGivenTo() is unboxed to int on tap, so it must be set for every entry.
        holder.getCancel().setOnClickListener(view -> callback.onCancel(position, access.getRecordAccessGivenTo()));

    }

    /** View Holder class that holds the views showing a Record Access's information. */

    public static class AccessViewHolder extends RecyclerView.ViewHolder {

        private CircleImageView image;
        private TextView name, description, startDate, endDate;
        /**
         * cancel is an ImageView, so R.id.inflate_access_cancel must be an ImageView in the
         * layout.
         */
        private ImageView cancel;

        public AccessViewHolder(View view) {
            super(view);

            image = view.findViewById(R.id.inflate_access_provider_image);
            name = view.findViewById(R.id.inflate_access_provider_name);
            description = view.findViewById(R.id.inflate_access_provider_desc);
            startDate = view.findViewById(R.id.inflate_access_start_date);
            endDate = view.findViewById(R.id.inflate_access_end_date);
            cancel = view.findViewById(R.id.inflate_access_cancel);

        }

        /*** Getters ***/

        public final CircleImageView getImage() {
            return image;
        }

        public final TextView getName() {
            return name;
        }

        public final TextView getDescription() {
            return description;
        }

        public final TextView getStartDate() {
            return startDate;
        }

        public final TextView getEndDate() {
            return endDate;
        }

        public final ImageView getCancel() {
            return cancel;
        }

    }

    /**
     * <p>Callback that is used to share cross-information to the calling fragment.</p>
     */

    public interface AccessCallback {

        /**
         * id is the recordAccessGivenTo value of the tapped entry.
         */
        void onCancel(int position, int id);

    }

}
