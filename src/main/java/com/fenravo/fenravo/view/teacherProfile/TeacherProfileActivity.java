/*
 * Shows a teacher's profile, lets the student mark the teacher as a favourite or get notified
 * about them, and starts a voice or video call. The teacher arrives either as Gson JSON or as an
 * id that is looked up in the default Realm. It is then stored on the TeachersViewModel, which the
 * tabbed fragments and every button handler read. A call click checks camera and microphone
 * permissions, then the teacher's status and the network state, and then asks the view model
 * whether a call may start. The LiveData answer opens the call screen using the video flag and
 * teacher stored in fields beforehand.
 */
package com.fenravo.fenravo.view.teacherProfile;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.fenravo.common.Constants;
import com.fenravo.common.ViewModel.ConnectionStateMonitor;
import com.fenravo.common.ViewPagerAdapter;
import com.fenravo.common.base.BaseMVVMActivity;
import com.fenravo.common.utils.TabletTransformer;
import com.fenravo.common.utils.Utils;
import com.fenravo.common.view.widget.TextViewCalibriBold;
import com.fenravo.fenravo.Model.User;
import com.fenravo.fenravo.R;
import com.fenravo.fenravo.logger.Logger;
import com.fenravo.fenravo.socket.SocketClientListener;
import com.fenravo.fenravo.view.agora.AgoraActivity;
import com.fenravo.fenravo.view.tokbox.TokBoxCallScreenActvity;
import com.fenravo.fenravo.viewModel.TeachersViewModel;

import de.hdodenhof.circleimageview.CircleImageView;

import io.realm.Realm;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import pub.devrel.easypermissions.EasyPermissions;

public class TeacherProfileActivity extends BaseMVVMActivity<TeachersViewModel> {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TextViewCalibriBold tv_name;
    private CircleImageView civStatus;

    private CircleImageView civProfileImage;
    private MaterialRatingBar ratingBar;
    private CircleImageView btnVoiceCall, btnVideoCall;

    private AppCompatCheckBox notifyCheckBox;

    private Realm realm;
    /**
     * Holds the favourite menu item only after the user has tapped it; until then it is null, so
     * the favourite observer skips the icon swap.
     */
    MenuItem favMenItem;
    /**
     * Holds "true" or "false" as a string, set by callTeacher before the availability request and
     * read by the call observer when it launches the call screen.
     */
    private String IsVideo;

    // connection state reported by ConnectionStateMonitor: 0 not connected, 1 mobile data
    private int state = 2;
    /**
     * Holds the trimmed teacher copy built by callTeacher, set in CanMakeCall so the asynchronous
     * call observer knows whom to call.
     */
    User TeacherUser;
    /**
     * Opens the profile by id; the teacher is then looked up in the local Realm, and the screen
     * closes if no record matches.
     */
    public static void start(Context context, String teacherId) {
        Intent intent = new Intent(context, TeacherProfileActivity.class);
        intent.putExtra("TEACHER_ID", teacherId);
        context.startActivity(intent);
    }

    /**
     * Passes the whole teacher as JSON; fillTeacherProfileData tries this extra before the id.
     */
    public static void start(Context context, User teacher) {
        Intent intent = new Intent(context, TeacherProfileActivity.class);
        intent.putExtra("TEACHER_MODEL", new Gson().toJson(teacher));
        context.startActivity(intent);
    }


    @Override
    protected Class<TeachersViewModel> getViewModelClass() {
        return TeachersViewModel.class;
    }

    @Override
    protected void initOnCreate(Bundle savedInstanceState) {

    }

    @Override
    protected int getContentResourceID() {
        return R.layout.activity_teacher_profile;
    }

    @Override
    protected void initViews() {
        Logger.logEvent(this,"teacherProfile");
        viewPager = findViewById(R.id.viewpager);
        tv_name = findViewById(R.id.tv_name);
        civProfileImage = findViewById(R.id.civ_teacher_image);
        civStatus = findViewById(R.id.civ_status);
        ratingBar = findViewById(R.id.ratingBar);
        btnVoiceCall = findViewById(R.id.iv_voice_call);
        notifyCheckBox = findViewById(R.id.iv_noti);
        btnVideoCall = findViewById(R.id.iv_video_call);
        tabLayout = findViewById(R.id.tabs);


        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            // setTextAlignment exists only from API 17, so older devices keep the default
            // alignment.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                toolbar.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            }
            toolbar.setTitleTextColor(getResources().getColor(R.color.colorWhite));
            // setSupportActionBar must run before getSupportActionBar, which would otherwise
            // return null on the next lines.
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

    }

    @Override
    protected void setViewsData() {

        // The Realm must be open before fillTeacherProfileData, whose id fallback queries it;
        // onDestroy closes it.
        realm = Realm.getDefaultInstance();
        fillTeacherProfileData();
        // With no teacher the screen is already finishing.
        if (viewModel.getTeacher() == null) return;
        setupViewPager(viewPager);
        // Every connectivity change updates state, which callTeacher reads, and reconnects the
        // socket client if it has dropped.
        ConnectionStateMonitor connectionStateMonitor = new ConnectionStateMonitor(this);
        connectionStateMonitor.observe(this, connectionState -> {
            this.state=connectionState;
            if(!SocketClientListener.InitInstance().isConnected)
                SocketClientListener.socketClient.Reconnect();
        });
        btnVoiceCall.setOnClickListener(v -> {
            // Voice and video calls both need camera and microphone; request code 2 marks a voice
            // call so onRequestPermissionsResult can resume it once the user grants.
            String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
            if (EasyPermissions.hasPermissions(this, permissions)) {
                if(viewModel.getTeacher().isFav()){
                    Logger.logEvent(this,"FavoriteTeachers_ShowProfile_CallTeacherByAudio");
                }else {
                    Logger.logEvent(this,"TeacherList-ShowProfile_CallTeacherByAudio");

                }
                callTeacher(viewModel.getTeacher(), "false");
            } else {
                EasyPermissions.requestPermissions(this, getString(R.string.permission_request), 2, permissions);
            }
        });

        btnVideoCall.setOnClickListener(v -> {
            String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
            if (EasyPermissions.hasPermissions(this, permissions)) {

                if(viewModel.getTeacher().isFav()){
                    Logger.logEvent(this,"FavoriteTeachers_ShowProfile_CallTeacherByVideo");
                }else {
                    Logger.logEvent(this,"TeacherList_ShowProfile_CallTeacherByVideo");

                }
                callTeacher(viewModel.getTeacher(), "true");
            } else {
                // Request code 1 marks a video call for onRequestPermissionsResult.
                EasyPermissions.requestPermissions(this, getString(R.string.permission_request), 1, permissions);
            }
        });
        // InitData has already set the box from the teacher's flag before this listener is
        // attached, so the initial state sends no request; the outcome arrives through the
        // subscribe-status observer.
        notifyCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> viewModel.addToNotificationList(isChecked));

    }

    @Override
    protected void initViewModelListeners() {
        observeCanMakeCall();
        // LOADING shows or hides the progress dialog. On SUCCESS a 401 only shows the message, and
        // any other status flips the teacher's current isFav and swaps the icon to match; for
        // example, a teacher who was a favourite gets the unfav icon and isFav false.
        viewModel.getChangeTeacherFavStatusObserver().observe(this, resourceFull -> {
            switch (resourceFull.whichState()) {
                case LOADING:
                    if (resourceFull.isLoading()) {
                        showAlertDialog();
                    } else {
                        hideAlertDialog();
                    }
                    break;
                case SUCCESS:
                    if (resourceFull.fetchData() != null) {
                        if(resourceFull.fetchData().getStatusCode()==401) {
                            Toast.makeText(this, resourceFull.fetchData().getMessage(), Toast.LENGTH_LONG).show();

                        }else {
                        Toast.makeText(this, resourceFull.fetchData().getMessage(), Toast.LENGTH_LONG).show();
                        if (viewModel.getTeacher().isFav()) {
                            Logger.logEvent(this,"RemoveTeacherFromFavorites");
                            if (favMenItem != null) {
                                favMenItem.setIcon(ContextCompat.getDrawable(this, R.drawable.unfav));
                            }
                            realm.beginTransaction();
                            viewModel.getTeacher().setFav(false);
                            realm.commitTransaction();
                        } else {
                            Logger.logEvent(this,"AddTeacherToFavorites");

                            if (favMenItem != null) {

                                favMenItem.setIcon(ContextCompat.getDrawable(this, R.drawable.fav));
                            }
                            realm.beginTransaction();
                            viewModel.getTeacher().setFav(true);
                            realm.commitTransaction();
                        }
                    }
                }
                    break;
                case ERROR:
                    Toast.makeText(this, getString(resourceFull.fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();
                    break;
            }
        });
        // Unlike the favourite observer, this one shows the server message for every reply,
        // including 401; the flag flips only for other codes, and a null body shows the
        // server-error text.
        viewModel.getChangeTeacherSubscribeStatusObserver().observe(this, resourceFull -> {
            switch (resourceFull.whichState()) {
                case LOADING:
                    if (resourceFull.isLoading()) {
                        showAlertDialog();
                    } else {
                        hideAlertDialog();
                    }
                    break;
                case SUCCESS:
                    if (resourceFull.fetchData() != null) {

                        Toast.makeText(this, resourceFull.fetchData().getMessage(), Toast.LENGTH_LONG).show();
                        if(resourceFull.fetchData().getStatusCode()!=401) {
                            // The new state is the opposite of the stored flag, not the box value
                            // the user chose; for example, a notified teacher ends up with the box
                            // unchecked and isNotified false.
                            if (viewModel.getTeacher().isNotified()) {
                                Logger.logEvent(this,"RemoveTeacherFromNotify");

                                notifyCheckBox.setChecked(false);
                                realm.beginTransaction();
                                viewModel.getTeacher().setNotified(false);
                                realm.commitTransaction();
                            } else {
                                Logger.logEvent(this,"AddTeacherToNotify");
                                notifyCheckBox.setChecked(true);
                                realm.beginTransaction();
                                viewModel.getTeacher().setNotified(true);
                                realm.commitTransaction();
                            }

                        }
                    }else {
                        Toast.makeText(this, getResources().getString(R.string.server_error), Toast.LENGTH_LONG).show();

                    }

                    break;
                case ERROR:
                    Toast.makeText(this, getString(resourceFull.fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();
                    break;
            }
        });

    }


    /**
     * Gson returns null when the TEACHER_MODEL extra is absent, so the id path runs. A Realm match
     * is copied out with copyFromRealm, so the view model holds an unmanaged object. With no match
     * the activity finishes and InitData is skipped.
     */
    private void fillTeacherProfileData() {


        viewModel.setTeacher(new Gson().fromJson(getIntent().getStringExtra("TEACHER_MODEL"), User.class));
        if(viewModel.getTeacher()==null) {
            String userId = getIntent().getStringExtra("TEACHER_ID");
            viewModel.setTeacher(realm.where(User.class).equalTo("id", userId).findFirst());

            if (viewModel.getTeacher() != null) {
                viewModel.setTeacher(realm.copyFromRealm(viewModel.getTeacher()));
            }
        }
        if (viewModel.getTeacher() == null) {
            finish();
        } else {
            InitData();
        }
    }

    /**
     * Fills the header (name, avatar, rating and notify box) and colours the status dot from
     * connstatus.
     */
    private void InitData() {

            if(viewModel.getTeacher()!=null) {

                if (viewModel.getTeacher().isNotified())
                    notifyCheckBox.setChecked(true);
                tv_name.setText(viewModel.getTeacher().getFullname());
                Utils.loadAvatar(this,viewModel.getTeacher().getAvatarurl(), civProfileImage);
                ratingBar.setRating(Float.valueOf(viewModel.getTeacher().getTotalRate()));
            }
            // Any status other than online or busy, or none, is coloured as offline.
            if (viewModel.getTeacher().getConnstatus() == null || viewModel.getTeacher().getConnstatus().equals(Constants.OFFLINE)) {
                civStatus.setColorFilter(ContextCompat.getColor(this, R.color.colorOffline));
            } else if (viewModel.getTeacher().getConnstatus().equals(Constants.ONLINE)) {
                civStatus.setColorFilter(ContextCompat.getColor(this, R.color.colorOnline));
            } else if (viewModel.getTeacher().getConnstatus().equals(Constants.BUSY)) {
                civStatus.setColorFilter(ContextCompat.getColor(this, R.color.colorBusy));
            } else {
                civStatus.setColorFilter(ContextCompat.getColor(this, R.color.colorOffline));
            }
        }



    /**
     * Builds three tabs in the order profile, schedule and comments. The schedule tab gets only
     * the id, the ratings tab the full teacher, and the experience tab reads the teacher from the
     * shared view model.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new TeacherProfileExperienceFragment(), getString(R.string.profile));
        adapter.addFragment(new TeacherProfileScheduleFragment(viewModel.getTeacher().getId()), getString(R.string.schedule));
        adapter.addFragment(new TeacherProfileRatingsFragment(viewModel.getTeacher()), getString(R.string.comments));
        viewPager.setAdapter(adapter);
        viewPager.setPageTransformer(true, new TabletTransformer());
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.fav_menu, menu);
        // The first item of fav_menu gets the icon matching the teacher's current isFav.
        if (viewModel.getTeacher().isFav()) {
            menu.getItem(0).setIcon(ContextCompat.getDrawable(this, R.drawable.fav));
        } else {
            menu.getItem(0).setIcon(ContextCompat.getDrawable(this, R.drawable.unfav));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.fav:
                // Stores the tapped item so the favourite observer can swap its icon once the
                // server answers.
                favMenItem = item;
                viewModel.changeFavoriteStatus();
                return true;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Starts false for an empty result, as when the request is cancelled, and ANDs each grant;
        // for example, {GRANTED, DENIED} gives true and then false. The call resumes only when
        // every permission is granted, using the request code set in the click handlers.
        boolean isAllAllowed = grantResults.length > 0;
        for (int grantResult : grantResults) {
            isAllAllowed = isAllAllowed & grantResult == PackageManager.PERMISSION_GRANTED;
        }

        if (isAllAllowed) {
            if (requestCode == 1) {
                callTeacher(viewModel.getTeacher(), "true");
            } else if (requestCode == 2) {
                callTeacher(viewModel.getTeacher(), "false");
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.permission_request), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Copies only the call-related fields into a fresh User. Offline and busy teachers get a
     * message. Otherwise, state 1 asks for confirmation, 0 shows an error dialog, and any other
     * value, including the initial 2 before the monitor reports, goes straight to CanMakeCall. A
     * null connstatus makes equals throw, and the catch then shows the not-available message and
     * closes the screen.
     */
    private void callTeacher(User user, String isVideo) {

        this.IsVideo = isVideo;
        User teacherItem = new User();
        try {
            teacherItem.setSinchId(user.getSinchId());
            teacherItem.setAvatarurl(user.getAvatarurl());
            teacherItem.setUserName(user.getUsername());
            teacherItem.setFullName(user.getFullname());
            teacherItem.setId(user.getId());
            teacherItem.setEmail(user.getEmail());
            teacherItem.setPhone(user.getPhone());
            teacherItem.setLogged_in(user.isLogged_in());
            teacherItem.setConnstatus(user.getConnstatus());

            if (teacherItem.getConnstatus().equals(Constants.OFFLINE)) {
                Toast.makeText(this, getResources().getString(R.string.teacher_is_offline), Toast.LENGTH_LONG).show();
            } else if (teacherItem.getConnstatus().equals(Constants.BUSY)) {
                Toast.makeText(this, getResources().getString(R.string.teacher_is_busy_now), Toast.LENGTH_LONG).show();
            } else {
                if (state == 1) {
                    ShowAlertNetwork(teacherItem, isVideo);
                } else if (state == 0) {
                    SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
                    pDialog.setTitleText(getResources().getString(R.string.internetConnectionError));
                    pDialog.setCancelable(true);
                    pDialog.show();
                    Utils.changeSweetAlertDialogStyle(pDialog,this);
                } else {
                    CanMakeCall(teacherItem.getId(), teacherItem);
                }
            }

        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.teacher_is_Not_aVa), Toast.LENGTH_LONG).show();
            finish();
        }

    }

    /**
     * Confirming continues with CanMakeCall; cancelling only dismisses the dialog, so no call is
     * made.
     */
    public void ShowAlertNetwork(User teacherItem, String isVideo) {
        this.IsVideo = isVideo;
        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
        pDialog.setTitleText(getResources().getString(R.string.internetConnectionError));
        pDialog.setCancelable(true);
        pDialog.setConfirmText(getResources().getString(R.string.yes));
        pDialog.setCancelText(getResources().getString(R.string.no));
        pDialog.setCancelClickListener(sweetAlertDialog -> pDialog.dismissWithAnimation());
        pDialog.setConfirmClickListener(sweetAlertDialog -> {
            pDialog.dismissWithAnimation();
            CanMakeCall(teacherItem.getId(), teacherItem);
        });
        pDialog.show();
        Utils.changeSweetAlertDialogStyle(pDialog,this);

    }

    /**
     * TeacherUser is stored before the request because the observer reads it when the answer
     * arrives.
     */
    public void CanMakeCall(String id,User teacherItem ) {
        this.TeacherUser = teacherItem;
        viewModel.canMakeCall(id);
    }
    /**
     * A null canJoinCall shows the server message. True opens AgoraActivity when the provider is
     * "agora" and TokBoxCallScreenActvity for any other value, and false does nothing. Both
     * launches use the IsVideo and TeacherUser from the latest call attempt.
     */
    private void observeCanMakeCall(){
        viewModel.getCanMakeCallObserver().observe(this, can -> {
            switch (can.whichState()){
                case LOADING:
                    if (can.isLoading()) {
                        showAlertDialog();
                    } else {
                        hideAlertDialog();
                    }
                    break;
                case SUCCESS:
                    if (can.fetchData().getCanJoinCall() != null) {

                        if (can.fetchData().getCanJoinCall()) {

                            if(can.fetchData().getCallProviderType().equals("agora")) {
                                AgoraActivity.startActivity(TeacherProfileActivity.this,IsVideo,TeacherUser);
                            }else {
                                TokBoxCallScreenActvity.startActivity(TeacherProfileActivity.this,IsVideo,TeacherUser);
                            }
                        }
                    } else {
                        Toast.makeText(this,  can.fetchData().getMessage(), Toast.LENGTH_LONG).show();
                    }
                    break;
                case ERROR:
                    Toast.makeText(this, getResources().getString(can.fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();
                    break;
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The Realm instance opened in setViewsData goes with the screen.
        if (realm != null) realm.close();
        super.onDestroy();
    }
}
