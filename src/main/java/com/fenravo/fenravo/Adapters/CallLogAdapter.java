/*
 * Adds per-row listeners to the base adapter's session rows and lets the host delete a row. The
 * base class creates holders through getViewHolder and getLayout and holds the data list, and each
 * holder's bind fills one row. On every bind this adapter also sets the player callback and the
 * delete click. Both are reset on each bind because rows are recycled and would otherwise keep
 * another session's listeners. The host reaches the same list through getCallLogList, and
 * removeItem changes it and animates the removal.
 */
package com.fenravo.fenravo.Adapters;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.fenravo.common.Model.CallLog;
import com.fenravo.common.Model.Session;
import com.fenravo.common.base.BaseRecyclerAdapter;
import com.fenravo.common.base.BaseViewHolder;
import com.fenravo.common.callBacks.SessionListeners;
import com.fenravo.common.utils.Utils;
import com.fenravo.common.view.widget.TextViewCalibriBold;
import com.fenravo.common.view.widget.TextViewUniqueLight;
import com.fenravo.fenravo.R;
import com.potyvideo.library.AndExoPlayerView;
import com.potyvideo.library.globalInterfaces.ExoPlayerCallBack;

import java.util.List;
import java.util.Locale;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * The session log: each row shows the teacher, the call time and its duration, plays the
 * session's recording when it has one, and asks the host to delete the session.
 */
public class CallLogAdapter extends BaseRecyclerAdapter<CallLogAdapter.CallLogViewHolder, Session> {

    /**
     * Host callback that gets every play and error event of every row's player.
     */
    private final ExoPlayerCallBack exoPlayerCallBack;
    /**
     * Host callback that gets delete taps as adapter positions.
     */
    private final SessionListeners sessionListeners;

    public CallLogAdapter(ExoPlayerCallBack exoPlayerCallBack, SessionListeners sessionListeners) {
        this.exoPlayerCallBack = exoPlayerCallBack;
        this.sessionListeners = sessionListeners;
    }

    @Override
    protected CallLogViewHolder getViewHolder(View view, int viewType) {
        return new CallLogViewHolder(view);
    }

    @Override
    protected int getLayout(int viewType) {
        return R.layout.call_log_item;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder<Session> holder, int position) {
        // The base binding runs first, and the listeners below are then added on top of it.
        super.onBindViewHolder(holder, position);
        // The base signature is typed to BaseViewHolder, so the cast is guarded; other holder
        // types get only the base binding.
        if (holder instanceof CallLogViewHolder) {
            CallLogViewHolder callLogHolder = (CallLogViewHolder) holder;
            // The host hears which row's player started, so it can pause the one playing before.
            callLogHolder.player.setExoPlayerCallBack(new ExoPlayerCallBack() {
                @Override
                public void onPlay(AndExoPlayerView andExoPlayerView, int position) {
                    // The player's own view and position are passed on as they are.
                    exoPlayerCallBack.onPlay(andExoPlayerView, position);
                }

                @Override
                public void onPlay() {
                    // This variant carries no arguments, so the row's player and its current
                    // adapter position are supplied here.
                    exoPlayerCallBack.onPlay(callLogHolder.player, holder.getBindingAdapterPosition());
                }

                @Override
                public void onError() {
                    exoPlayerCallBack.onError();
                }
            });
            // The position is read when the click happens, so it follows removed rows.
            callLogHolder.ivDelete.setOnClickListener(v -> sessionListeners.onDeleteSessionClicked(holder.getBindingAdapterPosition()));
        }
    }

    /**
     * The live list of shown sessions.
     */
    public List<Session> getCallLogList() {
        // The base class's list, not a copy, so changes made through it change the adapter's data.
        return getData();
    }

    /**
     * The position must be inside the list, or remove throws. The list changes first and then the
     * view is told, so the removal animation matches the data.
     */
    public void removeItem(int position) {
        getData().remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Static, so it keeps no reference to the adapter; everything it needs comes from the Session
     * passed to bind.
     */
    static class CallLogViewHolder extends BaseViewHolder<Session> {

        CircleImageView civTeacher;
        TextViewCalibriBold tvTeacherName;
        TextViewUniqueLight tvCallDate, tvCallDuration;
        AndExoPlayerView player;
        ImageView ivDelete;

        public CallLogViewHolder(View view) {
            super(view);
            civTeacher = view.findViewById(R.id.civ_teacher);
            tvTeacherName = view.findViewById(R.id.tv_teacher_name);
            tvCallDate = view.findViewById(R.id.tv_call_date);
            tvCallDuration = view.findViewById(R.id.tv_call_duration);
            player = view.findViewById(R.id.record_player);
            ivDelete = view.findViewById(R.id.iv_delete_session);
        }

        @Override
        public void bind(Session session) {
            // The call is used without a null check, so every session must carry one.
            CallLog call = session.getCall();
            Utils.loadAvatar(itemView.getContext(), call.getTavatarurl(), civTeacher);
            tvTeacherName.setText(call.getTname());
            // The creation time is formatted by the shared date utility with the row's context.
            tvCallDate.setText(Utils.getDateTimeFormat(itemView.getContext(), call.getCreatedAt()));
            tvCallDuration.setText(formatTimeSpan(call.getDuration()));
            // Only the first recording is played. A session without one shows no player.
            if (session.getRecords() != null && !session.getRecords().isEmpty()) {
                player.setVisibility(View.VISIBLE);
                player.setSource(session.getRecords().get(0).getUrl());
            } else {
                // The source is cleared before hiding, so a recycled row does not keep the
                // previous session's recording.
                player.setSource(null);
                player.setVisibility(View.GONE);
            }
        }

        /**
         * Seconds as hh:mm:ss, e.g. 3725 gives 01:02:05, with Latin digits.
         */
        private String formatTimeSpan(int durationSeconds) {
            // %02d sets a minimum width and no maximum, so 59 gives 00:00:59 and 360000 gives
            // 100:00:00.
            return String.format(Locale.US, "%02d:%02d:%02d", durationSeconds / 3600, durationSeconds % 3600 / 60, durationSeconds % 60);
        }
    }
}
