/*
 * Shows a chat conversation in a RecyclerView and draws each Message in one of two layouts, chosen
 * by whether the message is from the current side. getItemViewType turns isFromMe into a type
 * code, onCreateViewHolder inflates the layout and holder for that code, and onBindViewHolder uses
 * the same code to cast the holder back and bind the message at that position. The list given to
 * the constructor is kept by reference, so the caller's later changes to it are what the adapter
 * reads.
 */
package com.fenravo.fenravo.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenravo.common.utils.Utils;
import com.fenravo.common.view.widget.TextViewUniqueLight;
import com.fenravo.fenravo.Model.Message;
import com.fenravo.fenravo.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class ChatMessagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

   /**
    * Type codes returned by getItemViewType; onCreateViewHolder treats every value other than
    * FROM_ME_MESSAGE as an incoming message.
    */
   final int FROM_ME_MESSAGE = 1;
   final int TO_ME_MESSAGE = 0;
   ArrayList<Message> messages = new ArrayList<>();

   /**
    * messageList must not be null, because getItemCount calls size on it; it replaces the empty
    * list from the field initializer.
    */
   public ChatMessagesAdapter(ArrayList<Message> messageList) {
        this.messages = messageList;
  }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view;
      if (viewType == FROM_ME_MESSAGE) {
         view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_from_me, parent, false);
         return new FromMeMessageViewHolder(view);
      }
      view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_to_me, parent, false);
      return new ToMeMessageViewHolder(view);
   }


   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      // The cast matches the holder's class because RecyclerView only binds a holder at positions
      // whose view type equals the type it was created for.
      if (holder.getItemViewType() == FROM_ME_MESSAGE)
         ((FromMeMessageViewHolder) holder).bind(messages.get(position));
      else
         ((ToMeMessageViewHolder) holder).bind(messages.get(position));
   }

   @Override
   public int getItemViewType(int position) {
      return messages.get(position).isFromMe() ? FROM_ME_MESSAGE : TO_ME_MESSAGE;
   }

   @Override
   public int getItemCount() {
      return messages.size();
   }

   public static class FromMeMessageViewHolder extends RecyclerView.ViewHolder {
      private TextViewUniqueLight tvMessage, tvTime;
      private ImageView ivStatus;
      public FromMeMessageViewHolder(View itemView) {
         super(itemView);
         this.tvMessage = itemView.findViewById(R.id.message_tv);
         this.tvTime = itemView.findViewById(R.id.time_Tv);
         this.ivStatus = itemView.findViewById(R.id.status_iv);
      }

      public void bind(Message message) {
         tvMessage.setText(message.getMessage());
      }
   }

   public static class ToMeMessageViewHolder extends RecyclerView.ViewHolder {
      private TextViewUniqueLight tvMessage, tvTime;
      private CircleImageView ivAvatar;
      public ToMeMessageViewHolder(View itemView) {
         super(itemView);
         this.tvMessage = itemView.findViewById(R.id.message_tv);
         this.tvTime = itemView.findViewById(R.id.time_Tv);
         this.ivAvatar = itemView.findViewById(R.id.civ_avatar);
      }

      /**
       * The avatar comes from the message's own URL and is loaded with the item view's context
       * into the circular image.
       */
      public void bind(Message message) {
         tvMessage.setText(message.getMessage());
         Utils.loadAvatar(itemView.getContext(), message.getAvatarUrl(), ivAvatar);
      }
   }
}
