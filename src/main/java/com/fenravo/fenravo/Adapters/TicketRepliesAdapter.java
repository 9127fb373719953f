/*
 * Renders the replies of a ticket, one row per Reply, with the sender's name and avatar, the reply
 * text and a formatted date. The constructor's list is read at every bind and never copied, so the
 * caller must notify the adapter after changing it.
 */
package com.fenravo.fenravo.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenravo.common.Model.SendReply.Reply;
import com.fenravo.common.utils.Utils;
import com.fenravo.common.view.widget.TextViewCalibriBold;
import com.fenravo.fenravo.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class TicketRepliesAdapter extends RecyclerView.Adapter<TicketRepliesAdapter.ViewHolder> {


    /**
     * Used only for avatar loading; rows are inflated with the parent's context.
     */
    private Context context;
    private List<Reply> replies;
    private int type;
    /**
     * Holds only the most recently inflated row, because each onCreateViewHolder overwrites it.
     */
    private View view;

    public TicketRepliesAdapter(Context context, List<Reply> replies) {
        this.context = context;
        this.replies = replies;
        this.type = type;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ticket_replies_row, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // getSender() is dereferenced directly, so a reply with a null sender throws a
        // NullPointerException during bind.
        holder.user.setText(replies.get(position).getSender().getFullName());
        holder.reply.setText(replies.get(position).getContent());
        // The raw reply date is passed through Utils.getTimeFormat before it is shown.
        holder.date.setText(Utils.getTimeFormat(replies.get(position).getDate()));
        // Runs on every bind, so a recycled holder has its avatar reloaded for the new reply.
        Utils.loadAvatar(context, replies.get(position).getSender().getAvatarUrl(), holder.avatar);
    }


    @Override
    public int getItemCount() {
        return replies.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextViewCalibriBold user;
        private TextViewCalibriBold date;
        private TextView reply;
        private CircleImageView avatar;


        public ViewHolder(View itemView) {
            super(itemView);
            this.user = itemView.findViewById(R.id.username);
            this.date = itemView.findViewById(R.id.ticket_date);
            this.reply = itemView.findViewById(R.id.reply);
            this.avatar = itemView.findViewById(R.id.avatar);

        }
    }
}
