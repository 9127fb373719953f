/*
 * Runs the home screen of a signed-in account. It chooses the layout and the bottom tabs from the
 * stored account, builds the side drawer, and keeps a notification badge on the toolbar. Each time
 * the options menu is prepared, updateUserData fetches the Firebase messaging token and hands it
 * to the view model. The observer of that update then sets the toolbar and launcher badges and may
 * open rating, survey or forced-update flows. Launch extras and static deep-link flags decide in
 * handleIntent whether a dialog or tab appears or the home preview plays. logOut clears local data
 * before the server request, and the logout observer finishes it.
 */
package com.fenravo.fenravo.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.NavController;
import androidx.navigation.NavOptions;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.fenravo.common.Constants;
import com.fenravo.common.ViewModel.ConnectionStateMonitor;
import com.fenravo.common.base.BaseMVVMActivity;
import com.fenravo.common.networking.RetrofitExceptionHandler;
import com.fenravo.common.utils.CallStatus;
import com.fenravo.common.utils.DeepLinkConstants;
import com.fenravo.common.utils.DialogUtils;
import com.fenravo.common.utils.SharedPrefUtil;
import com.fenravo.common.utils.Utils;
import com.fenravo.common.view.widget.ButtonCalibriBold;
import com.fenravo.common.view.widget.TextViewCalibriBold;
import com.fenravo.common.view.widget.TextViewUniqueLight;
import com.fenravo.fenravo.API.ApiManager;
import com.fenravo.fenravo.Adapters.NavigationExpandableListAdapter;
import com.fenravo.fenravo.Model.ResponseModel;
import com.fenravo.fenravo.Model.SideMenuItem;
import com.fenravo.fenravo.Model.User;
import com.fenravo.fenravo.R;
import com.fenravo.fenravo.Utils.AccountPreference;
import com.fenravo.fenravo.Utils.BadgeDrawable;
import com.fenravo.fenravo.Utils.MovableFloatingActionButton;
import com.fenravo.fenravo.Utils.Perference;
import com.fenravo.fenravo.Utils.QuranInstance;
import com.fenravo.fenravo.logger.Logger;
import com.fenravo.fenravo.socket.SocketClientListener;
import com.fenravo.fenravo.view.ContactUs.ContactUsActivity;
import com.fenravo.fenravo.view.authentication.LoginActivity;
import com.fenravo.fenravo.view.info.AboutUsActivity;
import com.fenravo.fenravo.view.invitation.InvitationActivity;
import com.fenravo.fenravo.view.packages.BalanceReportActivity;
import com.fenravo.fenravo.view.plan.AddPlanActivity;
import com.fenravo.fenravo.view.plan.StudentPlansActivity;
import com.fenravo.fenravo.view.programs.ProgramsActivity;
import com.fenravo.fenravo.view.settings.AccountsActivity;
import com.fenravo.fenravo.view.settings.SettingActivity;
import com.fenravo.fenravo.view.studentProfile.ProfileActivity;
import com.fenravo.fenravo.view.survey.SurveyActivity;
import com.fenravo.fenravo.view.teacherNotification.NotifyTeacherListActivity;
import com.fenravo.fenravo.view.teacherProfile.VideoActivity;
import com.fenravo.fenravo.view.teachers.NotificationListActivity;
import com.fenravo.fenravo.view.transferBalance.TransferBalanceActivity;
import com.fenravo.fenravo.viewModel.MainViewModel;

import de.hdodenhof.circleimageview.CircleImageView;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.plugin.common.MethodChannel;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import me.leolin.shortcutbadger.ShortcutBadger;

import pub.devrel.easypermissions.EasyPermissions;

import timber.log.Timber;

public class Main2Activity extends BaseMVVMActivity<MainViewModel> implements EasyPermissions.PermissionCallbacks {
    private Toolbar toolbar;
    private BottomNavigationView bottomNavView;
    NavController navController;
    private MovableFloatingActionButton fab;
    ExpandableListView expandableListView;
    NavigationExpandableListAdapter expandableListAdapter;

    protected MenuItem itemNotif;
    private CircleImageView civProfilePic;
    private TextViewCalibriBold tvName;
    private TextViewCalibriBold tvBalance;
    private DrawerLayout drawerLayout;
    User user;
    SweetAlertDialog endCallMessageDialog;
    boolean isCompleteLogout = true;
    private NavigationView navigationView;

    /**
     * Puts the count text on the badge layer of a layered icon. The icon needs a layer with id
     * ic_badge. An existing BadgeDrawable in that layer is updated in place, and any other layer
     * content is replaced by a new badge.
     */
    public static void setBadgeCount(Context context, LayerDrawable icon, String count) {

        BadgeDrawable badge;

        // Reuse drawable if possible
        Drawable reuse = icon.findDrawableByLayerId(R.id.ic_badge);
        // The instanceof check already rejects null, so a missing layer or a layer holding some
        // other drawable both lead to a new badge.
        if (reuse != null && reuse instanceof BadgeDrawable) {
            badge = (BadgeDrawable) reuse;
        } else {
            badge = new BadgeDrawable(context);
        }

        // mutate gives this icon its own drawable state, so the badge does not show on other
        // places that were loaded from the same resource.
        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_badge, badge);

        badge.setCount(count);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // itemNotif is kept so the update-FCM observer can draw the unread count on this item's
        // icon.
        getMenuInflater().inflate(R.menu.notification_menu, menu);
        itemNotif = menu.findItem(R.id.fav);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Opening the notification list also clears the badge. The menu is rebuilt and the unread
        // count is fetched again, so the badge shows only what the server still reports.
        if (id == R.id.fav) {
            Intent myIntent = new Intent(Main2Activity.this, NotificationListActivity.class);
            startActivity(myIntent);
            removeBadge();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Uses the video URL already held by the view model's LiveData when one has loaded. Otherwise
     * it requests the ads, and the video-ads observer opens the video when the response arrives.
     */
    private void openVideoActivity() {
        if (viewModel.getVideoAdsResponseObserver().getValue() != null && viewModel.getVideoAdsResponseObserver().getValue().fetchData() != null &&
                viewModel.getVideoAdsResponseObserver().getValue().fetchData().getItem() != null)
            VideoActivity.start(this, viewModel.getVideoAdsResponseObserver().getValue().fetchData().getItem().getUrl(), getString(R.string.get_to_know));
        else
            viewModel.loadVideoAds();
    }

    /**
     * invalidateOptionsMenu leads to onPrepareOptionsMenu, which inflates a fresh icon with no
     * badge and fetches the count again. ShortcutBadger clears the count on the launcher icon.
     */
    private void removeBadge() {
        invalidateOptionsMenu();
        ShortcutBadger.removeCount(this);

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is cleared and inflated again, so any badge drawn on the old icon is dropped
        // before updateUserData asks for the current count.
        menu.clear();
        getMenuInflater().inflate(R.menu.notification_menu, menu);
        itemNotif = menu.findItem(R.id.fav);
        // Each menu preparation starts a token fetch and an FCM update request. itemNotif is
        // assigned just above, so the success observer can use its icon.
        updateUserData();
        return true;
    }

    @Override
    protected void initOnCreate(Bundle savedInstanceState) {
        // Clearing Database
        try (Realm realmInstance = Realm.getDefaultInstance()) {
            // deleteAll runs as an asynchronous transaction. Closing this instance when the try
            // block ends does not wait for that transaction.
            realmInstance.executeTransactionAsync(realm -> realm.deleteAll());
        }

        try {
            // Failures while starting the socket client are only logged, so the screen still opens
            // without a connection.
            SocketClientListener.InitInstance();
        } catch (Exception ex) {
            Log.e("onException", ex.toString());

        }
        ConnectionStateMonitor connectionStateMonitor = new ConnectionStateMonitor(this);

        // The monitor is tied to this activity's lifecycle. On each network state it reports, the
        // socket reconnects if it is not connected, whatever the new state is.
        connectionStateMonitor.observe(this, networkState -> {
            if (!SocketClientListener.InitInstance().isConnected) {
                SocketClientListener.socketClient.Reconnect();
            }
        });

    }

    @Override
    protected Class<MainViewModel> getViewModelClass() {
        return MainViewModel.class;
    }

    @Override
    protected int getContentResourceID() {
        // An account with a non-empty parent that is not a dependent manager gets activity_main2,
        // and every other case gets activity_main3, including no stored user. The user field
        // stored here is also read by initViews when it builds the bottom navigation.
        user = AccountPreference.getUser();
        if (user != null && user.getParent() != null && !user.getParent().isEmpty() && !user.isDependentManager())
            return R.layout.activity_main2;
        else return R.layout.activity_main3;
    }

    @Override
    protected void initViews() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        bottomNavView = findViewById(R.id.bottom_nav_view);
        fab = findViewById(R.id.fab);
        navigationView = findViewById(R.id.nav_view);
        drawerLayout = findViewById(R.id.drawer_layout);

        // The layout holds the nav host fragment, toolbar and drawer, so navigation and the drawer
        // are set up only after these views are found.
        setUpBottomNavigation(user);

        setupNavigationDrawer();
        fab.setOnClickListener(v -> openEngati());

        // The student preferences are fetched only while the isDoneSubmit flag is unset. A missing
        // flag counts as false.
        if (!SharedPrefUtil.getSharedPref(getApplicationContext()).read("isDoneSubmit", false)) {
            getData();
        }

        checkisEngati();
    }

    /**
     * Handles two launch extras, and both can apply together. isEngati opens the external chat
     * link. Donation selects the donate tab, whose listener navigates there and rebuilds the
     * drawer before the drawer is built once more here.
     */
    private void checkisEngati() {
        if (getIntent().getExtras() != null) {
            Boolean isDonation = getIntent().getBooleanExtra("Donation", false);
            Boolean isEngati = getIntent().getBooleanExtra("isEngati", false);
            if (isEngati) {
                openEngati();
            }
            if (isDonation) {
                bottomNavView = findViewById(R.id.bottom_nav_view);
                bottomNavView.setSelectedItemId(R.id.navigation_donate);
                setupNavigationDrawer();

            }
        }
    }

    private void openEngati() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/15550100000"));
        startActivity(browserIntent);
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing when the activity is destroyed would keep a window of the dead
        // activity, so it is dismissed before super.onDestroy.
        if (endCallMessageDialog != null) {
            endCallMessageDialog.dismiss();
        }

        // Disposing the getData subscription stops its callbacks from making Toasts after the
        // activity is gone.
        if (preferencesDisposable != null) {
            preferencesDisposable.dispose();
        }

        super.onDestroy();
    }

    @Override
    protected void setViewsData() {

        handleIntent();
        viewModel.getRateRequest();
    }

    void updateUserData() {

        // The token is fetched asynchronously. On failure, only a log line is written. With a
        // stored user, the token and user go to the view model, whose response the update-FCM
        // observer handles. With no stored user, the login screen opens.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        Timber.e("Fetching FCM registration token failed %s", task.getException());
                        return;
                    }
                    String  token = task.getResult();
                    User user = AccountPreference.getUser();

                    if (user != null) {
                        viewModel.updateFCM(token, user);
                    } else {
                        startActivity(new Intent(Main2Activity.this, LoginActivity.class));

                    }
                });

    }
    /**
     * Launch extras decide what the home screen shows first. Without extras, the home preview
     * plays. With extras, at most one of these happens, checked in order: a message dialog, one
     * deep-link tab, a share sheet, or the gift dialog. Only when none applies does the preview
     * play.
     */
    private void handleIntent() {
        boolean useHomePreview = true;
        if (getIntent().getExtras() != null) {
            useHomePreview = false;
            // fromNotification opens the notification list on top of this screen. Any other branch
            // below still runs too.
            if (getIntent().getExtras().getBoolean("fromNotification", false)) {
                startActivity(new Intent(Main2Activity.this, NotificationListActivity.class));
            }
            boolean isNew = getIntent().getExtras().getBoolean("isNew", false);

            // Example: isNew true with freeMin 30 skips every branch below and shows the gift
            // dialog for 30 minutes. isNew true with freeMin 0 takes the dialog and deep-link
            // branches instead.
            float minutes = getIntent().getExtras().getFloat("freeMin", 0);

            String title = getIntent().getExtras().getString("evaluation_title", "");
            String messsage = getIntent().getExtras().getString("evaluation_message", "");
            String displayType = getIntent().getExtras().getString("display_type", "");

            // new users with free minutes skip the home preview
            if (!isNew || !(minutes > 0)) {
                // A dialog needs both a display type and a message; the title may be empty. The
                // addPlan type adds an OK action that opens plan creation, and any other type only
                // shows title and message.
                if (displayType != null && !displayType.isEmpty() && messsage != null && !messsage.isEmpty()) {
                    if (Objects.equals(displayType, "addPlan")) {
                        DialogUtils.showTitleAndConfirmDialog(this, title, messsage, getResources().getString(R.string.ok), true, () -> startActivity(new Intent(this, AddPlanActivity.class)));
                    } else
                        DialogUtils.showTitleMessageDialog(this, title, messsage);

                } else if (DeepLinkConstants.OPEN_DEPENDENT && bottomNavView != null && user != null && (user.getParent() == null || user.getParent().isEmpty())) {
                    bottomNavView.setSelectedItemId(R.id.navigation_dependents);
                    // The deep-link flags are static, so each is cleared once used to keep the
                    // link from firing again when this screen is next created.
                    DeepLinkConstants.OPEN_DEPENDENT = false;
                } else if (DeepLinkConstants.OPEN_SESSIONS && bottomNavView != null) {
                    bottomNavView.setSelectedItemId(R.id.navigation_sessions);
                    DeepLinkConstants.OPEN_SESSIONS = false;
                } else if (DeepLinkConstants.TEACHER_LIST && bottomNavView != null) {
                    bottomNavView.setSelectedItemId(R.id.navigation_teachers);
                    DeepLinkConstants.TEACHER_LIST = false;
                } else if (DeepLinkConstants.SHARE_APP) {
                    Utils.Share("https://app.example/", this);
                    DeepLinkConstants.SHARE_APP = false;
                    Logger.logEvent(this, "shareApp");
                } else {
                    // No dialog or deep link applied, so the home preview plays after all.
                    useHomePreview = true;
                }
            } else ShowGiftDialog(minutes);
        }
        if (useHomePreview) viewModel.getPlayHomePreviewObserver().setValue(true);
    }

    @Override
    protected void initViewModelListeners() {
        // Handles the FCM update response. On status 200 it sets both badges from the unread
        // count. It may also open the rating dialog or the survey, and it may force an update.
        // LOADING shows or hides the progress dialog, and ERROR shows the mapped error text.
        viewModel.getUpdateFCMResponse().observe(this, apiResource -> {
            switch (apiResource.whichState()) {
                case SUCCESS:
                    ResponseModel responseModel = apiResource.fetchData();
                    if (responseModel != null && responseModel.getStatusCode() == 200) {
                        // Example: an unread count of 3 becomes the text "3" on the toolbar badge
                        // and a count of 3 on the launcher icon. Zero removes only the launcher
                        // count. The toolbar icon was inflated without a badge, so it shows none.
                        if (responseModel.getUnreadnotification() != 0) {
                            setBadgeCount(Main2Activity.this, (LayerDrawable) itemNotif.getIcon(), "" + responseModel.getUnreadnotification());
                            ShortcutBadger.applyCount(this, responseModel.getUnreadnotification());
                        } else {
                            ShortcutBadger.removeCount(this);

                        }
                        if (responseModel.isShowRateAppMessage()) {
                            RatingDialogFragment ratingDialogFragment = new RatingDialogFragment();
                            ratingDialogFragment.show(getSupportFragmentManager(), ratingDialogFragment.getTag());
                        }
                        if (responseModel.isShowSurvey() && responseModel.getSurvey() != null) {
                            // The survey goes to SurveyActivity as a JSON string in the survey
                            // extra, serialized with Gson.
                            String surveyJson = new Gson().toJson(responseModel.getSurvey());
                            Intent myIntent = new Intent(this, SurveyActivity.class);
                            myIntent.putExtra("survey", surveyJson);
                            startActivity(myIntent);
                        }

                        if (responseModel.isForceUpdate())
                            Perference.forceUpdate("com.fenravo.elsafa", this);

                    }
                    break;
                case LOADING:
                    if (apiResource.isLoading()) {
                        showAlertDialog();
                    } else
                        hideAlertDialog();

                    break;
                case ERROR:
                    Toast.makeText(this, getString(apiResource.fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();
                    break;

            }
        });
        // Shows the remaining balance in the drawer header. The isUnlimited preference takes
        // priority and shows the unlimited label instead of the formatted minutes.
        viewModel.getConsumedMinutesResponse().observe(this, apiResource -> {
            switch (apiResource.whichState()) {
                case SUCCESS:
                    if (apiResource.fetchData().getStatusCode() == 200) {
                        boolean unimited = SharedPrefUtil.getSharedPref(getApplicationContext()).read("isUnlimited", false);
                        if (unimited)
                            tvBalance.setText(getResources().getString(R.string.Unlimited));
                        else
                            tvBalance.setText(apiResource.fetchData().getRemainingFormateMinitues() + " " + getResources().getString(R.string.minutes));
                    }
                    break;
                case ERROR:
                    Toast.makeText(this, getString(apiResource.fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();
                    break;

            }
        });
        // An approved upgrade ends this session. It requires a non-null acceptance date. The type
        // ToDependentManager always qualifies, and ToStudent qualifies only when the current user
        // has a parent. Any other type, or no date, changes nothing.
        viewModel.getUpgradeRequestResponse().observe(this, apiResource -> {
            switch (apiResource.whichState()) {
                case SUCCESS:
                    if (apiResource.fetchData().getStatusCode() == 200) {
                        if (apiResource.fetchData().getUpgradeAcceptanceDate() != null) {

                            if (apiResource.fetchData().getRequestToUpgradeType().equals("ToDependentManager")) {
                                Toast.makeText(this, getResources().getString(R.string.upgrade_request_approved), Toast.LENGTH_SHORT).show();
                                // Cleared before logOut so the logout observer removes just this
                                // account and does not run a complete logout.
                                isCompleteLogout = false;
                                logOut();
                            } else if (apiResource.fetchData().getRequestToUpgradeType().equals("ToStudent") && user.getParent() != null) {
                                Toast.makeText(this, getResources().getString(R.string.upgrade_request_approved), Toast.LENGTH_SHORT).show();
                                isCompleteLogout = false;
                                logOut();
                            }

                        }
                    }
                    break;
                case ERROR:
                    Toast.makeText(this, getString(apiResource.fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();
                    break;

            }
        });

        // Completes a logout that logOut started. On status 200 it removes either all accounts or
        // only the current one, as isCompleteLogout decides, then restarts from the splash screen.
        // Any other status shows the server message and keeps the user here.
        viewModel.getLogoutResponse().observe(this, apiResource -> {
            switch (apiResource.whichState()) {
                case SUCCESS:
                    if (apiResource.fetchData().getStatusCode() == 200) {
                        Logger.logEvent(Main2Activity.this, "logout");
                        if (isCompleteLogout)
                            AccountPreference.completeLogout();
                        else
                            AccountPreference.removeCurrentAccount();
                        SplashActivity.start(this);
                    } else
                        Toast.makeText(this, apiResource.fetchData().getMessage(), Toast.LENGTH_LONG).show();

                    break;
                case LOADING:
                    if (apiResource.isLoading()) {
                        showAlertDialog();
                    } else
                        hideAlertDialog();

                    break;
                case ERROR:
                    Toast.makeText(this, getString(apiResource.fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();
                    break;

            }
        });

        // Selects the tab a deep link asks for while this screen is showing. The dependents rule
        // for a parentless user matches handleIntent.
        viewModel.getDeepLinkNavigation().observe(this, deepLinkType -> {
            if (deepLinkType == null) return;

            if (deepLinkType == DeepLinkConstants.DEEP_LINK_TYPE.DEPENDENT && bottomNavView != null && user != null && (user.getParent() == null || user.getParent().isEmpty())) {
                bottomNavView.setSelectedItemId(R.id.navigation_dependents);
                return;
            } else if (DeepLinkConstants.DEEP_LINK_TYPE.SESSIONS == deepLinkType && bottomNavView != null) {
                bottomNavView.setSelectedItemId(R.id.navigation_sessions);
                return;
            } else if (DeepLinkConstants.DEEP_LINK_TYPE.TEACHERS == deepLinkType && bottomNavView != null) {
                bottomNavView.setSelectedItemId(R.id.navigation_teachers);
                // Clearing the static flag stops handleIntent from selecting the teachers tab
                // again on a later launch.
                DeepLinkConstants.TEACHER_LIST = false;
            }

        });
        // Opens the video once the ads request succeeds with an item. A missing item does nothing,
        // and errors are not handled here.
        viewModel.getVideoAdsResponseObserver().observe(this, apiResource -> {
            switch (apiResource.whichState()) {
                case SUCCESS:
                    if (apiResource.fetchData().getStatusCode() == 200) {
                        if (apiResource.fetchData().getItem() != null)
                            VideoActivity.start(this, apiResource.fetchData().getItem().getUrl(), getString(R.string.get_to_know));
                    }
                    break;
                case LOADING:
                    if (apiResource.isLoading()) {
                        showAlertDialog();
                    } else
                        hideAlertDialog();

                    break;

            }
        });
    }

    /**
     * Connects the bottom navigation to the NavController. The top-level destinations, which get
     * no Up arrow, include dependents unless the account has a non-empty parent and is not a
     * dependent manager, the same rule that picks activity_main2.
     */
    private void setUpBottomNavigation(User user) {

        AppBarConfiguration appBarConfiguration =
                new AppBarConfiguration.Builder(
                        R.id.navigation_home, R.id.navigation_teachers, R.id.navigation_sessions, R.id.navigation_dependents

                ).build();

        if (user != null && user.getParent() != null && !user.getParent().isEmpty() && !user.isDependentManager()) {
            appBarConfiguration = new AppBarConfiguration.Builder(
                    R.id.navigation_home, R.id.navigation_teachers, R.id.navigation_sessions
            ).build();
        }

        navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        // Launching single-top and popping up to the graph's start destination without removing it
        // keeps at most the start screen beneath the chosen tab, so switching tabs never builds a
        // deep back stack.
        NavOptions navOptions = new NavOptions.Builder()
                .setLaunchSingleTop(true)
                .setEnterAnim(R.anim.enter_from_left)
                .setExitAnim(R.anim.exit_to_right)
                .setPopEnterAnim(R.anim.enter_from_right)
                .setPopExitAnim(R.anim.exit_to_left)
                .setPopUpTo(navController.getGraph().getStartDestination(), false)
                .build();

        // For Arabic, the enter and exit animations run in the opposite direction. Only the
        // language code ar changes them.
        if (Perference.getLang(this).equals("ar"))
            navOptions = new NavOptions.Builder()
                    .setLaunchSingleTop(true)
                    .setEnterAnim(R.anim.enter_from_right)
                    .setExitAnim(R.anim.exit_to_left)
                    .setPopEnterAnim(R.anim.enter_from_right)
                    .setPopExitAnim(R.anim.exit_to_left)
                    .setPopUpTo(navController.getGraph().getStartDestination(), false)
                    .build();
        // A separate effectively final copy is needed because the lambda below cannot capture
        // navOptions, which is reassigned above.
        NavOptions finalNavOptions = navOptions;
        bottomNavView.setOnNavigationItemSelectedListener(menuItem -> {

            switch (menuItem.getItemId()) {
                case R.id.navigation_home:
                    navController.navigate(R.id.navigation_home, null, finalNavOptions);
                    // Going to home or donate also rebuilds the drawer, so its items and header
                    // views are created again from the stored user.
                    setupNavigationDrawer();


                    break;
                case R.id.navigation_sessions:
                    navController.navigate(R.id.navigation_sessions, null, finalNavOptions);
                    break;
                case R.id.navigation_teachers:
                    Logger.logEvent(this, "TeacherListScreen_TabBarButton");
                    navController.navigate(R.id.navigation_teachers, null, finalNavOptions);
                    // On the teachers tab, the action bar title uses the female wording only for a
                    // non-male user with Arabic selected.
                    if (getSupportActionBar() != null) {
                        if (user != null && !user.isMale() && Perference.getLang(this).equals("ar"))
                            getSupportActionBar().setTitle(getString(R.string.teachers_list_female));
                        else
                            getSupportActionBar().setTitle(getString(R.string.teachers_list));
                    }

                    break;
                case R.id.navigation_donate:
                    navController.navigate(R.id.navigation_donate, null, finalNavOptions);
                    setupNavigationDrawer();
                    break;
                case R.id.navigation_dependents:
                    navController.navigate(R.id.navigation_dependents, null, finalNavOptions);
                    break;
            }

            return true;
        });

        // With a reselection listener set, tapping the current tab no longer calls the selection
        // listener, so it neither navigates again nor rebuilds the drawer.
        bottomNavView.setOnNavigationItemReselectedListener(menuItem -> {
        });
        // The teachers tab label follows the same female-and-Arabic rule as the title set above.
        if (user != null && !user.isMale() && Perference.getLang(this).equals("ar")) {
            MenuItem item = bottomNavView.getMenu().findItem(R.id.navigation_teachers);
            if (item != null)
                item.setTitle(getString(R.string.teachers_female));
        }
    }

    @Override
    public void onBackPressed() {
        // Back on any other tab returns to home. Only back on home goes on to the default
        // handling.
        if (bottomNavView.getSelectedItemId() == R.id.navigation_home)
            super.onBackPressed();
        else
            bottomNavView.setSelectedItemId(R.id.navigation_home);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to the screen reconnects the socket if it dropped while away.
        if (!SocketClientListener.InitInstance().isConnected) {
            SocketClientListener.socketClient.Reconnect();
        }
        // The user is read again, so an account switch or a profile edit made elsewhere shows in
        // the drawer header.
        user = AccountPreference.getUser();
        // The header views exist only after setupNavigationDrawer has run. The null check also
        // skips the balance request when no user is stored.
        if (civProfilePic != null && user != null) {

            tvName.setText(user.GetCalleeName());
            Utils.loadAvatar(this, user.getAvatarurl(), civProfilePic);
            viewModel.getConsumedMin();

        }
        // Resets the shared call status to idle whenever this screen is in front.
        CallStatus.userCallStatus = CallStatus.CALL_STATUS.IDLE;
        // a new unread count (none after the inbox) replaces the badge of the menu as it was left
        invalidateOptionsMenu();
    }

    private ActionBarDrawerToggle actionBarDrawerToggle;

    /**
     * Rebuilds the side drawer from the stored user: header views and clicks, the menu list, item
     * actions and the toolbar toggle. It runs again on home, donate and the Donation extra, each
     * time with new lists. The child map maps every item id built here to null, which marks a
     * plain clickable item.
     */
    private void setupNavigationDrawer() {
        List<SideMenuItem> group = new ArrayList<>();
        HashMap<String, List<SideMenuItem>> child = new HashMap<>();

        // The multiple-accounts icon opens the accounts screen and closes the drawer with
        // animation.
        ImageView imgMultipleAccount = findViewById(R.id.iv_multiple_account);
        imgMultipleAccount.setOnClickListener(view -> {
            AccountsActivity.start(this);
            drawerLayout.closeDrawer(GravityCompat.START, true);

        });


        // These header fields are reused by onResume and the consumed-minutes observer, so they
        // are reassigned on every rebuild.
        civProfilePic = findViewById(R.id.civ_profilepic);
        tvName = findViewById(R.id.tv_student_name);
        tvBalance = findViewById(R.id.tv_balance);

        civProfilePic.setOnClickListener(view -> ProfileActivity.start(this));
        tvName.setOnClickListener(view -> ProfileActivity.start(this));

        expandableListView = (findViewById(R.id.navigation_expanded_lv));

        // With no stored user, the lists stay empty and the drawer shows only its header.
        User user = AccountPreference.getUser();
        if (user != null) {
            // Here only a null parent counts as having none; unlike the layout choice, an empty
            // parent string takes this branch. Accounts with a parent that are not dependent
            // managers get the short menu without balance, transfer or invitations.
            if (user.getParent() != null && !user.isDependentManager()) {
                group.add(new SideMenuItem(getString(R.string.plan1), R.drawable.plans_icon, "education level"));
                child.put(group.get(group.size() - 1).getId(), null);

                group.add(new SideMenuItem(getString(R.string.teacher_notification), R.drawable.ic_notifications_bottomnav, "teacher notification"));
                child.put(group.get(group.size() - 1).getId(), null);

                group.add(new SideMenuItem(getString(R.string.quran), R.drawable.quran_image, "quran"));
                child.put(group.get(group.size() - 1).getId(), null);

                group.add(new SideMenuItem(getString(R.string.about_us), R.drawable.information, "about us"));
                child.put(group.get(group.size() - 1).getId(), null);

                group.add(new SideMenuItem(getString(R.string.contact_us), R.drawable.headpone, "contact_us"));
                child.put(group.get(group.size() - 1).getId(), null);
            } else {

                // The balance line becomes a link to the balance report only in this branch.
                tvBalance.setOnClickListener(view -> BalanceReportActivity.start(this));

                group.add(new SideMenuItem(getString(R.string.title_balance), R.drawable.ic_send_minutes_sidemenu, "balance"));
                child.put(group.get(group.size() - 1).getId(), null);

                group.add(new SideMenuItem(getString(R.string.send_minutes_to_friend), R.drawable.ic_send_minutes_sidemenu, "transfer"));
                child.put(group.get(group.size() - 1).getId(), null);

                group.add(new SideMenuItem(getString(R.string.invitation), R.drawable.invitation, "invitations"));
                child.put(group.get(group.size() - 1).getId(), null);

                group.add(new SideMenuItem(getString(R.string.teacher_notification), R.drawable.ic_notifications_bottomnav, "teacher notification"));
                child.put(group.get(group.size() - 1).getId(), null);

                group.add(new SideMenuItem(getString(R.string.plan1), R.drawable.plans_icon, "education level"));
                child.put(group.get(group.size() - 1).getId(), null);

                group.add(new SideMenuItem(getString(R.string.quran), R.drawable.quran_image, "quran"));
                child.put(group.get(group.size() - 1).getId(), null);

                group.add(new SideMenuItem(getString(R.string.about_us), R.drawable.information, "about us"));
                child.put(group.get(group.size() - 1).getId(), null);

                group.add(new SideMenuItem(getString(R.string.contact_us), R.drawable.headpone, "contact_us"));
                child.put(group.get(group.size() - 1).getId(), null);

            }
            // These three items come last in every menu built for a stored user.
            group.add(new SideMenuItem(getString(R.string.change_program), R.drawable.ic_computer, "change program"));
            child.put(group.get(group.size() - 1).getId(), null);

            group.add(new SideMenuItem(getString(R.string.change_lang), R.drawable.ic_settings_sidemenu, "change lang"));
            child.put(group.get(group.size() - 1).getId(), null);

            group.add(new SideMenuItem(getString(R.string.logout), R.drawable.ic_logout_white_24dp, "logout"));
            child.put(group.get(group.size() - 1).getId(), null);

        }
        // The adapter gets the item list and the children map; item ids are the lookup keys into
        // the map.
        expandableListAdapter = new NavigationExpandableListAdapter(
                this,
                group, child);
        expandableListView.setAdapter(expandableListAdapter);

        // Runs the action of a tapped item by matching its id. Returning false lets the list keep
        // its default handling, which has nothing to expand for items without children.
        expandableListView.setOnGroupClickListener((parent, v, groupPosition, id) -> {

            // Items without children close the drawer at once, before their action starts.
            if (child.get(group.get(groupPosition).getId()) == null)//no child (click item action)
                drawerLayout.closeDrawer(GravityCompat.START, true);

            switch (group.get(groupPosition).getId()) {
                case "education level":

                    StudentPlansActivity.start(this);


                    break;

                case "teacher notification":

                    NotifyTeacherListActivity.start(this);
                    Logger.logEvent(this, "StudentTeacherNotificationApp");


                    break;


                case "quran":


                    // The engine is set up before FlutterActivity starts, because withCachedEngine
                    // looks up a cached engine by that id.
                    QuranInstance.INSTANCE.init(this);
                    this.startActivity(
                            FlutterActivity.withCachedEngine(
                                    "my_engine_id"
                            ).build(this)
                    );

                    // requireNonNull throws right away if no channel is available, instead of
                    // skipping the call. The call passes the current language code to the Flutter
                    // side.
                    MethodChannel methodChannel = QuranInstance.INSTANCE.getMethodChannel();
                    Objects.requireNonNull(methodChannel).invokeMethod("updateAppLanguage", Perference.getLang(getApplicationContext()));

                    break;
                case "change lang":

                    this.changeLanguage();
                    Logger.logEvent(this, "changeLanguage");

                    break;


                case "change program":
                    Intent myIntent = new Intent(Main2Activity.this,
                            ProgramsActivity.class);
                    startActivity(myIntent);
                    break;

                case "contact_us":
                    Logger.logEvent(this, "contactUs");

                    startActivity(new Intent(Main2Activity.this, ContactUsActivity.class));
                    break;


                case "about us":
                    AboutUsActivity.start(this);
                    Logger.logEvent(this, "aboutApp");
                    break;

                case "terms and conditions":
                    Logger.logEvent(this, "StudentTermsAndConditions");

                    WebViewActivity.start(this, Constants.TERMS_Student, getResources().getString(R.string.terms_and_conditions));
                    break;

                case "invitations":
                    InvitationActivity.start(this);
                    break;
                case "transfer":
                    TransferBalanceActivity.start(this);
                    Logger.logEvent(this, "balanceTransfer");


                    break;
                case "balance":
                    BalanceReportActivity.start(this);


                    break;
                case "settings":
                    Intent intent = new Intent(this, SettingActivity.class);
                    startActivity(intent);
                    break;

                case "logout":
                    drawerLayout.closeDrawer(GravityCompat.START, true);
                    // Logging out asks for confirmation first. Cancel only dismisses the dialog,
                    // and confirm dismisses it and runs logOut.
                    SweetAlertDialog dialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
                    dialog.setTitleText(getResources().getString(R.string.confirmation_message));
                    dialog.setCancelable(true);
                    dialog.setConfirmText(getResources().getString(R.string.yes));
                    dialog.setCancelText(getResources().getString(R.string.no));
                    dialog.setCancelClickListener(Dialog -> dialog.dismissWithAnimation());
                    dialog.setConfirmClickListener(Dialog -> {
                        dialog.dismissWithAnimation();
                        logOut();

                    });

                    dialog.show();

                    Utils.changeSweetAlertDialogStyle(dialog, this);

                    break;
                default:
                    break;
            }

            return false;
        });

        // Child taps use the same id-to-action switch on the child list of the tapped item. The
        // drawer is closed after any child tap.
        expandableListView.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {

            if (child.containsKey(group.get(groupPosition).getId()))
                if (child.get(group.get(groupPosition).getId()) != null)
                    switch (child.get(group.get(groupPosition).getId()).get(childPosition).getId()) {
                        case "terms and conditions":
                            Logger.logEvent(this, "StudentTermsAndConditions");
                            WebViewActivity.start(this, Constants.TERMS_Student, getResources().getString(R.string.terms_and_conditions));
                            break;
                        case "contact_us":
                            Logger.logEvent(this, "contactUs");

                            startActivity(new Intent(Main2Activity.this, ContactUsActivity.class));
                            break;
                        case "about us":
                            AboutUsActivity.start(this);
                            Logger.logEvent(this, "aboutApp");
                            break;
                    }

            drawerLayout.closeDrawer(GravityCompat.START, true);

            return false;
        });

        // The toggle of an earlier build of the drawer is replaced, not kept beside the new one.
        if (actionBarDrawerToggle != null) drawerLayout.removeDrawerListener(actionBarDrawerToggle);
        // The toggle ties the toolbar's drawer icon to the drawer's open state. syncState below
        // sets the icon to match the drawer's current position.
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {

                super.onDrawerClosed(drawerView);
            }

            /**
             * Called when a drawer has settled in a completely open state.
             * The drawer is interactive at this point.
             *  @param drawerView Drawer view that is now open
             */
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };

        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Starting from whether any results came back means an empty result, as from a cancelled
        // request, counts as denied. Example: GRANTED then DENIED gives true, then false, so the
        // Toast shows.
        boolean grant = grantResults.length > 0;
        for (int grantResult : grantResults) {

            grant &= grantResult == PackageManager.PERMISSION_GRANTED;

        }
        if (!grant)
            Toast.makeText(Main2Activity.this, getResources().getString(R.string.permission_request), Toast.LENGTH_LONG).show();


    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

    }

    /**
     * Clears local state before asking the server. It empties the Realm database in a synchronous
     * transaction, closes the socket, and clears the preferences. The server's reply is handled by
     * the logout observer.
     */
    private void logOut() {

        Logger.logEvent(this, "StudentLogout");
        Realm realmInstance = Realm.getDefaultInstance();
        realmInstance.beginTransaction();
        realmInstance.deleteAll();
        realmInstance.commitTransaction();
        realmInstance.close();

        SocketClientListener.closeSocket();

        SharedPrefUtil.getSharedPref(getApplicationContext()).clear();
        // After the clear, the language-selected flag is written back as true.
        SharedPrefUtil.getSharedPref(getApplicationContext()).write("isSelectLang", true);
        ShortcutBadger.removeCount(this);

        // The result arrives in the logout observer, which reads isCompleteLogout to decide how
        // many accounts to remove.
        viewModel.requestLogout();

    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        Toast.makeText(Main2Activity.this, getResources().getString(R.string.permission_request), Toast.LENGTH_LONG).show();

    }

    /**
     * Shows the free-minutes welcome dialog. The dialog cannot be cancelled, so only its continue
     * button closes it, and that button starts the home preview that handleIntent held back.
     */
    private void ShowGiftDialog(float minutes) {


        try {

            View dialogLayout = getLayoutInflater().inflate(R.layout.gift_layout, null);


            // The four gift lines are joined with the platform line separator. The minutes are
            // cast to int, which truncates them: 12.7 becomes 12.
            String txt = getString(R.string.gift1) + System.getProperty("line.separator")
                    + getString(R.string.gift2) + System.getProperty("line.separator")
                    + getString(R.string.gift3) + System.getProperty("line.separator")
                    + getString(R.string.gift4)

                    + " " + (int) minutes + " " + getString(R.string.gift5);

            TextViewUniqueLight giftText = dialogLayout.findViewById(R.id.text);

            giftText.setText(txt);
            ButtonCalibriBold btnDismiss = dialogLayout.findViewById(R.id.btn_continue);
            AlertDialog.Builder builder = new AlertDialog.Builder(Main2Activity.this);

            builder.setView(dialogLayout);
            AlertDialog alertDialog = builder.create();

            alertDialog.setCancelable(false);
            btnDismiss.setOnClickListener(v -> {
                viewModel.getPlayHomePreviewObserver().setValue(true);
                alertDialog.dismiss();

            });
            alertDialog.show();


        } catch (Exception e) {
            // If building or showing the dialog fails, the error is only printed and the home
            // preview is not started from here.
            e.printStackTrace();
        }
    }

    /**
     * Lets the user pick Arabic or English in a radio dialog. Any code other than ar marks English
     * as current.
     */
    public void changeLanguage() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(Main2Activity.this);
        View layoutView = getLayoutInflater().inflate(R.layout.change_lang_dialof, null);
        alertDialog.setView(layoutView);
        String language = Perference.getLang(Main2Activity.this);
        RadioButton arabic = layoutView.findViewById(R.id.arabic);
        RadioButton english = layoutView.findViewById(R.id.english);
        // The current language is checked before the listeners are attached, so this initial check
        // does not trigger a change. Checking either button later closes this dialog and asks for
        // confirmation; the button that unchecks itself asks nothing.
        if (language.equals("ar")) {
            arabic.setChecked(true);
        } else
            english.setChecked(true);

        // The dialog is created before the listeners are attached, so each listener can dismiss it
        // by reference.
        AlertDialog dialog = alertDialog.create();

        arabic.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Only a button becoming checked acts; the button that unchecks at the same moment is
            // ignored.
            if (!isChecked) return;
            Logger.logEvent(this, "StudentChangeLanguage", "NewLanguage", "ar");

            dialog.dismiss();
            changeLanguageAction("ar");

        });
        english.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!isChecked) return;
            Logger.logEvent(this, "StudentChangeLanguage", "NewLanguage", "en");
            dialog.dismiss();
            changeLanguageAction(("en"));
        });


        dialog.show();
    }

    /**
     * Asks for confirmation, then stores the language and restarts the app. Cancelling keeps the
     * current language.
     */
    public void changeLanguageAction(String language) {
        SweetAlertDialog dialog = new SweetAlertDialog(Main2Activity.this, SweetAlertDialog.ERROR_TYPE);
        dialog.setTitleText(getResources().getString(R.string.confirmation_message));
        dialog.setCancelable(true);
        dialog.setConfirmText(getResources().getString(R.string.yes));
        dialog.setCancelText(getResources().getString(R.string.no));
        dialog.setCancelClickListener(Dialog -> dialog.dismissWithAnimation());
        dialog.setConfirmClickListener(Dialog -> {
            dialog.dismissWithAnimation();
            Perference.setLang(Main2Activity.this, language);
            setLanguageWithoutNotification(language);
            // NEW_TASK with CLEAR_TASK and CLEAR_TOP starts the splash screen in a fresh task, so
            // no screen built with the old language stays on the back stack.
            Intent intent = new Intent(Main2Activity.this, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();


        });

        dialog.show();
        Utils.changeSweetAlertDialogStyle(dialog, Main2Activity.this);



    }

    /**
     * Switching tabs this way runs the tab listener, including the teachers title. The null check
     * covers calls made before the views are bound.
     */
    public void selectTeachersTab() {
        if (bottomNavView != null)
            bottomNavView.setSelectedItemId(R.id.navigation_teachers);
    }

    /**
     * The result is only logged; nothing here depends on the request code or result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        Timber.v("RSULT_OK");


    }

    @Override
    public void registerActivityResults() {
        super.registerActivityResults();

    }

    private Disposable preferencesDisposable;

    /**
     * Asks the plans API for the student preferences on the io scheduler and handles the reply on
     * the main thread. A successful reply is ignored. A failure shows the error text that
     * RetrofitExceptionHandler maps from the throwable.
     */
    private void getData() {
        Timber.i("getData: ");
        preferencesDisposable = new ApiManager().getPlansCalls(true).getStudentPreferences()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(preferance -> {

                }, throwable -> {
                    Toast.makeText(getApplicationContext(),
                            getString(
                                    RetrofitExceptionHandler.handleError(throwable).fetchError().getMessageResourceId()),
                            Toast.LENGTH_LONG).show();

                });


    }

}
