/*
 * Lists stored user accounts with their avatar, name, and email or user name, and marks the one
 * currently logged in. A tapped account is reported through AccountSelectionListener. The base
 * adapter inflates account_list_item and binds each User; this class only adds the click wiring on
 * top of that binding.
 */
package com.fenravo.fenravo.Adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.fenravo.common.base.BaseRecyclerAdapter;
import com.fenravo.common.base.BaseViewHolder;
import com.fenravo.common.utils.Utils;
import com.fenravo.common.view.widget.TextViewCalibriBold;
import com.fenravo.common.view.widget.TextViewUniqueLight;
import com.fenravo.fenravo.Model.User;
import com.fenravo.fenravo.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class StoredAccountsAdapter extends BaseRecyclerAdapter<StoredAccountsAdapter.StoredAccountsViewHolder, User> {

    AccountSelectionListener accountSelectionListener;

    public StoredAccountsAdapter(AccountSelectionListener accountSelectionListener) {
        this.accountSelectionListener = accountSelectionListener;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder<User> holder, int position) {
        // The base binding runs first, so the holder already shows its User before the click
        // listener is attached.
        super.onBindViewHolder(holder, position);
        holder.itemView.setOnClickListener(view -> {
            // The position is read when the tap happens, not captured at bind. Only rows after the
            // first are reported, so a tap on position 0 or on a detached row (NO_POSITION, -1)
            // does nothing.
            if (holder.getBindingAdapterPosition() > 0)
                accountSelectionListener.onAccountSelected(getData().get((holder.getBindingAdapterPosition())));
        });
    }

    @Override
    protected StoredAccountsViewHolder getViewHolder(View view, int viewType) {
        return new StoredAccountsViewHolder(view);
    }

    @Override
    protected int getLayout(int viewType) {
        return R.layout.account_list_item;
    }

    public static class StoredAccountsViewHolder extends BaseViewHolder<User> {

        CircleImageView accountAvatar;
        TextViewCalibriBold accountName;
        TextViewUniqueLight accountEmail;
        ImageView selectedAccount;
        RelativeLayout viewForeground;


        public StoredAccountsViewHolder(View itemView) {
            super(itemView);
            accountAvatar = itemView.findViewById(R.id.civ_avatar);
            accountName = itemView.findViewById(R.id.account_name_tv);
            accountEmail = itemView.findViewById(R.id.account_email_tv);
            selectedAccount = itemView.findViewById(R.id.selected_account_iv);
            viewForeground = itemView.findViewById(R.id.delete_area);

        }

        @Override
        public void bind(User data) {
            Utils.loadAvatar(itemView.getContext(), data.getAvatarurl(), accountAvatar);
            accountName.setText(data.getFullName());
            // Falls back to the user name when the email is null or empty; for example, an email
            // of "" shows the user name.
            if (data.getEmail() != null && !data.getEmail().isEmpty())
                accountEmail.setText(data.getEmail());
            else accountEmail.setText(data.getUserName());
            // The check mark shows only for the account flagged as currently logged in; GONE also
            // frees its layout space in the row.
            if (data.isCurrentlyLogged()) selectedAccount.setVisibility(View.VISIBLE);
            else selectedAccount.setVisibility(View.GONE);
        }
    }

    /**
     * Implemented by the caller passed to the constructor; it receives the User taken from the
     * adapter's data at the tapped position.
     */
    public interface AccountSelectionListener {
        void onAccountSelected(User selectedUser);
    }

}
