/*
 * Binds a Realm-backed list of teachers into rows that show name, avatar, rating, favorite and
 * notification icons, a connection-status dot and voice and video call buttons. Favorite and
 * notify taps send a request through ApiManager on an IO thread and, on a success whose body
 * status is not 401, flip the matching flag on the Realm User inside a write transaction and swap
 * the icon. Call taps check the connection status and runtime permissions, then callTeacher copies
 * the teacher into a new User, uses the fragment's getState() to pick a dialog or go straight on,
 * and CanMakeCall asks the server whether the call may start and which call screen to open.
 * compositeDisposable holds the CanMakeCall subscriptions.
 */
package com.fenravo.fenravo.Adapters;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.fenravo.common.Constants;
import com.fenravo.common.utils.Utils;
import com.fenravo.common.view.widget.ButtonUniqueLight;
import com.fenravo.common.view.widget.TextViewUniqueLight;
import com.fenravo.fenravo.API.ApiManager;
import com.fenravo.fenravo.Model.ResponseModel;
import com.fenravo.fenravo.Model.User;
import com.fenravo.fenravo.R;
import com.fenravo.fenravo.Utils.AccountPreference;
import com.fenravo.fenravo.Utils.Perference;
import com.fenravo.fenravo.logger.Logger;
import com.fenravo.fenravo.view.agora.AgoraActivity;
import com.fenravo.fenravo.view.teacherNotification.NotifyTeachersFragment;
import com.fenravo.fenravo.view.teacherProfile.TeacherProfileActivity;
import com.fenravo.fenravo.view.tokbox.TokBoxCallScreenActvity;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;
import io.realm.RealmRecyclerViewAdapter;
import io.realm.RealmResults;

import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.HashMap;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Response;

    public class NotifyTeachersAdapter extends RealmRecyclerViewAdapter<User, NotifyTeachersAdapter.ViewHolder> {

        /**
         * Holds only the most recently inflated row, because each onCreateViewHolder call
         * overwrites it.
         */
        private View view;
        /**
         * getItemCount and every lookup by position read this field rather than the base class's
         * data.
         */
        private RealmResults<User> teachersList;
        private Context context;
        /**
         * Receives the CanMakeCall subscriptions; the favorite and notify requests are not added
         * to it.
         */
        CompositeDisposable compositeDisposable =new CompositeDisposable();
        /**
         * Only read in callTeacher, where its getState() value chooses between a confirm dialog,
         * an error dialog or a direct CanMakeCall.
         */
        NotifyTeachersFragment notifyTeachersFragment;

        public NotifyTeachersAdapter(Context context, @Nullable RealmResults<User> teachersList, NotifyTeachersFragment notifyTeachersFragment) {
            // The true argument turns on the base adapter's automatic updates, so Realm change
            // notifications on this list, such as the flag writes made in the toggle methods, make
            // the adapter refresh rows.
            super(teachersList, true);
            this.context = context;
            this.teachersList = teachersList;
            this.notifyTeachersFragment = notifyTeachersFragment;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the row to the parent itself.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_teacher_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
            // The click lambdas below capture this object and read getConnstatus() again when
            // tapped, so they see the status at click time rather than at bind time.
            final User user = teachersList.get(position);
            holder.tvName.setText(user.getFullname());
            Utils.loadAvatar(context, user.getAvatarurl(), holder.civTeacherImage);
            holder.ratingBar.setRating(Float.valueOf(user.getTotalRate()));
            // The icons show the stored flags; the toggle methods change them only after the
            // server answers.
            if (user.isFav())
                holder.ivFav.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.fav));
            else
                holder.ivFav.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.unfav));
            if (user.isNotified()) {
                holder.ivNotify.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sel_noti));

            } else {
                holder.ivNotify.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.noti));
            }

            // Each listener passes the bind-time position and this holder's own icon, so the
            // toggle method can swap that ImageView directly without a rebind.
            holder.ivFav.setOnClickListener(view -> changeFavoriteStatus(position, holder.ivFav));
            holder.ivNotify.setOnClickListener(view -> changeNotifyStatus(position, holder.ivNotify));
            // OFFLINE and any unrecognised value turn the dot and both buttons colorOffline, while
            // ONLINE and BUSY turn the buttons colorPrimary and differ only in the dot color. A
            // null status sets no color here, so a recycled row keeps the colors from its last
            // binding.
            if (user.getConnstatus() != null) {
                if (user.getConnstatus().equals(Constants.OFFLINE)) {
                    holder.civStatus.setColorFilter(ContextCompat.getColor(context, R.color.colorOffline));
                    holder.btnVoiceCall.setBackgroundColor(context.getResources().getColor(R.color.colorOffline));
                    holder.btnVideoCall.setBackgroundColor(context.getResources().getColor(R.color.colorOffline));

                } else if (user.getConnstatus().equals(Constants.ONLINE)) {
                    holder.civStatus.setColorFilter(ContextCompat.getColor(context, R.color.colorOnline));
                    holder.btnVoiceCall.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
                    holder.btnVideoCall.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));

                }else if (user.getConnstatus().equals(Constants.BUSY)) {
                    holder.civStatus.setColorFilter(ContextCompat.getColor(context, R.color.colorBusy));
                    holder.btnVoiceCall.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
                    holder.btnVideoCall.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));

                }else {
                    holder.civStatus.setColorFilter(ContextCompat.getColor(context, R.color.colorOffline));
                    holder.btnVoiceCall.setBackgroundColor(context.getResources().getColor(R.color.colorOffline));
                    holder.btnVideoCall.setBackgroundColor(context.getResources().getColor(R.color.colorOffline));
                }
            }

            // Null status does nothing, OFFLINE and BUSY only show a toast, and every other value,
            // ONLINE or unrecognised, goes on to the permission check.
            holder.btnVoiceCall.setOnClickListener(view -> {
                if (user.getConnstatus() != null) {
                    if (user.getConnstatus().equals(Constants.OFFLINE)) {
                        Toast.makeText(context, context.getResources().getString(R.string.teacher_is_offline), Toast.LENGTH_LONG).show();
                    }else if (user.getConnstatus().equals(Constants.BUSY)) {
                        Toast.makeText(context, context.getResources().getString(R.string.teacher_is_busy_now), Toast.LENGTH_LONG).show();
                    } else {
                        // Voice needs only the microphone, and "false" is passed as the state that
                        // callTeacher forwards to the call screen.
                        String[] perms = {Manifest.permission.RECORD_AUDIO};
                        if (EasyPermissions.hasPermissions(context, perms)) {
                            Logger.logEvent(context,"SubscribedTeachers_CallTeacherByAudio");
                            callTeacher(user , "false");
                        } else {
                            // requestPermissions exists on Activity only from API 23; older
                            // versions grant permissions at install, so nothing is requested
                            // there. The result goes to the hosting Activity with request code 0
                            // and nothing here retries the call, so the user has to tap again;
                            // context must be an Activity for the cast.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                                ((Activity) context).requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 0);
                            }
                        }
                    }

                }

            });

            // Same flow as the voice button, but it needs microphone, camera and phone-state
            // permissions and passes "true" as the state.
            holder.btnVideoCall.setOnClickListener(view -> {
                if (user.getConnstatus() != null) {
                    if (user.getConnstatus().equals(Constants.OFFLINE)) {
                        Toast.makeText(context, context.getResources().getString(R.string.teacher_is_offline), Toast.LENGTH_LONG).show();
                    }  else if (user.getConnstatus().equals(Constants.BUSY)) {
                        Toast.makeText(context, context.getResources().getString(R.string.teacher_is_busy_now), Toast.LENGTH_LONG).show();
                    }else {
                        String[] perms = {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE};
                        if (EasyPermissions.hasPermissions(context, perms)) {
                            Logger.logEvent(context,"SubscribedTeachers_CallTeacherByVideo");
                            callTeacher(user , "true");
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                ((Activity) context).requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE}, 0);
                            }
                        }
                    }
                }
            });


            // A name tap opens the profile by teacher id, and an avatar tap shows the enlarged
            // image in a dialog.
            holder.tvName.setOnClickListener(v -> TeacherProfileActivity.start(context, user.getId()));
            holder.civTeacherImage.setOnClickListener(v -> showImage(user.getAvatarurl()));

        }

        @Override
        public int getItemCount() {
            return teachersList.size();
        }


        /**
         * Shows a progress dialog, sends sid, teacherId and lang, and picks addToFavorites or
         * deleteFromFavorites from the current flag. For example, a teacher with isFav false goes
         * to addToFavorites, and on success the icon becomes fav and the flag is set to true.
         */
        private void changeFavoriteStatus(int position, ImageView ivFav) {
            AlertDialog alertDialog = Perference.ShowProgress(context);
            alertDialog.show();
            HashMap<String, String> map = new HashMap<>();

            map.put("sid", AccountPreference.getUser().getId());
            map.put("teacherId", teachersList.get(position).getId());
            map.put("lang", Perference.getLang(context));

            Single<Response<ResponseModel>> single;

            if (!teachersList.get(position).isFav()) {
                single = new ApiManager().getUserCalls(true).addToFavorites(map);
            }else {
                single = new ApiManager().getUserCalls(true).deleteFromFavorites(map);
            }


            // The request runs on the IO scheduler and the callbacks come back on the main thread,
            // where the dialog, the views and the Realm objects are touched.
            single.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DisposableSingleObserver<Response<ResponseModel>>() {
                @Override
                public void onSuccess(@NonNull Response<ResponseModel> response) {
                    alertDialog.dismiss();
                    // A non-2xx response or an empty body shows the generic server error. A body
                    // status of 401 shows only the server message and leaves the flag and icon as
                    // they were.
                    if (response.isSuccessful() && response.body() != null) {
                        if (response.body().getStatusCode() ==401){
                            Toast.makeText(context, response.body().getMessage(), Toast.LENGTH_LONG).show();
                        }else {
                            Toast.makeText(context, response.body().getMessage(), Toast.LENGTH_LONG).show();
                            // The flag is read again here to decide which way to flip, matching
                            // the choice of endpoint made before the request.
                            if (!teachersList.get(position).isFav()) {
                                ivFav.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.fav));
                                // Changing a managed Realm object needs an open write transaction
                                // on its Realm; the instance taken here is closed right after the
                                // commit to release it.
                                Realm realm = Realm.getDefaultInstance();
                                realm.beginTransaction();
                                teachersList.get(position).setFav(true);
                                realm.commitTransaction();
                                realm.close();
                                Logger.logEvent(context,"AddTeacherToFavorites");
                            } else {
                                ivFav.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.unfav));
                                Realm realm = Realm.getDefaultInstance();
                                realm.beginTransaction();
                                teachersList.get(position).setFav(false);
                                realm.commitTransaction();
                                realm.close();
                                Logger.logEvent(context,"RemoveTeacherFromFavorites");
                            }
                        }
                    } else {
                        Toast.makeText(context, context.getResources().getString(R.string.server_error), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onError(@NonNull Throwable e) {
                    // The progress dialog is dismissed on every failure, but only connection and
                    // unknown-host errors reach the user; other errors are only logged.
                    alertDialog.dismiss();
                    Log.e("exception", e.toString());
                    if (e instanceof ConnectException || e instanceof UnknownHostException) {
                        Toast.makeText(context, context.getResources().getString(R.string.internetConnectionError), Toast.LENGTH_LONG).show();
                    }

                }
            });
        }

        /**
         * Works like changeFavoriteStatus, but both directions call subscribeTeacher and only the
         * isSubscribed value differs. For example, a teacher with isNotified false is sent
         * isSubscribed "true", and on success gets the sel_noti icon and the flag set to true.
         */
        private void changeNotifyStatus(int position, ImageView ivNotify) {
            AlertDialog alertDialog = Perference.ShowProgress(context);
            alertDialog.show();
            Single single;
            HashMap<String, String> map = new HashMap<>();

            map.put("sid", AccountPreference.getUser().getId());
            map.put("teacherId", teachersList.get(position).getId());
            map.put("lang", Perference.getLang(context));

            if (!teachersList.get(position).isNotified()) {
                map.put("isSubscribed", "true");
                single = new ApiManager().getUserCalls(true).subscribeTeacher(map);
            }else {
                map.put("isSubscribed", "false");
                single = new ApiManager().getUserCalls(true).subscribeTeacher(map);
            }


            single.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DisposableSingleObserver<Response<ResponseModel>>() {
                @Override
                public void onSuccess(@NonNull Response<ResponseModel> response) {
                    alertDialog.dismiss();
                    if (response.isSuccessful() && response.body() != null) {
                        if (response.body().getStatusCode() ==401){
                            Toast.makeText(context, response.body().getMessage(), Toast.LENGTH_LONG).show();
                        }else {
                            Toast.makeText(context, response.body().getMessage(), Toast.LENGTH_LONG).show();
                            // The flag is read again here, so the icon and the stored value flip
                            // in the same direction the request asked for.
                            if (!teachersList.get(position).isNotified()) {
                                ivNotify.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sel_noti));
                                Realm realm = Realm.getDefaultInstance();
                                realm.beginTransaction();
                                teachersList.get(position).setNotified(true);
                                realm.commitTransaction();
                                realm.close();
                                Logger.logEvent(context,"AddTeacherToSubscription");
                            } else {
                                ivNotify.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.noti));
                                Realm realm = Realm.getDefaultInstance();
                                realm.beginTransaction();
                                teachersList.get(position).setNotified(false);
                                realm.commitTransaction();
                                realm.close();
                                Logger.logEvent(context,"RemoveTeacherToSubscription");
                            }
                        }
                    } else {
                        Toast.makeText(context, context.getResources().getString(R.string.server_error), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onError(@NonNull Throwable e) {
                    alertDialog.dismiss();
                    Log.e("exception", e.toString());
                    if (e instanceof ConnectException || e instanceof UnknownHostException) {
                        Toast.makeText(context, context.getResources().getString(R.string.internetConnectionError), Toast.LENGTH_LONG).show();
                    }

                }
            });
        }

        /**
         * Opens an untitled dialog with a transparent background whose only content is an
         * ImageView filling it, with the avatar loaded by Utils.loadAvatar.
         */
        public void showImage(String image) {
            Dialog builder = new Dialog(context);
            builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
            builder.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                }
            });
            ImageView imageView = new ImageView(context);
            Utils.loadAvatar(context, image, imageView);
            builder.addContentView(imageView, new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            builder.show();
        }

        /**
         * Builds a new User holding only the listed fields of the Realm teacher, and this copy is
         * what the dialogs and CanMakeCall receive. The state string, "true" for video and "false"
         * for voice, is passed through unchanged.
         */
        private void callTeacher(User user, String state) {

            User  userObj = new User();
            userObj.setSinchId(user.getSinchId());
            userObj.setAvatarurl(user.getAvatarurl());
            userObj.setUserName(user.getUsername());
            userObj.setFullName(user.getFullname());
            userObj.setId(user.getId());
            userObj.setEmail(user.getEmail());
            userObj.setPhone(user.getPhone());
            userObj.setLogged_in(user.isLogged_in());
            userObj.setConnstatus(user.getConnstatus());

            // Both click handlers check getConnstatus for null before calling here, so equals is
            // reached with a status set. A BUSY copy gets an apology dialog and no call.
            if (userObj.getConnstatus().equals(Constants.BUSY)){

                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE);
                sweetAlertDialog.setTitleText(context.getResources().getString(R.string.apologize_busy));
                sweetAlertDialog.setCancelable(false);
                sweetAlertDialog.setConfirmText(context.getResources().getString(R.string.ok));
                sweetAlertDialog.setConfirmClickListener(
                        sDialog -> sweetAlertDialog.dismissWithAnimation());
                sweetAlertDialog.show();
                Utils.changeSweetAlertDialogStyle(sweetAlertDialog, context);

            }else {

                // With getState() 1 the user confirms through ShowAlertNetwork before CanMakeCall,
                // with 0 only an error dialog appears and no call is made, and any other value
                // calls CanMakeCall directly.
                if (notifyTeachersFragment.getState() == 1) {
                    ShowAlertNetwork(userObj, state);
                }else if (notifyTeachersFragment.getState() == 0) {
                    SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE);
                    sweetAlertDialog.setTitleText(context.getResources().getString(R.string.internetConnectionError));
                    sweetAlertDialog.setCancelable(true);
                    sweetAlertDialog.show();
                    Utils.changeSweetAlertDialogStyle(sweetAlertDialog, context);
                }
                else {
                    CanMakeCall(state, userObj);
                }

            }
        }


        /**
         * Shows an error dialog with yes and no buttons; no only dismisses it, and yes dismisses
         * it and goes on to CanMakeCall with the same user and state.
         */
        public void ShowAlertNetwork(User user, String state) {
            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(context,
                    SweetAlertDialog.ERROR_TYPE);
            sweetAlertDialog.setTitleText(context.getResources().getString(R.string.internetConnectionError));
            sweetAlertDialog.setCancelable(true);
            sweetAlertDialog.setConfirmText(context.getResources().getString(R.string.yes));
            sweetAlertDialog.setCancelText(context.getResources().getString(R.string.no));
            sweetAlertDialog.setCancelClickListener(
                    sDialog -> sweetAlertDialog.dismissWithAnimation());
            sweetAlertDialog.setConfirmClickListener(sDialog -> {
                sweetAlertDialog.dismissWithAnimation();
                CanMakeCall(state, user);
            });
            sweetAlertDialog.show();
            Utils.changeSweetAlertDialogStyle(sweetAlertDialog, context);
        }

        /**
         * Looks up the row's views once when the holder is made, so onBindViewHolder can reuse
         * them without calling findViewById again.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            private CircleImageView civTeacherImage;
            private CircleImageView civStatus;
            private TextViewUniqueLight tvName;
            private ButtonUniqueLight btnVoiceCall;
            private ButtonUniqueLight btnVideoCall;
            private MaterialRatingBar ratingBar;
            private ImageView ivFav;
            private ImageView ivNotify;
            public ViewHolder(View itemView) {
                super(itemView);
                civTeacherImage = itemView.findViewById(R.id.civ_teacher_image);
                civStatus = itemView.findViewById(R.id.civ_status);
                tvName = itemView.findViewById(R.id.tv_name);
                btnVoiceCall = itemView.findViewById(R.id.btn_voice_call);
                btnVideoCall = itemView.findViewById(R.id.btn_video_call);
                ratingBar = itemView.findViewById(R.id.ratingBar);
                ivFav = itemView.findViewById(R.id.iv_fav);
                ivNotify = itemView.findViewById(R.id.iv_notify);
            }
        }

    /**
     * Sends the teacherId and opens a call screen only when the body status is 200 and canJoinCall
     * is true: AgoraActivity when getCallProviderType equals "agora", otherwise
     * TokBoxCallScreenActvity, both given the state and the user copy. A canJoinCall of false or
     * null shows the server message, a 401 shows the login prompt, any other status shows the
     * server error, and only connection failures produce a toast on error.
     */
    public void CanMakeCall( String state,User user) {

        HashMap<String, Object> canMakeCallBody = new HashMap<>();
        canMakeCallBody.put("teacherId", user.getId());

        compositeDisposable.add(
                new ApiManager().getUserCalls(true).canMakeCall(canMakeCallBody)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(response -> {
                                    if (response.getStatusCode() == 200) {
                                        if (response.getCanJoinCall() != null){
                                            if (response.getCanJoinCall()){

                                                if (response.getCallProviderType().equals("agora"))
                                                    AgoraActivity.startActivity(context, state,user);
                                                else
                                                    TokBoxCallScreenActvity.startActivity(context, state,user);

                                            }else {
                                                Toast.makeText(context, response.getMessage(), Toast.LENGTH_LONG).show();
                                            }
                                        }else {
                                            Toast.makeText(context, response.getMessage(), Toast.LENGTH_LONG).show();
                                        }

                                    } else {
                                        if (context != null) {
                                            if (response.getStatusCode() == 401) {
                                                Toast.makeText(context, context.getText(R.string.insert_login_data), Toast.LENGTH_LONG).show();
                                            }  else {
                                                Toast.makeText(context, context.getResources().getString(R.string.server_error), Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }
                                }, throwable -> {
                                    if (throwable instanceof ConnectException || throwable instanceof UnknownHostException) {
                                        if (context != null) {
                                            Toast.makeText(context, context.getResources().getString(R.string.internetConnectionError), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                        ));

    }
    }
