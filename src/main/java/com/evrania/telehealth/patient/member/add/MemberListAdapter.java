package com.evrania.telehealth.patient.member.add;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrania.telehealth.R;
import com.evrania.telehealth.patient.model.FamilyMember;
import com.evrania.telehealth.patient.config.PatientConfig;
import com.evrania.telehealth.util.DateFormatter;
import com.evrania.telehealth.util.NetworkUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * <p>RecyclerView Adapter that populates a list of Family Members.</p>
 *
 * @property context is a reference to the calling context.
 * @property members is the collection of Family Members.
 * @property callback is the callback instance ViewMembers fragment.
 *
 */

public final class MemberListAdapter extends RecyclerView.Adapter {

    private Context context;
    private ArrayList<FamilyMember> members;
    private MemberCallback callback;

    /**
     * <p>Initializes the class properties.</p>
     *
     * @param context is a reference to the calling context.
     * @param members is the collection of Family Members.
     *
     */

    public MemberListAdapter(Context context, ArrayList<FamilyMember> members,
                             ViewMembersFragment callback) {

        try {

            this.context = context;
            // The adapter keeps the caller's list, not a copy, so the caller must notify the
            // adapter after changing it.
            this.members = members;
            // ViewMembersFragment must implement MemberCallback. If the cast throws, the exception
            // is only printed: context and members are already set, and callback stays null.
            this.callback = (MemberCallback) callback;

        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    @Override
    public int getItemCount() {

        // members must be non-null here. An empty list shows no rows.
        return members.size();

    }

    /**
     * <p>Infalte a new view that holds a Family Member's information.</p>
     *
     * @param parent is the ViewGroup inflating the RecyclerView.
     * @param viewType is the viewType of the object.
     *
     * @return the newly inflated view.
     *
     */

    @Override
    public MemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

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

        bindMember((MemberViewHolder) holder, position);

    }

    public MemberViewHolder createHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row itself. The parent is passed
        // only so the row gets its layout params.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.inflate_view_member,
                parent, false);
        return new MemberViewHolder(v);

    }

    /**
     * <p>Binds the view using Family Member's information.</p>
     *
     * @param holder is the view holder of the RecyclerView.
     * @param position is the currrent position of the RecyclerView.
     *
     */

    public void bindMember(MemberViewHolder holder, @SuppressLint("RecyclerView") int position) {

        FamilyMember member = members.get(position);

        // A null or empty picture selects the placeholder.
        if ((member.getProfilePicture() != null) && (member.getProfilePicture().length() > 0)) {

            NetworkUtils.INSTANCE.loadImage(member.getProfilePicture(), holder.getImage());

        } else {

            // Setting the placeholder explicitly stops a recycled row from keeping the previous
            // member's photo.
            holder.getImage().setImageResource(R.drawable.ic_user_placeholder);

        }

        holder.getName().setText(member.getName());
        holder.getRelationship().setText(member.getRelationship());

        // A null or empty birthday skips formatting and clears the dob a recycled row still holds.
        if ((member.getBirthday() != null) && (member.getBirthday().length() > 0)) {

            // Parses with the session's input pattern and renders with its output pattern.
            holder.getDob().setText(DateFormatter.INSTANCE.formatDate(member.getBirthday(),
                    PatientConfig.CurrentSession.getApiDateFormat(),
                    PatientConfig.CurrentSession.getDisplayDateFormat()));

        } else {

            holder.getDob().setText("");

        }

        // Listeners are replaced on every bind, so a recycled holder reports the position from its
        // latest bind, not its first.
        holder.getEdit().setOnClickListener(view -> callback.onEdit(position));
        // member.getId() is unboxed to int when delete is tapped, so a member without an id throws
        // at that point.
        holder.getDelete().setOnClickListener(view -> callback.onDelete(position, member.getId()));

    }

    /** View Holder class that holds the views showing a Family Member's information. */

    public static class MemberViewHolder extends RecyclerView.ViewHolder {

        private CircleImageView image;
        private TextView name, relationship, dob, edit, delete;

        /**
         * Views are looked up once per inflated row and reused on every bind.
         */
        public MemberViewHolder(View view) {
            super(view);

            image = view.findViewById(R.id.inflate_member_image);
            name = view.findViewById(R.id.inflate_member_name);
            relationship = view.findViewById(R.id.inflate_member_relationship);
            dob = view.findViewById(R.id.inflate_member_dob);
            edit = view.findViewById(R.id.inflate_member_edit);
            delete = view.findViewById(R.id.inflate_member_delete);

        }

        /*** Getters ***/

        public final CircleImageView getImage() {
            return image;
        }

        public final TextView getName() {
            return name;
        }

        public final TextView getRelationship() {
            return relationship;
        }

        public final TextView getDob() {
            return dob;
        }

        public final TextView getEdit() {
            return edit;
        }

        public final TextView getDelete() {
            return delete;
        }

    }

    /**
     * <p>Callback that is used to share cross-information to the calling fragment.</p>
     */

    public interface MemberCallback {

        /**
         * id is the member's server id, and position is its row in the list.
         */
        void onDelete(int position, int id);
        void onEdit(int position);

    }

}
