/*
 * Drives the student home screen: it shows the user's current packages in a paged carousel,
 * rotates a pager of ads, offers buttons for the teacher list, buying packages and donating, and
 * runs the random-teacher call flow. The fragment asks HomeViewModel for data and reacts through
 * LiveData observers registered in initViewModelListeners. On LOADING each observer shows or hides
 * the activity's loading dialog, on SUCCESS it updates views, and on ERROR it toasts a string
 * resource. The call flow goes from talkToTeacher to the call-type dialog, getRandomTeacher,
 * callTeacher and canMakeCall, carrying the call type in isVideo and the callee in TeacherUser
 * across the asynchronous responses. An activity-scoped MainViewModel triggers the first-run
 * tutorial and tab navigation.
 */
package com.fenravo.fenravo.view.home;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.duolingo.open.rtlviewpager.RtlViewPager;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.gson.Gson;
import com.fenravo.common.Constants;
import com.fenravo.common.ViewModel.ConnectionStateMonitor;
import com.fenravo.common.base.BaseActivity;
import com.fenravo.common.base.BaseMVVMFragment;
import com.fenravo.common.callBacks.CallTypeListeners;
import com.fenravo.common.utils.BackgroundToForegroundTransformer;
import com.fenravo.common.utils.DeepLinkConstants;
import com.fenravo.common.utils.DialogUtils;
import com.fenravo.common.utils.SharedPrefUtil;
import com.fenravo.common.utils.Utils;
import com.fenravo.common.view.widget.ButtonCalibriBold;
import com.fenravo.common.view.widget.ButtonUniqueLight;
import com.fenravo.common.view.widget.TextViewUniqueLight;
import com.fenravo.fenravo.Adapters.AdsAdapter;
import com.fenravo.fenravo.Adapters.HomeCurrentPackagesCustomPagerAdapter;
import com.fenravo.fenravo.Model.AdModel;
import com.fenravo.fenravo.Model.CurrentPackages;
import com.fenravo.fenravo.Model.CurrentPakageResponseModel;
import com.fenravo.fenravo.Model.User;
import com.fenravo.fenravo.R;
import com.fenravo.fenravo.Utils.AccountPreference;
import com.fenravo.fenravo.Utils.Perference;
import com.fenravo.fenravo.Utils.ShowPreviewPreferences;
import com.fenravo.fenravo.Utils.TapTargetUtils;
import com.fenravo.fenravo.logger.Logger;
import com.fenravo.fenravo.view.ContactUs.ContactUsActivity;
import com.fenravo.fenravo.view.Main2Activity;
import com.fenravo.fenravo.view.WebViewActivity;
import com.fenravo.fenravo.view.agora.AgoraActivity;
import com.fenravo.fenravo.view.info.AboutUsActivity;
import com.fenravo.fenravo.view.packages.BalanceReportActivity;
import com.fenravo.fenravo.view.paymentPackages.PayWebViewActivity;
import com.fenravo.fenravo.view.paymentPackages.PaymentPackagesActivity;
import com.fenravo.fenravo.view.plan.StudentPlansActivity;
import com.fenravo.fenravo.view.settings.SettingActivity;
import com.fenravo.fenravo.view.studentProfile.ProfileActivity;
import com.fenravo.fenravo.view.teacherNotification.NotifyTeacherListActivity;
import com.fenravo.fenravo.view.teacherProfile.VideoActivity;
import com.fenravo.fenravo.view.teachers.TeacherEvaluationActivity;
import com.fenravo.fenravo.view.tokbox.TokBoxCallScreenActvity;
import com.fenravo.fenravo.view.transferBalance.TransferBalanceActivity;
import com.fenravo.fenravo.viewModel.HomeViewModel;
import com.fenravo.fenravo.viewModel.MainViewModel;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import pub.devrel.easypermissions.EasyPermissions;

import timber.log.Timber;

/**
 * Implements the EasyPermissions callbacks for requests made from the call-type dialog, and the ad
 * adapter's click listener, so the fragment itself is passed as the listener for both.
 */
public class HomeFragment extends BaseMVVMFragment<HomeViewModel> implements EasyPermissions.PermissionCallbacks, AdsAdapter.AdClickListener {
    /**
     * Obtained with the host activity as scope in initViewsData, so the instance is shared with
     * the activity; used for the tutorial trigger and for tab navigation from deep links.
     */
    MainViewModel mainViewModel;
    private RelativeLayout rl_no_subscribed_packages;
    private ButtonCalibriBold btnTeachersList;
    private ButtonUniqueLight btnBuyNewPackage;
    private ButtonCalibriBold btnBuyNewPackage2;
    private RtlViewPager current_packages;
    private ViewPager2 adsVP;
    private TabLayout adsDotsTabs;
    private DotsIndicator dotsIndicator;
    private ButtonUniqueLight donate;
    /**
     * Static, so it outlives this fragment instance: once the no-packages reminder has been shown,
     * later instances in the same process skip it.
     */
    private static boolean isPackagesDialogAppears = false;
    private User user;
    /**
     * Starts empty so the first setupViewPager call in initViews builds an empty carousel; each
     * successful packages response with items replaces it.
     */
    private ArrayList<CurrentPackages> currentPackagesList = new ArrayList<>();
    /**
     * Latest network state posted by ConnectionStateMonitor. It starts at 2, which falls into the
     * final else branch of talkToTeacher and callTeacher, so until the monitor reports a value the
     * call proceeds without a connection dialog; 1 shows a yes/no dialog and 0 a dialog with no
     * way to continue.
     */
    int state = 2;
    /**
     * Callee kept between CanMakeCall and the can-make-call response, whose observer passes it to
     * the call screen.
     */
    User TeacherUser;
    /**
     * Call type as the string the call screens take; set by the call-type dialog before the
     * random-teacher request and read when the call screen starts.
     */
    private String isVideo = "false";
    /**
     * Null until the first packages response, so the carousel adapter built in initViews receives
     * null.
     */
    Boolean isHideStudentMinutes;

    @Override
    public int getFragmentResourceID() {
        return R.layout.fragment_home;
    }

    @Override
    public HomeViewModel getViewModel() {
        // Scoped to this fragment, unlike mainViewModel, so its state is not shared with the
        // activity.
        return new ViewModelProvider(this).get(HomeViewModel.class);
    }

    @Override
    public void initViews() {
        Logger.logEvent(requireContext(), "StudentHomeScreen");
        TextViewUniqueLight tv_name = fragmentView.findViewById(R.id.tv_name);
        rl_no_subscribed_packages = fragmentView.findViewById(R.id.rl_no_subscribed_packages);
        btnTeachersList = fragmentView.findViewById(R.id.btn_teachersList);
        btnBuyNewPackage = fragmentView.findViewById(R.id.btn_buy_new_package);
        btnBuyNewPackage2 = fragmentView.findViewById(R.id.btn_buy_new_package_2);
        current_packages = fragmentView.findViewById(R.id.current_packages);
        adsVP = fragmentView.findViewById(R.id.ads_vb);
        dotsIndicator = fragmentView.findViewById(R.id.dots_indicator);
        donate = fragmentView.findViewById(R.id.donate);
        // Donating first requests a student token; the token observer builds the donation URL and
        // opens it.
        donate.setOnClickListener(view -> {
            viewModel.studentToken();
            Logger.logEvent(getActivity(), "Donate");
        });
        adsDotsTabs = fragmentView.findViewById(R.id.ads_dots);
        // Read once per view creation; when it is null the welcome text and the package panel keep
        // their layout defaults.
        user = AccountPreference.getUser();
        current_packages.setPageTransformer(true, new BackgroundToForegroundTransformer());
        if (user != null) {
            tv_name.setText(getString(R.string.welcome) + " " + user.GetCalleeName());
            // A user with a parent who is not a dependent manager gets no empty-state panel and no
            // buy button; every other user sees both.
            if (user.getParent() != null && !user.isDependentManager()) {
                rl_no_subscribed_packages.setVisibility(View.GONE);
                btnBuyNewPackage.setVisibility(View.GONE);
            } else {
                rl_no_subscribed_packages.setVisibility(View.VISIBLE);
                btnBuyNewPackage.setVisibility(View.VISIBLE);
            }
        }
        // Builds the carousel with the still-empty list so the pager and its dots have an adapter
        // before any data arrives.
        setupViewPager();
        // The female label is used only for a non-male user with Arabic selected; all other cases
        // keep the layout text.
        if (user != null && !user.isMale() && Perference.getLang(requireContext()).equals("ar")) {
            btnTeachersList.setText(R.string.teachers_list_female);
        }
        btnTeachersList.setOnClickListener(v -> {
            Logger.logEvent(requireContext(), "TeacherListScreen_MainButton");
            Logger.logEvent(requireContext(), "teacherList");
            // The teacher list is a tab of Main2Activity; under any other host the click only logs
            // the events.
            if (requireActivity() instanceof Main2Activity)
                ((Main2Activity) requireActivity()).selectTeachersTab();
        });
        btnBuyNewPackage.setOnClickListener(view -> {
            Logger.logEvent(requireContext(), "buyNewPackage");
            Intent intent = new Intent(requireContext(), PaymentPackagesActivity.class);
            startActivity(intent);
        });
        btnBuyNewPackage2.setOnClickListener(view -> {
            Logger.logEvent(requireContext(), "buyNewPackage");

            Intent intent = new Intent(requireContext(), PaymentPackagesActivity.class);
            startActivity(intent);
        });

        // Static flag consumed once: it is cleared after starting the flow so the next initViews
        // call does not start it again.
        if (DeepLinkConstants.CALL_RANDOM_TEACHER) {
            talkToTeacher();
            DeepLinkConstants.CALL_RANDOM_TEACHER = false;
        }
        // Ads are requested on every view creation; the result arrives through the ads observer,
        // which builds the ads pager.
        viewModel.getAdsData();
    }

    private void talkToTeacher() {
        // Camera, microphone and phone-state permissions must all be granted before any dialog;
        // otherwise they are requested and the flow stops here until the user starts it again.
        if (ContextCompat.checkSelfPermission(requireContext(),
                Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(requireContext(),
                        Manifest.permission.RECORD_AUDIO)
                        == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(requireContext(),
                        Manifest.permission.READ_PHONE_STATE)
                        == PackageManager.PERMISSION_GRANTED) {
            Logger.logEvent(requireContext(), "CallRandomTeacher");
            // State 1 warns about the connection but lets the user continue to the call-type
            // dialog by confirming.
            if (state == 1) {
                SweetAlertDialog pDialog = new SweetAlertDialog(requireContext(), SweetAlertDialog.ERROR_TYPE);
                pDialog.setTitleText(requireContext().getResources().getString(R.string.internetConnectionError));
                pDialog.setCancelable(true);
                pDialog.setConfirmText(requireContext().getResources().getString(R.string.yes));
                pDialog.setCancelText(requireContext().getResources().getString(R.string.no));
                pDialog.setCancelClickListener(sweetAlertDialog -> pDialog.dismissWithAnimation());
                pDialog.setConfirmClickListener(sweetAlertDialog -> {
                    pDialog.dismissWithAnimation();
                    showCallTypeAlertDialog();
                });
                pDialog.show();
                Utils.changeSweetAlertDialogStyle(pDialog, requireContext());
            } else if (state == 0) {
                SweetAlertDialog pDialog = new SweetAlertDialog(requireContext(), SweetAlertDialog.ERROR_TYPE);
                pDialog.setTitleText(requireContext().getResources().getString(R.string.internetConnectionError));
                pDialog.setCancelable(true);
                pDialog.setCancelText(getResources().getString(R.string.ok));
                pDialog.show();
                Utils.changeSweetAlertDialogStyle(pDialog, requireContext());
            } else {
                showCallTypeAlertDialog();
            }
        } else {
            // Requested through the activity with request code 0, so the result goes to the
            // activity's permission callback, not to this fragment's EasyPermissions methods.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ((Activity) requireContext()).requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE}, 0);
            }
        }
    }


    @Override
    public void initViewsData() {
        // Observed with the view lifecycle, so updates to state stop when the view is destroyed
        // and a new monitor is created for the next view.
        ConnectionStateMonitor connectionStateMonitor = new ConnectionStateMonitor(requireContext());
        connectionStateMonitor.observe(getViewLifecycleOwner(), networkState -> state = networkState);
        // The packages response arrives through the observer registered in initViewModelListeners.
        viewModel.getCurrentPackage();
        this.mainViewModel = new ViewModelProvider(requireActivity()).get(MainViewModel.class);
        // Only a true value starts the tutorial, and showPreviewView also checks a stored flag, so
        // it shows at most once while that flag stays set.
        mainViewModel.getPlayHomePreviewObserver().observe(getViewLifecycleOwner(), isFirstTime -> {
            if (isFirstTime) {
                showPreviewView();
            }
        });
    }

    @Override
    public void initViewModelListeners() {
        observeCanMakeCall();
        // On SUCCESS with a non-null item list it swaps in the new list, toggles the empty panel,
        // rebuilds the carousel and records an unlimited package; the reminder dialog is handled
        // for every SUCCESS.
        viewModel.getCurrentPackagesObserver().observe(this,
                listIViewState -> {
                    switch (listIViewState.whichState()) {
                        case LOADING:
                            // Each LOADING branch casts the host to BaseActivity to show or hide
                            // its shared loading dialog.
                            if (listIViewState.isLoading()) {
                                ((BaseActivity) requireActivity()).showAlertDialog();
                            } else {
                                ((BaseActivity) requireActivity()).hideAlertDialog();
                            }
                            break;
                        case SUCCESS:
                            if (listIViewState.fetchData().getItems() != null) {
                                // Empties the previous list object, which the current adapter was
                                // given, before the field points at the new list.
                                currentPackagesList.clear();
                                isHideStudentMinutes = listIViewState.fetchData().isHideStudentMinutes();
                                currentPackagesList = listIViewState.fetchData().getItems();
                                if (!currentPackagesList.isEmpty()) {
                                    rl_no_subscribed_packages.setVisibility(View.GONE);
                                    Timber.e("getCurrentPackage %s", new Gson().toJson(currentPackagesList));
                                    setupViewPager();
                                    // Writes true on the first unlimited package and stops
                                    // scanning; this code only ever writes true, so the stored
                                    // flag stays set when later responses have no unlimited
                                    // package.
                                    for (int i = 0; i < currentPackagesList.size(); i++) {
                                        if (currentPackagesList.get(i).isUnlimited()) {
                                            SharedPrefUtil.getSharedPref(requireContext()).write("isUnlimited", true);
                                            break;
                                        }
                                    }
                                } else
                                    rl_no_subscribed_packages.setVisibility(View.VISIBLE);
                                // The same purchase rule as in initViews, here also applied to the
                                // second buy button.
                                if (user.getParent() != null && !user.isDependentManager()) {
                                    btnBuyNewPackage.setVisibility(View.GONE);
                                    btnBuyNewPackage2.setVisibility(View.GONE);
                                } else {
                                    btnBuyNewPackage.setVisibility(View.VISIBLE);
                                    btnBuyNewPackage2.setVisibility(View.VISIBLE);
                                }
                                // An empty list also rebuilds the carousel, so pages from an
                                // earlier non-empty response are removed.
                                if (currentPackagesList.isEmpty()) {
                                    setupViewPager();
                                }
                            }
                            // Runs even when the item list is null; handleMessageDialog decides
                            // whether the reminder appears.
                            handleMessageDialog(listIViewState.fetchData());
                            break;
                        case ERROR:
                            // The error carries a string resource id, which is resolved and
                            // toasted for a long duration.
                            Toast.makeText(requireContext(), getResources().getString(listIViewState.fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();
                            break;
                    }
                }
        );
        // The items field holds the chosen teacher; when it is null the response message is
        // toasted instead of starting a call.
        viewModel.getCallRandomTeacherObserver().observe(this,
                userIViewState -> {
                    switch (userIViewState.whichState()) {
                        case LOADING:
                            if (userIViewState.isLoading()) {
                                ((BaseActivity) requireActivity()).showAlertDialog();
                            } else {
                                ((BaseActivity) requireActivity()).hideAlertDialog();
                            }
                            break;
                        case SUCCESS:
                            if (userIViewState.fetchData().getItems() != null) {
                                callTeacher(userIViewState.fetchData().getItems());
                            } else {
                                Toast.makeText(getActivity(), userIViewState.fetchData().getMessage(), Toast.LENGTH_LONG).show();
                            }
                            break;
                        case ERROR:
                            Toast.makeText(requireContext(), getResources().getString(userIViewState.fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();
                            break;
                    }
                }
        );
        viewModel.getAdsResponseModelObserver().observe(this,
                adsResponseModelBaseViewState -> {
                    switch (adsResponseModelBaseViewState.whichState()) {
                        case LOADING:
                            if (adsResponseModelBaseViewState.isLoading()) {
                                ((BaseActivity) requireActivity()).showAlertDialog();
                            } else {
                                ((BaseActivity) requireActivity()).hideAlertDialog();
                            }
                            break;
                        case SUCCESS:
                            // The ads pager is built only for status 200 with at least one ad;
                            // otherwise whatever pager already exists stays as it is.
                            if (adsResponseModelBaseViewState.fetchData().getStatusCode() == 200 && adsResponseModelBaseViewState.fetchData().getAds() != null && !adsResponseModelBaseViewState.fetchData().getAds().isEmpty()) {
                                setupAdsViewPages();
                            }
                            break;
                        case ERROR:
                            Toast.makeText(requireContext(), getResources().getString(adsResponseModelBaseViewState.fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();
                            break;
                    }
                }
        );
        viewModel.getPendingSessionsObserver().observe(this,
                pendingModelBaseViewState -> {
                    switch (pendingModelBaseViewState.whichState()) {
                        case LOADING:
                            if (pendingModelBaseViewState.isLoading()) {
                                ((BaseActivity) requireActivity()).showAlertDialog();
                            } else {
                                ((BaseActivity) requireActivity()).hideAlertDialog();
                            }
                            break;
                        case SUCCESS:
                            // A call in a 200 response opens the evaluation screen with that
                            // call's teacher id, teacher name, call id and avatar; since the
                            // request is made in onResume, this is checked on every resume.
                            if (pendingModelBaseViewState.fetchData().getStatusCode() == 200) {
                                if (pendingModelBaseViewState.fetchData().getCall() != null) {
                                    TeacherEvaluationActivity.start(requireContext(),
                                            pendingModelBaseViewState.fetchData().getCall().getTid(),
                                            pendingModelBaseViewState.fetchData().getCall().getTname(),
                                            pendingModelBaseViewState.fetchData().getCall().getCid(),
                                            pendingModelBaseViewState.fetchData().getCall().getTavatarurl());
                                }
                            }
                            break;
                        case ERROR:
                            Toast.makeText(requireContext(), getResources().getString(pendingModelBaseViewState.fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();
                            break;
                    }
                }
        );
        // Moves the ads pager to the position kept in the view model; after onDestroy adsVP is
        // null and the update is skipped.
        viewModel.getSliderObserver().observe(this, aBoolean -> {
            Timber.v("slider position " + viewModel.sliderPosition);
            if (aBoolean && adsVP != null)
                adsVP.setCurrentItem(viewModel.sliderPosition);
        });
        viewModel.getStudentTokenObserver().observe(this,
                studentTokenBaseViewState -> {
                    switch (studentTokenBaseViewState.whichState()) {
                        case LOADING:
                            if (studentTokenBaseViewState.isLoading()) {
                                ((BaseActivity) requireActivity()).showAlertDialog();
                            } else {
                                ((BaseActivity) requireActivity()).hideAlertDialog();
                            }
                            break;
                        case SUCCESS:
                            if (studentTokenBaseViewState.fetchData().getStatusCode() == 200) {
                                // For a token T and Arabic selected, the final URL is
                                // donationUrlAr followed by appName=wl_7&token=T&platform=android;
                                // any other language uses donationUrlEn.
                                String url = "appName=wl_7&token=" + studentTokenBaseViewState.fetchData().getUuid() + "&platform=android";
                                if (Perference.getLang(getContext()).equals("ar"))
                                    url = Constants.donationUrlAr + url;
                                else
                                    url = Constants.donationUrlEn + url;
                                PayWebViewActivity.start(getContext(), url);
                            }
                            break;
                        case ERROR:
                            Toast.makeText(requireContext(), getResources().getString(studentTokenBaseViewState.fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();
                            break;
                    }
                }
        );
    }

    /**
     * The else pairs with the inner if, so both branches need a non-empty reminder message. With
     * packages present the reminder shows on every packages response; with none it shows only the
     * first time in the process, guarded by the static flag.
     */
    private void handleMessageDialog(CurrentPakageResponseModel currentPakageResponseModel) {
        if (currentPakageResponseModel == null) return;
        if (currentPakageResponseModel.getReminderMessage() != null && !currentPakageResponseModel.getReminderMessage().isEmpty())
            if ((currentPakageResponseModel.getItems() != null && !currentPakageResponseModel.getItems().isEmpty())) {
                DialogUtils.showTitleMessageDialog(requireContext(), currentPakageResponseModel.getReminderTitle(), currentPakageResponseModel.getReminderMessage());
            } else {
                if (!isPackagesDialogAppears) {
                    DialogUtils.showTitleMessageDialog(requireContext(), currentPakageResponseModel.getReminderTitle(), currentPakageResponseModel.getReminderMessage());
                }
                isPackagesDialogAppears = true;
            }
    }

    /**
     * Each choice checks only the permissions its call type needs. With them granted it records
     * the call type and requests a random teacher; otherwise it asks through EasyPermissions with
     * code 1 and stops, since onPermissionsGranted does nothing and the user must choose again.
     */
    private void showCallTypeAlertDialog() {
        DialogUtils.showCallTypeAlertDialog(requireContext(), Perference.getLang(requireContext()), new CallTypeListeners() {
            @Override
            public void videoCallSelected() {
                String[] perms = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
                if (EasyPermissions.hasPermissions(requireContext(), perms)) {
                    isVideo = "true";
                    // The response reaches the random-teacher observer, which continues in
                    // callTeacher.
                    viewModel.getRandomTeacher(false);
                } else {
                    EasyPermissions.requestPermissions(HomeFragment.this, getString(R.string.permission_request), 1, perms);
                }
            }

            @Override
            public void audioCallSelected() {
                String[] perms = {Manifest.permission.RECORD_AUDIO};
                if (EasyPermissions.hasPermissions(requireContext(), perms)) {
                    isVideo = "false";
                    viewModel.getRandomTeacher(false);
                } else {
                    EasyPermissions.requestPermissions(HomeFragment.this, getString(R.string.permission_request), 1, perms);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requested on every resume; a call in the response opens the evaluation screen.
        viewModel.getPendingCallReview();
        // Set true here and false in onPause, so it tracks whether the fragment is resumed.
        viewModel.canSlide = true;
    }

    private void setupViewPager() {
        // A new adapter is built on each call, so the pager and dots always show the current list
        // and isHideStudentMinutes.
        HomeCurrentPackagesCustomPagerAdapter homeCurrentPackagesCustomPagerAdapter = new HomeCurrentPackagesCustomPagerAdapter(requireContext(), currentPackagesList, isHideStudentMinutes);
        current_packages.setClipToPadding(false);
        // 60 px of left and right padding with clipping off lets neighbouring pages show at the
        // edges, the 100 px margin separates them, and up to 4 pages on each side stay created.
        current_packages.setPadding(60, 20, 60, 20);
        current_packages.setPageMargin(100);
        current_packages.setOffscreenPageLimit(4);
        current_packages.setAdapter(homeCurrentPackagesCustomPagerAdapter);
        dotsIndicator.setViewPager(current_packages);
    }

    /**
     * Held so a later setup and onDestroy can unregister the callback from the pager.
     */
    private ViewPager2.OnPageChangeCallback adsPageChangeCallback;

    private void setupAdsViewPages() {
        // Reads the ads from the LiveData's current value rather than from a parameter; if any
        // level of that chain is null, nothing is set up.
        if (viewModel.getAdsResponseModelObserver().getValue() != null &&
                viewModel.getAdsResponseModelObserver().getValue().fetchData() != null &&
                viewModel.getAdsResponseModelObserver().getValue().fetchData().getAds() != null) {
            // Arabic lays the pager out right to left; other languages keep the default direction.
            if (Objects.equals(Perference.getLang(requireContext()), "ar")) {
                adsVP.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
            AdsAdapter adapter = new AdsAdapter(viewModel.getAdsResponseModelObserver().getValue().fetchData().getAds(),
                    requireContext(), this);
            adsVP.setAdapter(adapter);
            // The callback of an earlier call is replaced. The selected position is kept in the
            // view model so the auto slider continues from the page the user swiped to.
            if (adsPageChangeCallback != null) adsVP.unregisterOnPageChangeCallback(adsPageChangeCallback);
            adsVP.registerOnPageChangeCallback(adsPageChangeCallback = new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);
                    viewModel.sliderPosition = position;
                }
            });
            // The empty configurator still makes the mediator create one tab per ad page, so the
            // TabLayout acts as page dots.
            new TabLayoutMediator(adsDotsTabs, adsVP,
                    (tab, position) -> {
                    }
            ).attach();
            // Starts the view model's ad counter only after the pager has its adapter and
            // callback.
            viewModel.startAdCounter();
        }
    }


    private void callTeacher(User userModel) {
        // Copies the listed fields into a fresh User, leaving the response object untouched; this
        // local shadows the user field.
        User user = new User();
        user.setSinchId(userModel.getSinchId());
        user.setAvatarurl(userModel.getAvatarurl());
        user.setUserName(userModel.getUsername());
        user.setFullName(userModel.getFullname());
        user.setId(userModel.getId());
        user.setEmail(userModel.getEmail());
        user.setPhone(userModel.getPhone());
        user.setLogged_in(userModel.isLogged_in());
        user.setConnstatus(userModel.getConnstatus());
        // The same network branching as talkToTeacher: 1 asks before continuing, 0 only shows the
        // error, and any other value goes straight to CanMakeCall.
        if (state == 1) {
            ShowAlertNetwork(user, isVideo);
        } else if (state == 0) {
            SweetAlertDialog pDialog = new SweetAlertDialog(requireContext(), SweetAlertDialog.ERROR_TYPE);
            pDialog.setTitleText(requireContext().getResources().getString(R.string.internetConnectionError));
            pDialog.setCancelable(true);
            pDialog.show();
            Utils.changeSweetAlertDialogStyle(pDialog, requireContext());
        } else {
            CanMakeCall(user.getId(), user);
        }
    }


    /**
     * Confirming continues to CanMakeCall with the given user, and cancelling only dismisses. The
     * video argument is not read here; the call type comes from the isVideo field when the call
     * screen starts.
     */
    public void ShowAlertNetwork(User user, String video) {

        SweetAlertDialog pDialog = new SweetAlertDialog(requireContext(), SweetAlertDialog.ERROR_TYPE);
        pDialog.setTitleText(requireContext().getResources().getString(R.string.internetConnectionError));
        pDialog.setCancelable(true);
        pDialog.setConfirmText(requireContext().getResources().getString(R.string.yes));
        pDialog.setCancelText(requireContext().getResources().getString(R.string.no));
        pDialog.setCancelClickListener(sweetAlertDialog -> pDialog.dismissWithAnimation());
        pDialog.setConfirmClickListener(sweetAlertDialog -> {
            pDialog.dismissWithAnimation();
            CanMakeCall(user.getId(), user);
        });
        pDialog.show();

        Utils.changeSweetAlertDialogStyle(pDialog, requireContext());

    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Toasts the same permission rationale for any denied request code.
        Toast.makeText(requireContext(), getResources().getString(R.string.permission_request), Toast.LENGTH_LONG).show();
    }

    TapTargetSequence sequence;

    /**
     * Runs only for a known user and only while the stored flag is unset. Female texts are the
     * default and male users get the male texts; the sequence highlights the package carousel
     * first, then the teacher-list button.
     */
    private void showPreviewView() {
        if (user == null || ShowPreviewPreferences.isHomePreviewDisplayed())
            return;
        String teacherTitle = getString(R.string.home_teachers_target_title_female);
        String teacherDes = getString(R.string.home_teachers_target_des_female);
        String directCallDes = getString(R.string.home_direct_call_target_des_female);

        if (user.isMale()) {
            teacherTitle = getString(R.string.home_teachers_target_title_male);
            teacherDes = getString(R.string.home_teachers_target_des_male);
            directCallDes = getString(R.string.home_direct_call_target_des_male);
        }

        sequence = new TapTargetSequence(requireActivity()).targets(
                TapTargetUtils.getTabTarget(current_packages, getString(R.string.home_balance_target_title), getString(R.string.home_balance_target_des), 100, true),
                TapTargetUtils.getTabTarget(btnTeachersList, teacherTitle, teacherDes, 60, true)
        );
        sequence.start();
        // Marked right after starting, so leaving mid-sequence still counts as shown.
        ShowPreviewPreferences.setHomePreviewDisplayed();
    }

    @Override
    public void onDestroy() {
        // Cancels a running tutorial and detaches the ads callback; nulling adsVP makes the slider
        // observer skip later updates.
        super.onDestroy();
        if (sequence != null)
            sequence.cancel();
        if (adsVP != null) {
            if (adsPageChangeCallback != null) adsVP.unregisterOnPageChangeCallback(adsPageChangeCallback);
            adsVP = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        viewModel.canSlide = false;
    }

    @Override
    public void onAdClicked(int position, AdModel ad) {
        // Video ads open in VideoActivity with the ad URL; every other type goes to
        // handleAdClicks.
        if (ad.getAdType() == AdModel.AdType.video)
            VideoActivity.start(requireContext(), ad.getUrl(), getString(R.string.app_name_student));
        else handleAdClicks(ad);
    }

    private void handleAdClicks(AdModel ad) {
        // Only URLs that pass Utils.isValidate open in an ACTION_VIEW intent; all others are
        // ignored.
        if (Utils.isValidate(ad.getUrl())) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(ad.getUrl()));
            startActivity(intent);
        }
    }

    private void handleDynamicLinkClick(String dynamicLink) {
        // Resolves the link asynchronously; the try covers only starting the request, while the
        // success listener runs later outside it.
        try {
            FirebaseDynamicLinks.getInstance()
                    .getDynamicLink(Uri.parse(dynamicLink))
                    .addOnSuccessListener(pendingDynamicLinkData -> {
                        Uri deepLink = null;
                        if (pendingDynamicLinkData != null) {
                            deepLink = pendingDynamicLinkData.getLink();
                            // The invitation code is the text after the first link/ in the stored
                            // link id. For a link id of a/link/XYZ the split gives two parts and
                            // invitationCode becomes XYZ; without link/ there is one part and
                            // nothing is set.
                            if (pendingDynamicLinkData.getExtensions() != null &&
                                    pendingDynamicLinkData.getExtensions().getBundle("scionData") != null &&
                                    pendingDynamicLinkData.getExtensions().getBundle("scionData").getBundle("dynamic_link_app_open") != null) {
                                String linkId = pendingDynamicLinkData.getExtensions().getBundle("scionData").getBundle("dynamic_link_app_open").getString("dynamic_link_link_id", "");
                                if (linkId.split("link/").length > 1)
                                    Constants.invitationCode = linkId.split("link/")[1];
                            }
                        }
                        Intent intent = null;
                        // Nothing happens without a stored user, a resolved link and a type query
                        // parameter.
                        if (user != null) {
                            if (deepLink != null)
                                if (!deepLink.getQueryParameterNames().isEmpty() && deepLink.getQueryParameter("type") != null) {
                                    String type = deepLink.getQueryParameter("type");
                                    Timber.v("DeepLink type" + type);
                                    // Types that open a screen set intent, which starts after the
                                    // chain. manageDep, sessions, teacherList and favoriteTeachers
                                    // switch tabs through mainViewModel, callRandomTeacher opens
                                    // the call-type dialog and shareApp shares directly, all
                                    // leaving intent null; unknown types do nothing.
                                    if (type.equals("buyPackage")) {
                                        intent = new Intent(requireActivity(), PaymentPackagesActivity.class);
                                        intent.putExtra("PACKAGE_ID", deepLink.getQueryParameter("id"));
                                        intent.putExtra("PROMO_CODE", deepLink.getQueryParameter("promoCode"));
                                    } else if (type.equals("freeMinutes")) {
                                        intent = new Intent(requireActivity(), PaymentPackagesActivity.class);
                                        intent.putExtra("freeMinutesCode", deepLink.getQueryParameter("freeCode"));
                                    } else if (type.equals("invitation")) {
                                        // An invitation carrying the user's own id is ignored;
                                        // otherwise the inviter id is stored in Constants and the
                                        // package screen opens.
                                        if (!deepLink.getQueryParameter("id").equals(user.getId())) {
                                            intent = new Intent(requireActivity(), PaymentPackagesActivity.class);
                                            Constants.invitingID = deepLink.getQueryParameter("id");
                                        }
                                    } else if (type.equals("packages")) {
                                        intent = new Intent(requireActivity(), PaymentPackagesActivity.class);

                                    } else if (type.equals("settings")) {
                                        intent = new Intent(requireActivity(), SettingActivity.class);

                                    } else if (type.equals("policy")) {
                                        intent = new Intent(requireActivity(), WebViewActivity.class);
                                        intent.putExtra("URL", Constants.TERMS_Student);
                                        intent.putExtra("NAME", "");
                                    } else if (type.equals("manageDep")) {
                                        mainViewModel.navigateToPage(DeepLinkConstants.DEEP_LINK_TYPE.DEPENDENT);
                                    } else if (type.equals("sessions")) {
                                        mainViewModel.navigateToPage(DeepLinkConstants.DEEP_LINK_TYPE.SESSIONS);
                                    } else if (type.equals("teacherList")) {
                                        mainViewModel.navigateToPage(DeepLinkConstants.DEEP_LINK_TYPE.TEACHERS);
                                    } else if (type.equals("callRandomTeacher")) {
                                        showCallTypeAlertDialog();
                                    } else if (type.equals("shareApp")) {
                                        Utils.Share("https://share.example/", requireActivity());
                                        Logger.logEvent(requireActivity(),"shareApp");
                                    } else if (type.equals("favoriteTeachers")) {
                                        mainViewModel.navigateToPage(DeepLinkConstants.DEEP_LINK_TYPE.TEACHERS);
                                    } else if (type.equals("teacherNotifications")) {
                                        intent = new Intent(requireActivity(), NotifyTeacherListActivity.class);
                                    } else if (type.equals("myProfile")) {
                                        intent = new Intent(requireActivity(), ProfileActivity.class);
                                    } else if (type.equals("contactUs")) {
                                        intent = new Intent(requireActivity(), ContactUsActivity.class);
                                    } else if (type.equals("aboutFenravo")) {
                                        intent = new Intent(requireActivity(), AboutUsActivity.class);
                                    } else if (type.equals("studentPackages")) {
                                        intent = new Intent(requireActivity(), BalanceReportActivity.class);
                                    } else if (type.equals("balanceTransfer")) {
                                        intent = new Intent(requireActivity(), TransferBalanceActivity.class);
                                    } else if (type.equals("plan")) {
                                        intent = new Intent(requireActivity(), StudentPlansActivity.class);
                                    }
                                }
                            if (intent != null)
                                startActivity(intent);
                        }
                    });
        } catch (Exception exception) {
            Timber.v("slider dynamic link exception " + exception.getMessage());
        }
    }


    /**
     * TeacherUser must be set before the request, because the response observer reads it to start
     * the call screen.
     */
    public void CanMakeCall(String calleeSipId, User userModel) {
        this.TeacherUser = userModel;
        viewModel.canMakeCall(calleeSipId);
    }

    private void observeCanMakeCall() {
        viewModel.getCanMakeCallObserver().observe(this,
                canMakeCallState -> {
                    // A null canJoinCall toasts the response message, false does nothing, and true
                    // opens the call screen chosen by the provider type, passing isVideo and
                    // TeacherUser.
                    switch (canMakeCallState.whichState()) {
                        case LOADING:
                            if (canMakeCallState.isLoading()) {
                                ((BaseActivity) requireActivity()).showAlertDialog();
                            } else {
                                ((BaseActivity) requireActivity()).hideAlertDialog();
                            }
                            break;
                        case SUCCESS:
                            if (canMakeCallState.fetchData().getCanJoinCall() != null) {
                                if (canMakeCallState.fetchData().getCanJoinCall()) {
                                    // Only the provider string agora selects AgoraActivity; any
                                    // other value opens TokBoxCallScreenActvity.
                                    if (canMakeCallState.fetchData().getCallProviderType().equals("agora"))
                                        AgoraActivity.startActivity(requireContext(), isVideo, TeacherUser);
                                    else
                                        TokBoxCallScreenActvity.startActivity(requireContext(), isVideo, TeacherUser);
                                }
                            } else {
                                Toast.makeText(getActivity(), canMakeCallState.fetchData().getMessage(), Toast.LENGTH_LONG).show();
                            }
                            break;
                        case ERROR:
                            Toast.makeText(requireContext(), getResources().getString(canMakeCallState.fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();
                            break;
                    }
                }
        );
    }
}
