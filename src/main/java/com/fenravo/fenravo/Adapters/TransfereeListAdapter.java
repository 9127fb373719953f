/*
 * Shows the users chosen as transferees. Each is labelled with the first non-empty value of full
 * name, email and phone, or else the user name. Tapping an avatar opens it zoomed. Tapping remove
 * deletes the user from the list given to the constructor, which is the caller's own list, so the
 * caller sees the removal.
 */
package com.fenravo.fenravo.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenravo.common.utils.Utils;
import com.fenravo.common.view.widget.TextViewCalibriBold;
import com.fenravo.fenravo.Model.User;
import com.fenravo.fenravo.R;
import com.fenravo.fenravo.view.ZoomImageActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class TransfereeListAdapter extends RecyclerView.Adapter<TransfereeListAdapter.ViewHolder> {


    private Context context;
    private ArrayList<User> transfereeList;
    /**
     * Holds only the last inflated row view, overwritten by each onCreateViewHolder.
     */
    private View view;

    public TransfereeListAdapter(Context context, ArrayList<User> transfereeList) {
        this.context = context;
        this.transfereeList = transfereeList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_transferee_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        User mUser = transfereeList.get(position);
        if (mUser.getFullName() != null && !mUser.getFullName().isEmpty())
            holder.tvName.setText(mUser.getFullName());
        else if (mUser.getEmail() != null && !mUser.getEmail().isEmpty())
            holder.tvName.setText(mUser.getEmail());
        else if (mUser.getPhone() != null && !mUser.getPhone().isEmpty())
            holder.tvName.setText(mUser.getPhone());
        else holder.tvName.setText(mUser.getUserName());
        Utils.loadAvatar(context, mUser.getAvatarurl(), holder.civStudentImage);
        holder.civStudentImage.setOnClickListener(view -> {
            // Passes the avatar URL on unchanged, whatever its value.
            ZoomImageActivity.start(context, mUser.getAvatarurl());
        });
        // The row's position is read at the tap; a row already removed has none.
        holder.ivRemove.setOnClickListener(view -> {
            if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
            // Removes the user from the shared list in place, which shifts every later row up by
            // one.
            transfereeList.remove(holder.getAdapterPosition());
            // A full rebind refreshes every row, so each holder gets labels and listeners for the
            // user now at its position.
            notifyDataSetChanged();
        });
    }


    @Override
    public int getItemCount() {
        return transfereeList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private CircleImageView civStudentImage;
        private TextViewCalibriBold tvName;
        private ImageView ivRemove;


        public ViewHolder(View itemView) {
            super(itemView);
            this.civStudentImage = itemView.findViewById(R.id.civ_student_image);
            this.tvName = itemView.findViewById(R.id.tv_name);
            this.ivRemove = itemView.findViewById(R.id.iv_remove);

        }
    }

}
