/*
 * Shows a live list of teachers stored in Realm and lets the user open a teacher's profile or
 * start a voice or video call from each row. Binding turns each teacher's status, rating, nearest
 * slot and preference label into row text and colors. A call button checks the status and
 * permissions, then callTeacher copies the teacher into a detached User and chooses a path by the
 * status and the connection state set through setState: a busy dialog, a confirm dialog, an error
 * dialog, or straight to CanMakeCall. CanMakeCall asks the server whether the call may start and
 * which call screen to open, and reports failures as toasts.
 */
package com.fenravo.fenravo.Adapters;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fenravo.common.Constants;
import com.fenravo.common.utils.PlanEnums;
import com.fenravo.common.utils.Utils;
import com.fenravo.common.view.widget.TextViewCalibriBold;
import com.fenravo.common.view.widget.TextViewUniqueLight;
import com.fenravo.fenravo.API.ApiManager;
import com.fenravo.fenravo.Model.User;
import com.fenravo.fenravo.R;
import com.fenravo.fenravo.logger.Logger;
import com.fenravo.fenravo.view.agora.AgoraActivity;
import com.fenravo.fenravo.view.teacherProfile.TeacherProfileActivity;
import com.fenravo.fenravo.view.tokbox.TokBoxCallScreenActvity;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;
import io.realm.RealmRecyclerViewAdapter;
import io.realm.RealmResults;

import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Objects;

import pub.devrel.easypermissions.EasyPermissions;

import timber.log.Timber;

/**
 * Because the adapter is built with automatic updates on, changes to the Realm results refresh the
 * list by themselves, so teachersList always mirrors the stored data.
 */
public class AllTeachersAdapter extends RealmRecyclerViewAdapter<User, AllTeachersAdapter.ViewHolder> {

    private final Context context;
    private final RealmResults<User> teachersList;
    private Realm realm;
    /**
     * Starts at 2, which is neither 0 nor 1, so until setState is called calls go straight to the
     * server check.
     */
    private int state = 2;
    /**
     * Gathers the subscriptions made by CanMakeCall.
     */
    CompositeDisposable compositeDisposable = new CompositeDisposable();

    public AllTeachersAdapter(@NonNull Context context, @NonNull RealmResults<User> teachersList, Realm realm) {
        super(teachersList, true);
        this.context = context;
        this.teachersList = teachersList;
        this.realm = realm;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.teacher_list_item, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // The nearest slot text is read as a time left in seconds; -1 clears the label.
        final User user = teachersList.get(position);
        Timber.v("seconds remaining " + user.getGender());
        if (user.getNearestSlotTime() != null && !user.getNearestSlotTime().isEmpty()) {
            long seconds = Utils.convertTimeToSeconds(user.getNearestSlotTime());
            Timber.v("seconds remaining " + seconds);
            if (seconds == -1) {
                holder.tvTeacherTime.setText("");
            } else if (seconds / 60 > 0) {
                holder.tvTeacherTime.setText(holder.itemView.getContext().getResources().getString(R.string.busy_in_minutes, String.valueOf(seconds / 60)));
            } else {
                // Under a minute the seconds are shown: 45 seconds gives 45 / 60 = 0, so this
                // branch shows 45 % 60 = 45.
                holder.tvTeacherTime.setText(holder.itemView.getContext().getResources().getString(R.string.busy_in_seconds, String.valueOf((seconds % 60))));
            }
        } else {
            holder.tvTeacherTime.setText("");
        }
        holder.tvName.setText(user.getFullname());
        Utils.loadAvatar(context, user.getAvatarurl(), holder.civTeacherImage);
        // A rating of zero or less marks the teacher as new, with the gender-matched text;
        // INVISIBLE hides the star but keeps its space so the row layout does not shift.
        if (user.getTotalRate() <= 0) {
            if (!user.isMale()) {
                holder.tvRating.setText(context.getResources().getString(R.string.new_teacher_female));
            } else {
                holder.tvRating.setText(context.getResources().getString(R.string.new_teacher_male));
            }
            holder.starIv.setVisibility(View.INVISIBLE);

        } else {
            holder.starIv.setVisibility(View.VISIBLE);
            // One decimal in the device's default locale, so 4.67 is shown as 4.7.
            holder.tvRating.setText(String.format("%.1f", user.getTotalRate()));
        }

        // The stored label is mapped to a display category; an empty or null label clears text a
        // recycled row may still hold.
        if (user.getTeacherPreferenceLabel() != null && !user.getTeacherPreferenceLabel().isEmpty())
            holder.tvTeacherCategories.setText(PlanEnums.getTeacherPreferanceFilterCategory(context, user.getTeacherPreferenceLabel()));
        else
            holder.tvTeacherCategories.setText("");
        // Online, busy and any other status each tint the status dot and both call buttons; a null
        // status sets no colors, so the row keeps those of its previous binding.
        if (user.getConnstatus() != null) {
            if (user.getConnstatus().equals(Constants.ONLINE)) {
                holder.civStatus.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary));
                ViewCompat.setBackgroundTintList(holder.fabVoice, ContextCompat.getColorStateList(context, R.color.colorPrimary));
                ViewCompat.setBackgroundTintList(holder.fabVideo, ContextCompat.getColorStateList(context, R.color.colorPrimary));
            } else if (user.getConnstatus().equals(Constants.BUSY)) {
                holder.civStatus.setColorFilter(ContextCompat.getColor(context, R.color.colorBusy));
                ViewCompat.setBackgroundTintList(holder.fabVoice, ContextCompat.getColorStateList(context, R.color.colorBusy));
                ViewCompat.setBackgroundTintList(holder.fabVideo, ContextCompat.getColorStateList(context, R.color.colorBusy));
            } else {
                holder.civStatus.setColorFilter(ContextCompat.getColor(context, R.color.colorOffline));
                ViewCompat.setBackgroundTintList(holder.fabVoice, ContextCompat.getColorStateList(context, R.color.colorOffline));
                ViewCompat.setBackgroundTintList(holder.fabVideo, ContextCompat.getColorStateList(context, R.color.colorOffline));
            }

        }

        // The video button needs the audio, camera and phone-state permissions; the bound teacher
        // is checked first, because a Realm object that was deleted is no longer valid and must
        // not be read.
        holder.fabVideo.setOnClickListener(view -> {
            if (!user.isValid()) {
                return;
            }
            if (user.getConnstatus() == null) {

            } else if (user.getConnstatus().equals(Constants.OFFLINE)) {
                Toast.makeText(context, context.getResources().getString(R.string.teacher_is_offline), Toast.LENGTH_LONG).show();
            } else if (user.getConnstatus().equals(Constants.BUSY)) {
                Toast.makeText(context, context.getResources().getString(R.string.teacher_is_busy_now), Toast.LENGTH_LONG).show();
            } else if (EasyPermissions.hasPermissions(context, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE)) {
                Logger.logEvent(context, "TeacherList_CallTeacherByVideo");
                // The row's current item is read again by binding position, because the results
                // may have changed since this row was bound. A row being changed has no position.
                if (holder.getBindingAdapterPosition() != RecyclerView.NO_POSITION && teachersList.get(holder.getBindingAdapterPosition()) != null && Objects.requireNonNull(teachersList.get(holder.getBindingAdapterPosition())).isValid()) {
                    // The second argument marks the call as video.
                    callTeacher(teachersList.get(holder.getBindingAdapterPosition()), "true");

                }
            } else {

                // Runtime permission requests exist only from API 23, and the cast needs the
                // adapter's context to be an Activity; results arrive with request code 0.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ((Activity) context).requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE}, 0);
                }
            }
        });
        // The voice button follows the same steps as the video button but needs only the camera
        // and audio permissions.
        holder.fabVoice.setOnClickListener(view -> {
            if (!user.isValid()) {
                return;
            }
            if (user.getConnstatus() == null) {

            } else if (user.getConnstatus().equals(Constants.OFFLINE)) {
                Toast.makeText(context, context.getResources().getString(R.string.teacher_is_offline), Toast.LENGTH_LONG).show();
            } else if (user.getConnstatus().equals(Constants.BUSY)) {
                Toast.makeText(context, context.getResources().getString(R.string.teacher_is_busy_now), Toast.LENGTH_LONG).show();
            } else if (EasyPermissions.hasPermissions(context, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)) {
                Logger.logEvent(context, "TeacherList_CallTeacherByAudio");
                if (holder.getBindingAdapterPosition() != RecyclerView.NO_POSITION && teachersList.get(holder.getBindingAdapterPosition()) != null && Objects.requireNonNull(teachersList.get(holder.getBindingAdapterPosition())).isValid()) {
                    // The second argument marks the call as voice only.
                    callTeacher(teachersList.get(holder.getBindingAdapterPosition()), "false");

                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ((Activity) context).requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 0);
                }
            }
        });

        holder.containerLayout.setOnClickListener(v -> {
            if (user != null && user.isValid()) {
                // A detached copy is passed, so the profile screen does not depend on this Realm
                // instance or on the live object.
                TeacherProfileActivity.start(context, realm.copyFromRealm(user));
            }
        });
    }

    /**
     * Copies the fields a call screen uses into a new unmanaged User, so the call path no longer
     * reads the live Realm object; a busy teacher gets a dialog instead of a call.
     */
    private void callTeacher(User user, String callTypeVideo) {
        User selectedUser = new User();
        selectedUser.setSinchId(user.getSinchId());
        selectedUser.setAvatarurl(user.getAvatarurl());
        selectedUser.setUserName(user.getUsername());
        selectedUser.setFullName(user.getFullname());
        selectedUser.setId(user.getId());
        selectedUser.setEmail(user.getEmail());
        selectedUser.setPhone(user.getPhone());
        selectedUser.setLogged_in(user.isLogged_in());
        selectedUser.setConnstatus(user.getConnstatus());
        if (selectedUser.getConnstatus().equals(Constants.BUSY)) {
            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE);
            sweetAlertDialog.setTitleText(context.getResources().getString(R.string.apologize_busy));
            sweetAlertDialog.setCancelable(false);
            sweetAlertDialog.setConfirmText(context.getResources().getString(R.string.ok));
            sweetAlertDialog.setConfirmClickListener(sDialog -> sweetAlertDialog.dismissWithAnimation());
            sweetAlertDialog.show();
            Utils.changeSweetAlertDialogStyle(sweetAlertDialog, context);
        } else {
            // Follows the connection state from setState: 1 asks through ShowAlertNetwork, 0 shows
            // only an error dialog, any other value goes to the server check.
            if (state == 1) {
                ShowAlertNetwork(selectedUser, callTypeVideo);
            } else if (state == 0) {
                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE);
                sweetAlertDialog.setTitleText(context.getResources().getString(R.string.internetConnectionError));
                sweetAlertDialog.setCancelable(true);
                sweetAlertDialog.show();
                Utils.changeSweetAlertDialogStyle(sweetAlertDialog, context);
            } else {
                CanMakeCall(callTypeVideo, selectedUser);

            }
        }
    }

    @Override
    public int getItemCount() {
        return teachersList.size();
    }


    /**
     * Holds the row's views, looked up once when the row is created so binding does not search the
     * layout again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {


        public final ConstraintLayout containerLayout;


        public final CircleImageView civStatus;
        public final ImageView starIv;

        private final TextViewUniqueLight tvRating, tvTeacherTime, tvTeacherCategories;
        private final TextViewCalibriBold tvName;
        private final CircleImageView civTeacherImage;
        public final FloatingActionButton fabVoice, fabVideo;


        public ViewHolder(View itemView) {
            super(itemView);
            containerLayout = itemView.findViewById(R.id.container_layout);
            civStatus = itemView.findViewById(R.id.civ_status);
            tvRating = itemView.findViewById(R.id.tv_rating);
            civTeacherImage = itemView.findViewById(R.id.civ_teacher_image);
            tvTeacherTime = itemView.findViewById(R.id.tv_teacher_time);
            tvTeacherCategories = itemView.findViewById(R.id.tv_teacher_categories);
            tvName = itemView.findViewById(R.id.tv_teacher_name);
            fabVoice = itemView.findViewById(R.id.voice_fab);
            fabVideo = itemView.findViewById(R.id.video_fab);
            starIv = itemView.findViewById(R.id.iv_star);
        }
    }

    /**
     * Connection state checked before a call: 0 blocks the call with an error,
     * 1 asks the user before calling, any other value calls directly.
     */
    public void setState(int state) {
        this.state = state;
    }


    /**
     * Shows the image at url full size in a dialog with no title and a transparent background.
     */
    public void showImage(String url) {
        Dialog builder = new Dialog(context);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        builder.setOnDismissListener(dialogInterface -> {
        });

        ImageView imageView = new ImageView(context);
        Utils.loadAvatar(context, url, imageView);
        builder.addContentView(imageView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        builder.show();
    }

    /**
     * Warns about the connection and lets the user decide: yes dismisses and goes on to the server
     * check, no only dismisses.
     */
    public void ShowAlertNetwork(User selectedUser, String callTypeVideo) {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE);
        sweetAlertDialog.setTitleText(context.getResources().getString(R.string.internetConnectionError));
        sweetAlertDialog.setCancelable(true);
        sweetAlertDialog.setConfirmText(context.getResources().getString(R.string.yes));
        sweetAlertDialog.setCancelText(context.getResources().getString(R.string.no));
        sweetAlertDialog.setCancelClickListener(sDialog -> sweetAlertDialog.dismissWithAnimation());
        sweetAlertDialog.setConfirmClickListener(sDialog -> {
            sweetAlertDialog.dismissWithAnimation();
            CanMakeCall(callTypeVideo, selectedUser);
        });
        sweetAlertDialog.show();
        Utils.changeSweetAlertDialogStyle(sweetAlertDialog, context);
    }

    /**
     * Sends the teacher id to the server on an I/O thread and handles the reply on the main
     * thread, where the toasts and activities can be started.
     */
    public void CanMakeCall(String callTypeVideo, User selectedUser) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("teacherId", selectedUser.getId());
        compositeDisposable.add(new ApiManager().getUserCalls(true)
                .canMakeCall(hashMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(userCallData -> {
                    // With status 200 a null join flag shows the server's message, true opens the
                    // Agora screen when the provider is agora and the TokBox screen for any other
                    // provider, and false does nothing.
                    if (userCallData.getStatusCode() == 200) {
                        if (userCallData.getCanJoinCall() != null) {
                            if (userCallData.getCanJoinCall()) {
                                if (userCallData.getCallProviderType().equals("agora")) {
                                    AgoraActivity.startActivity(context, callTypeVideo, selectedUser);
                                } else {
                                    TokBoxCallScreenActvity.startActivity(context, callTypeVideo, selectedUser);
                                }
                            }
                        } else {
                            Toast.makeText(context, userCallData.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    } else if (context != null) {
                        // Any other status gives a toast: 401 asks the user to log in again, the
                        // rest show a server error.
                        if (userCallData.getStatusCode() == 401) {
                            Toast.makeText(context, context.getText(R.string.insert_login_data), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(context, context.getResources().getString(R.string.server_error), Toast.LENGTH_LONG).show();
                        }
                    }

                }, throwable -> {
                    // Connection and unknown-host failures show the connection message, any other
                    // failure the server error.
                    if (throwable instanceof ConnectException || throwable instanceof UnknownHostException) {
                        if (context != null) {
                            Toast.makeText(context, context.getResources().getString(R.string.internetConnectionError), Toast.LENGTH_LONG).show();
                        }
                    } else if (context != null) {
                        Toast.makeText(context, context.getResources().getString(R.string.server_error), Toast.LENGTH_LONG).show();
                    }
                }));

    }


}
