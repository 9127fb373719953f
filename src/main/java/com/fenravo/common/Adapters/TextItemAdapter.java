package com.fenravo.common.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenravo.common.R;
import com.fenravo.common.callBacks.SelectedITemClicks;

import java.util.ArrayList;
import java.util.List;

public class TextItemAdapter extends RecyclerView.Adapter<TextItemAdapter.ItemViewHolder> {

    List<Object> commentsList = new ArrayList<>();
    SelectedITemClicks commentClickListener;

    public TextItemAdapter(List<Object> commentsList, SelectedITemClicks commentClickListener) {
        // Replaces the empty list from the field initializer. The caller's list is used directly.
        this.commentsList = commentsList;
        this.commentClickListener = commentClickListener;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.text_selection_list_item, parent, false);

        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        holder.bind(commentsList.get(position));
        holder.tvComment.setOnClickListener(view -> {
            // The position is read at click time, so it follows moves since binding. It is
            // NO_POSITION (-1) if the item was removed before the click.
            commentClickListener.selectedItemPosition(holder.getBindingAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return commentsList.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView tvComment;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);

            tvComment = itemView.findViewById(R.id.item_text_tv);
        }

        public void bind(Object obj) {
            // Any object is shown through toString(). A null element throws here.
            tvComment.setText(obj.toString());
        }
    }
}
