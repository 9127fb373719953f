/*
 * Lists invited users by username together with how far each one got. getLayout supplies the row
 * layout and InvitationViewHolder.bind fills each row.
 */
package com.fenravo.fenravo.Adapters;

import android.view.View;

import com.fenravo.common.base.BaseRecyclerAdapter;
import com.fenravo.common.base.BaseViewHolder;
import com.fenravo.common.view.widget.TextViewCalibriBold;
import com.fenravo.fenravo.Model.Invitee;
import com.fenravo.fenravo.R;

public class InvitationAdapter extends BaseRecyclerAdapter<InvitationAdapter.InvitationViewHolder, Invitee> {


    @Override
    protected InvitationViewHolder getViewHolder(View view, int viewType) {
        return new InvitationViewHolder(view);
    }


    public static class InvitationViewHolder extends BaseViewHolder<Invitee> {

        TextViewCalibriBold tvInvitedUser, tvInvitationStatus;

        public InvitationViewHolder(View itemView) {
            super(itemView);
            tvInvitedUser = itemView.findViewById(R.id.invited_user_tv);
            tvInvitationStatus = itemView.findViewById(R.id.invitation_status_tv);
        }

        @Override
        public void bind(Invitee item) {
            // Purchased outranks registered, so a user who did both shows as purchased; with
            // neither, the status is set blank, which also clears text left on a recycled row.
            if (item.getPurchased()) {
                tvInvitationStatus.setText(itemView.getContext().getString(R.string.purchaced));
            } else if (item.getRegistered()) {
                tvInvitationStatus.setText(itemView.getContext().getString(R.string.registered));
            } else {
                tvInvitationStatus.setText("");
            }
            tvInvitedUser.setText(item.getUsername());
        }
    }

    @Override
    protected int getLayout(int viewType) {
        return R.layout.invitation_list_item;
    }
}
