/*
 * Shows favorite teachers, with each row giving a name, an avatar, a rating or new-teacher label,
 * the time to the nearest slot, a preference category and a status color on the dot and both call
 * buttons. Rows can be reordered by drag through onRowMoved and narrowed by name through
 * getFilter, which replaces teachersList while teachersFilterList keeps the full list. A call
 * button checks the teacher's status and the needed permissions before calling callTeacher.
 * callTeacher then uses `state`, which is set through setState, to warn, refuse or go ahead.
 * CanMakeCall asks the server whether the call may start and opens the call screen for the
 * provider it returns.
 */
package com.fenravo.fenravo.Adapters;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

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

import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import pub.devrel.easypermissions.EasyPermissions;

import timber.log.Timber;

public class FavoriteTeachersAdapter extends RecyclerView.Adapter<FavoriteTeachersAdapter.ViewHolder> implements ItemMoveCallback.ItemTouchHelperContract, Filterable {
    /**
     * Read by callTeacher: 1 asks the user to confirm before calling, 0 refuses with the
     * connection message, and any other value, including this default of 2, calls directly.
     */
    int state = 2;
    /**
     * Collects the subscriptions made by CanMakeCall.
     */
    CompositeDisposable compositeDisposable = new CompositeDisposable();
    private ArrayList<User> teachersList;
    private final Context context;
    /**
     * The full list that every filter pass reads from.
     */
    private final ArrayList<User> teachersFilterList;


    public FavoriteTeachersAdapter(Context context, ArrayList<User> teachersList) {
        this.context = context;
        this.teachersList = teachersList;
        // Until a filter is applied, both fields refer to the same list, so dragging rows also
        // reorders the list the filter reads from.
        teachersFilterList = teachersList;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final ConstraintLayout containerLayout;
        private final TextViewUniqueLight tvRating;
        private final CircleImageView civTeacherImage;
        private final TextViewUniqueLight tvTeacherTime;
        CircleImageView civStatus;
        private final TextViewUniqueLight tvTeacherCategories;
        public final ImageView starIV;
        private final TextViewCalibriBold tvName;
        private final FloatingActionButton fabVoice;
        private final FloatingActionButton fabVideo;

        public ViewHolder(View itemView) {
            super(itemView);
            containerLayout = itemView.findViewById(R.id.container_layout);
            tvRating = itemView.findViewById(R.id.tv_rating);
            civTeacherImage = itemView.findViewById(R.id.civ_teacher_image);
            tvTeacherTime = itemView.findViewById(R.id.tv_teacher_time);
            tvTeacherCategories = itemView.findViewById(R.id.tv_teacher_categories);
            tvName = itemView.findViewById(R.id.tv_teacher_name);
            fabVoice = itemView.findViewById(R.id.voice_fab);
            fabVideo = itemView.findViewById(R.id.video_fab);
            starIV = itemView.findViewById(R.id.iv_star);
            civStatus = itemView.findViewById(R.id.civ_status);
        }
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View listItem = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.teacher_list_item, viewGroup, false);
        return new ViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        User teacher = teachersList.get(position);
        holder.tvName.setText(teacher.getFullname());
        Utils.loadAvatar(context,teacher.getAvatarurl(), holder.civTeacherImage);

        if (teacher.getNearestSlotTime() != null && !teacher.getNearestSlotTime().isEmpty()) {
            // A result of -1 leaves the text blank. Otherwise whole minutes are shown when there
            // is at least one, and seconds are shown only below a minute: 125 seconds shows "2"
            // with the minutes string and drops the remaining 5 seconds, while 45 seconds shows
            // "45" with the seconds string.
            long sec = Utils.convertTimeToSeconds(teacher.getNearestSlotTime());
            if (sec == -1) {
                holder.tvTeacherTime.setText( "");

            } else {

                if (sec / 60 > 0) {
                    holder.tvTeacherTime.setText(holder.itemView.getContext().getResources().getString(R.string.busy_in_minutes, String.valueOf(sec / 60)));
                } else {
                    holder.tvTeacherTime.setText(holder.itemView.getContext().getResources().getString(R.string.busy_in_seconds, String.valueOf(sec % 60)));
                }
            }
        } else {
            holder.tvTeacherTime.setText("");
        }


        // A total rate of zero or less counts as unrated and shows a gendered new-teacher label;
        // the star is made INVISIBLE, so it still keeps its space in the layout.
        if (teacher.getTotalRate() <= 0.0) {
            if (!teacher.isMale()) {
                holder.tvRating.setText(context.getResources().getString(R.string.new_teacher_female));
            } else {
                holder.tvRating.setText(context.getResources().getString(R.string.new_teacher_male));
            }
            //hide star's image
            holder.starIV.setVisibility(View.INVISIBLE);

        } else {
            holder.starIV.setVisibility(View.VISIBLE);

            // Shown with one decimal using the default locale, so 4.36 shows as "4.4", and the
            // decimal separator follows the device locale.
            holder.tvRating.setText(String.format("%.1f", teacher.getTotalRate()));

        }

        Timber.i("onBindViewHolder: " + teacher.getTeacherPreferenceLabel());
        // The text is cleared when there is no label, so a recycled row does not keep the previous
        // teacher's category.
        if (teacher.getTeacherPreferenceLabel() != null && !teacher.getTeacherPreferenceLabel().isEmpty()) {
            holder.tvTeacherCategories.setText(PlanEnums.getTeacherPreferanceFilterCategory(context, teacher.getTeacherPreferenceLabel()));

        }
        else
            holder.tvTeacherCategories.setText("");

        if (teacher.getConnstatus() != null) {
            // Set Availability colors

            if (teacher.getConnstatus().equals(Constants.ONLINE)) {
                holder.civStatus.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary));
                ViewCompat.setBackgroundTintList(holder.fabVoice, ContextCompat.getColorStateList(context, R.color.colorPrimary));
                ViewCompat.setBackgroundTintList(holder.fabVideo, ContextCompat.getColorStateList(context, R.color.colorPrimary));
            } else if (teacher.getConnstatus().equals(Constants.BUSY)) {
                holder.civStatus.setColorFilter(ContextCompat.getColor(context, R.color.colorBusy));
                ViewCompat.setBackgroundTintList(holder.fabVoice, ContextCompat.getColorStateList(context, R.color.colorBusy));
                ViewCompat.setBackgroundTintList(holder.fabVideo, ContextCompat.getColorStateList(context, R.color.colorBusy));
            } else {
                // Any status other than ONLINE or BUSY gets the offline color.
                holder.civStatus.setColorFilter(ContextCompat.getColor(context, R.color.colorOffline));
                ViewCompat.setBackgroundTintList(holder.fabVoice, ContextCompat.getColorStateList(context, R.color.colorOffline));
                ViewCompat.setBackgroundTintList(holder.fabVideo, ContextCompat.getColorStateList(context, R.color.colorOffline));
            }
        }


        // Start a video call with the teacher
        holder.fabVideo.setOnClickListener(v -> {
            // The status is read from the teacher captured when this row was bound; a null status
            // makes the click do nothing.
            if (teacher.getConnstatus() != null) {
                if (teacher.getConnstatus().equals(Constants.OFFLINE)) {
                    Toast.makeText(context, context.getResources().getString(R.string.teacher_is_offline), Toast.LENGTH_LONG).show();
                } else if (teacher.getConnstatus().equals(Constants.BUSY)) {
                    Toast.makeText(context, context.getResources().getString(R.string.teacher_is_busy_now), Toast.LENGTH_LONG).show();

                } else {
                    String[] perms = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
                    // A video call needs the camera and the microphone. If either permission is
                    // missing, they are requested with request code 0 on API 23 and above, which
                    // requires the context to be an Activity, and no call is started.
                    if (EasyPermissions.hasPermissions(context, perms)) {
                        Logger.logEvent(context, "FavoriteTeachers_CallTeacherByVideo");
                        // The position is read at click time so the teacher matches the current
                        // order after drags or filtering. A row being changed has none.
                        if (holder.getBindingAdapterPosition() != RecyclerView.NO_POSITION)
                            callTeacher(holder.getBindingAdapterPosition(), teachersList.get(holder.getBindingAdapterPosition()), "true");
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
                            ((Activity) context).requestPermissions(permissions, 0);
                        }
                    }
                }

            }

        });

        // Start an audio call with the teacher
        holder.fabVoice.setOnClickListener(v -> {
            if (teacher.getConnstatus() != null) {
                if (teacher.getConnstatus().equals(Constants.OFFLINE)) {
                    Toast.makeText(context, context.getResources().getString(R.string.teacher_is_offline), Toast.LENGTH_LONG).show();
                } else if (teacher.getConnstatus().equals(Constants.BUSY)) {
                    Toast.makeText(context, context.getResources().getString(R.string.teacher_is_busy_now), Toast.LENGTH_LONG).show();
                } else {
                    // An audio call also checks the camera and phone-state permissions, so all
                    // three must be granted before the call starts.
                    String[] perms = {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE};
                    if (EasyPermissions.hasPermissions(context, perms)) {
                        Logger.logEvent(context, "FavoriteTeachers_CallTeacherByAudio");
                        if (holder.getBindingAdapterPosition() != RecyclerView.NO_POSITION)
                            callTeacher(holder.getBindingAdapterPosition(), teachersList.get(holder.getBindingAdapterPosition()), "false");
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE};
                            ((Activity) context).requestPermissions(permissions, 0);
                        }
                    }
                }

            }

        });
        // Tapping the row opens the profile of the teacher captured at bind time.
        holder.containerLayout.setOnClickListener(view -> TeacherProfileActivity.start(context, teacher));


    }


    public void setState(int state) {
        this.state = state;

    }

    @Override
    public int getItemCount() {
        return teachersList.size();
    }


    @Override
    public void onRowMoved(int fromPosition, int toPosition) {
        // Exchanges the two entries in the list currently shown, then tells the RecyclerView to
        // animate the move.
        Collections.swap(teachersList, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);

    }

    @Override
    public Filter getFilter() {

        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // An empty query restores the full list. Otherwise teachers whose full name
                // contains the query, ignoring case, are kept: "AB" matches a name containing
                // "ab". Lower-casing uses the default locale. This runs on a worker thread, so the
                // shown list is left to publishResults.
                String charString = charSequence.toString();
                FilterResults filterResults = new FilterResults();
                if (charString.isEmpty())
                    filterResults.values = teachersFilterList;
                else {
                    ArrayList<User> filteredList = new ArrayList<>();
                    for (User teacher : teachersFilterList) {
                        if (teacher.getFullName().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(teacher);
                        }
                    }
                    filterResults.values = filteredList;
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Runs on the main thread and replaces the shown list. Later queries still start
                // from teachersFilterList, so typing "a" and then "ab" filters the full list each
                // time.
                teachersList = (ArrayList<User>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * adapterLocation is used to read the teacher from teachersList at the moment the call is
     * placed, including when the user confirms inside the dialog.
     */
    private void callTeacher(int adapterLocation, User teacher, String isVideo) {
        //if user try to call the teacher while being busy

        if (teacher.getConnstatus().equals(Constants.BUSY)) {
            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE);
            sweetAlertDialog.setTitleText(context.getResources().getString(R.string.apologize_busy));
            sweetAlertDialog.setCancelable(false);
            sweetAlertDialog.setConfirmText(context.getResources().getString(R.string.ok));
            sweetAlertDialog.setConfirmClickListener(sDialog -> {
                sweetAlertDialog.dismissWithAnimation();
            });
            sweetAlertDialog.show();
            Utils.changeSweetAlertDialogStyle(sweetAlertDialog, context);
        } else {
            if (state == 1) {


                // Shows the connection-error title with yes and no buttons; yes goes on with the
                // call, and no or cancel only dismisses the dialog.
                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE);
                sweetAlertDialog.setTitleText(context.getResources().getString(R.string.internetConnectionError));
                sweetAlertDialog.setCancelable(true);
                sweetAlertDialog.setConfirmText(context.getResources().getString(R.string.yes));
                sweetAlertDialog.setCancelText(context.getResources().getString(R.string.no));
                sweetAlertDialog.setCancelClickListener(SweetAlertDialog::dismissWithAnimation);
                sweetAlertDialog.setConfirmClickListener(sDialog -> {
                    sweetAlertDialog.dismissWithAnimation();
                    //open room
                    CanMakeCall(isVideo, teachersList.get(adapterLocation));
                });
                sweetAlertDialog.show();
                Utils.changeSweetAlertDialogStyle(sweetAlertDialog, context);

            } else if (state == 0) {

                // Shows the connection-error title without a confirm path, so no call is started.
                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE);
                sweetAlertDialog.setTitleText(context.getResources().getString(R.string.internetConnectionError));
                sweetAlertDialog.setCancelable(true);
                sweetAlertDialog.show();
                Utils.changeSweetAlertDialogStyle(sweetAlertDialog, context);
            } else {
                CanMakeCall(isVideo, teachersList.get(adapterLocation));

            }
        }
    }


    /**
     * Shows the avatar in an untitled dialog with a transparent background, with an ImageView that
     * fills the dialog.
     */
    public void showImage(String picture) {
        final Dialog imageDialog = new Dialog(context);
        imageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        imageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        imageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
            }
        });
        ImageView imageView = new ImageView(context);
        Utils.loadAvatar(context, picture, imageView);
        imageDialog.addContentView(imageView
                , new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageDialog.show();

    }


    /**
     * Sends the teacher id to the server on an io thread and handles the reply on the main thread.
     * With status 200 and canJoinCall true, the provider "agora" opens the Agora screen and any
     * other provider opens the TokBox screen; isVideo is passed on unchanged as "true" or "false".
     * A false or null canJoinCall shows the server's message, and any other status shows the
     * server error string.
     */
    public void CanMakeCall(String isVideo, User teacher) {
        HashMap<String, Object> teacherIdMap = new HashMap<>();


        teacherIdMap.put("teacherId", teacher.getId());
        compositeDisposable.add(new ApiManager().getUserCalls(true).canMakeCall(teacherIdMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (result.getStatusCode() == 200) {
                        if (result.getCanJoinCall() != null) {
                            if (result.getCanJoinCall()) {
                                switch (result.getCallProviderType()) {
                                    case "agora":
                                        AgoraActivity.startActivity(context, isVideo, teacher);
                                        break;
                                    default:
                                        TokBoxCallScreenActvity.startActivity(context, isVideo, teacher);
                                        break;
                                }
                            } else {
                                Toast.makeText(context, result.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(context, result.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        if (context != null)
                            Toast.makeText(context, context.getResources().getString(R.string.server_error), Toast.LENGTH_LONG).show();

                    }
                }, throwable -> {
                    // Connection and host lookup failures show the connection message; any other
                    // error the server error.
                    if ((throwable instanceof ConnectException) || (throwable instanceof UnknownHostException)) {
                        if (context != null)
                            Toast.makeText(context, context.getResources().getString(R.string.internetConnectionError), Toast.LENGTH_LONG).show();
                    } else if (context != null) {
                        Toast.makeText(context, context.getResources().getString(R.string.server_error), Toast.LENGTH_LONG).show();
                    }


                }));
    }


}
