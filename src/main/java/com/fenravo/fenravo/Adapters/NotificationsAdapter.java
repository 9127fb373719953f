/*
 * Lists notification items by giving the shared base adapter one row layout and a holder that
 * fills the title, body and formatted date.
 */
package com.fenravo.fenravo.Adapters;

import android.view.View;
import android.widget.TextView;

import com.fenravo.common.Model.ResponseNotificationModel.NotificationItem;
import com.fenravo.common.base.BaseRecyclerAdapter;
import com.fenravo.common.base.BaseViewHolder;
import com.fenravo.common.utils.Utils;
import com.fenravo.fenravo.R;

/**
 * The student's notifications: title, body and date of each.
 */
public class NotificationsAdapter extends BaseRecyclerAdapter<NotificationsAdapter.NotificationViewHolder, NotificationItem> {

    @Override
    protected NotificationViewHolder getViewHolder(View view, int viewType) {
        return new NotificationViewHolder(view);
    }

    /**
     * The same layout serves every viewType, so viewType is ignored here and in getViewHolder.
     */
    @Override
    protected int getLayout(int viewType) {
        return R.layout.notification_list_item;
    }

    public static class NotificationViewHolder extends BaseViewHolder<NotificationItem> {
        TextView titleTv, bodyTv, dateTv;

        /**
         * Looks up the three text views once per holder, so bind only sets text.
         */
        public NotificationViewHolder(View itemView) {
            super(itemView);
            titleTv = itemView.findViewById(R.id.notification_title_tv);
            bodyTv = itemView.findViewById(R.id.notification_body_tv);
            dateTv = itemView.findViewById(R.id.notification_date_tv);
        }

        @Override
        public void bind(NotificationItem item) {
            titleTv.setText(item.getTitle());
            bodyTv.setText(item.getBody());
            // The raw createdAt value is formatted by Utils with the row's context before it is
            // displayed.
            dateTv.setText(Utils.getDateTimeFormat(itemView.getContext(), item.getCreatedAt()));
        }
    }
}
