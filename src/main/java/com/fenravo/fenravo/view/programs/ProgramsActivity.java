/*
 * Lists programs page by page for the logged-in user, lets them pick one, and after a confirmation
 * dialog asks DependentsViewModel to switch to it. getData fetches pages of 10 entries with
 * forSwitchingProgramsPage set and appends them to the students list shown by ProgramsAdapter, and
 * the endless-scroll listener requests the next page. A tap reported through onPlanClicked stores
 * the entry's id and name, which the save button checks before confirming and changeProgramApi
 * sends. On a 200 answer a result dialog either clears local session state and opens login, or
 * returns home, depending on the server's logout flag.
 */
package com.fenravo.fenravo.view.programs;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenravo.common.EndlessRecyclerViewScrollListener;
import com.fenravo.common.networking.RetrofitExceptionHandler;
import com.fenravo.common.utils.SharedPrefUtil;
import com.fenravo.fenravo.API.ApiManager;
import com.fenravo.fenravo.Model.User;
import com.fenravo.fenravo.Model.dependent.Student;
import com.fenravo.fenravo.R;
import com.fenravo.fenravo.Utils.AccountPreference;
import com.fenravo.fenravo.Utils.Perference;
import com.fenravo.fenravo.Utils.QuranInstance;
import com.fenravo.fenravo.logger.Logger;
import com.fenravo.fenravo.socket.SocketClientListener;
import com.fenravo.fenravo.view.Main2Activity;
import com.fenravo.fenravo.view.SplashActivity;
import com.fenravo.fenravo.view.authentication.LoginActivity;
import com.fenravo.fenravo.viewModel.DependentsViewModel;
import com.fenravo.fenravo.viewModel.MainViewModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements PlanClickListener so the adapter can report the tapped row position back through
 * onPlanClicked.
 */
public class ProgramsActivity extends AppCompatActivity implements ProgramsAdapter.PlanClickListener {

    ImageView back_img;
    AppCompatButton saveSessionPreferences;
    private RecyclerView rvDependentManagers;
    private RecyclerView.LayoutManager layoutManager;
    private ProgramsAdapter dependentManagersAdapter;
    private static final String TAG = "DependentManagersDialogFragment";
    /**
     * Progress dialog recreated by each getData call; changeProgramApi reuses the latest one for
     * its LOADING state, which is non-null there because getData already ran in onCreate.
     */
    private AlertDialog alertDialog;
    private String maqraatec;
    private Disposable disposable;
    /**
     * Grows by appending each fetched page, so a position reported by the adapter indexes into
     * every page loaded so far.
     */
    private List<Student> students = new ArrayList<>();
    private String id = "";
    /**
     * Page counter starting at 1; onCreate requests page 1 and each load-more raises it by one.
     */
    private int pagenum = 1;
    String selectedProgramId;
    String newProgramName = "";
    /**
     * Stays empty until a row is tapped; the save button refuses to continue while it is empty.
     */
    String newProgramId = "";
    /**
     * Handed to the adapter once at construction and not changed anywhere in this class.
     */
    int selectedPosition = -1;
    /**
     * Left empty when no user is stored, in which case getData sends an empty studentId.
     */
    String studentId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_programs);
        user = AccountPreference.getUser();
        // Must be set before getData, which reads studentId into the request.
        if (user != null) studentId = user.getId();
        // The adapter is only assigned further down, but the response is delivered via
        // AndroidSchedulers.mainThread(), which posts to the main looper and so runs after
        // onCreate has finished.
        getData(pagenum);
        mainViewModel = new MainViewModel();

        back_img = findViewById(R.id.back_img);
        rvDependentManagers = findViewById(R.id.rvDependentManagers);
        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        rvDependentManagers.setLayoutManager(layoutManager);
        saveSessionPreferences = findViewById(R.id.saveSessionPreferences);
        dependentManagersAdapter = new ProgramsAdapter(this, students, this::onPlanClicked, selectedPosition);
        dependentsViewModel = new DependentsViewModel();

        back_img.setOnClickListener(t -> onBackPressed());
        continueButtonClicked();
        setupRecycler();
    }

    private void continueButtonClicked() {
        saveSessionPreferences.setOnClickListener(view -> {
            // No selected id means no row has been tapped yet, so a toast asks for a choice
            // instead of opening the confirmation dialog.
            if ((newProgramId == null || newProgramId.isEmpty() || newProgramId.equals("")))
                Toast.makeText(this, R.string.please_select_one_of_the_managers_to_complete_the_progression_of_the_reading, Toast.LENGTH_SHORT).show();
            else showConfirmationDialog();
        });
    }

    AlertDialog.Builder builder;
    AlertDialog confirmationDialog;
    DependentsViewModel dependentsViewModel;
    User user;
    MainViewModel mainViewModel;

    /**
     * Builds a fresh dialog on each save tap; cancel only dismisses it, while confirm starts the
     * change request and then dismisses.
     */
    private void showConfirmationDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View confirmationDialogView = inflater.inflate(R.layout.dialog_change_program, null, false);
        builder = new AlertDialog.Builder(this, R.style.CustomDialog);
        builder.setView(confirmationDialogView);
        builder.setCancelable(true);
        confirmationDialog = builder.create();
        confirmationDialog.show();

        CardView btn_confirm = confirmationDialogView.findViewById(R.id.btn_confirm);
        LinearLayout btn_cancel = confirmationDialogView.findViewById(R.id.btn_cancel);

        btn_cancel.setOnClickListener(v -> confirmationDialog.dismiss());

        btn_confirm.setOnClickListener(v -> {
            changeProgramApi();
            confirmationDialog.dismiss();
        });
    }

    private void changeProgramApi() {
        HashMap<String, Object> body = new HashMap<>();
        body.put("NewManagerId", newProgramId);
        body.put("NewManagerName", newProgramName);
        // Starts the request first; the observer attached below reports its loading, error and
        // result states.
        dependentsViewModel.changeProgram(body);
        // One observer at a time: an earlier confirm's observer would handle this answer again.
        dependentsViewModel.getChangeProgramObserver().removeObservers(this);
        dependentsViewModel.getChangeProgramObserver().observe(this, stateData -> {
            switch (stateData.whichState()) {
                case LOADING:
                    if (stateData.isLoading()) alertDialog.show();
                    else alertDialog.dismiss();
                    break;
                case ERROR:
                    Toast.makeText(this, getString(stateData.fetchError().getMessageResourceId()), Toast.LENGTH_LONG)
                            .show();
                    break;
                case SUCCESS:
                    // Only status 200 leads to the result dialog; any other status shows the
                    // server message as a toast when it is non-empty, and stays silent otherwise.
                    if (stateData.fetchData().getStatusCode() == 200) {
                        Logger.logEvent(this, "addBalanceToDependent");
                        // getIslogout is passed as a Boolean and unboxed when the OK button is
                        // tapped.
                        showLogOutDialog(stateData.fetchData().getMessage(), stateData.fetchData().getIslogout());
                    } else if (!stateData.fetchData().getMessage().isEmpty())
                        Toast.makeText(this, stateData.fetchData().getMessage(), Toast.LENGTH_LONG).show();
                    break;
            }
        });
    }

    /**
     * Result dialog whose OK button either logs out and opens login, or opens the home screen, and
     * then closes this activity.
     */
    private void showLogOutDialog(String message, Boolean isLogout) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View confirmationDialogView = inflater.inflate(R.layout.dialog_logout, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialog);
        builder.setView(confirmationDialogView);
        builder.setCancelable(true);
        AlertDialog mDialog = builder.create();
        mDialog.show();

        CardView btn_confirm = confirmationDialogView.findViewById(R.id.btn_ok);
        TextView messageChangeProgram = confirmationDialogView.findViewById(R.id.messageChangeProgram);
        TextView okBtnTv = confirmationDialogView.findViewById(R.id.okBtnTv);

        // A null or empty message keeps whatever text the dialog_logout layout defines.
        if (message != null && !message.isEmpty()) {
            messageChangeProgram.setText(message);
        }

        btn_confirm.setOnClickListener(v -> {
            mDialog.dismiss();
            // The server decides whether switching the program requires a new login
            if (isLogout) {
                logOut();
                navigateToLogin();
            } else {
                navigateToHome();
            }
            // Both navigation methods already call finish; this repeats it after either branch.
            finish();
        });
    }

    /**
     * Wipes local session state: all Realm data, the socket, shared preferences, stored user and
     * account, and the Quran session, then asks the server to log out and starts the splash
     * screen.
     */
    private void logOut() {
        Logger.logEvent(this, "StudentLogout");
        Realm realm = Realm.getDefaultInstance();
        // Realm requires a write transaction for deleteAll; the instance is closed afterwards to
        // release it.
        realm.beginTransaction();
        realm.deleteAll();
        realm.commitTransaction();
        realm.close();
        SocketClientListener.closeSocket();
        // Clearing removes every preference, so isSelectLang is written back as true right after.
        SharedPrefUtil.getSharedPref(getApplicationContext()).clear();
        SharedPrefUtil.getSharedPref(getApplicationContext()).write("isSelectLang", true);
        AccountPreference.removeCurrentLoggedUser();
        AccountPreference.removeCurrentAccount();
        QuranInstance.INSTANCE.logout();
        mainViewModel.requestLogout();
        SplashActivity.start(getApplicationContext());
    }

    public void navigateToLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK empties the back stack, so Back from the login screen cannot
        // return to this list.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        this.startActivity(intent);
        this.finish();
    }

    public void navigateToHome() {
        Intent intent = new Intent(this, Main2Activity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        this.startActivity(intent);
        this.finish();
    }

    private void setupRecycler() {
        rvDependentManagers.setAdapter(dependentManagersAdapter);
        // Fires onLoadMore when scrolling nears the end of the loaded rows; the page argument is
        // ignored in favour of this class's own counter.
        rvDependentManagers.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {

                // For example, after the first page pagenum goes from 1 to 2 and page 2 is
                // requested.
                pagenum = pagenum + 1;
                getData(pagenum);
            }
        });
    }

    private void getData(int page) {
        // Each call shows a new progress dialog and overwrites the reference to the previous one.
        alertDialog = Perference.ShowProgress(this);
        alertDialog.show();
        HashMap<String, Object> params = new HashMap<>();
        params.put("studentId", studentId);
        params.put("forSwitchingProgramsPage", true);
        params.put("page", page);
        params.put("pageSize", 10);
        // Overwrites the previous subscription handle, so onDestroy disposes only the most recent
        // request.
        disposable = new ApiManager().getPlansCalls(true)
                .getDependentManagers(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> {
                    alertDialog.dismiss();
                    if (model.getStatusCode() == 200) {
                        try {
                            // An empty or missing page adds nothing and triggers no refresh.
                            if (model.getStudents() != null && !model.getStudents().isEmpty() && model.getStudents().size() > 0) {
                                // Appends rather than replaces, so earlier pages remain in the
                                // list.
                                students.addAll(model.getStudents());
                                dependentManagersAdapter.notifyDataSetChanged();
                            }
                        } catch (IllegalStateException ignored) {
                        }
                    }
                }, e -> {
                    alertDialog.dismiss();
                    // The throwable is mapped by RetrofitExceptionHandler to a string resource
                    // shown as a long toast.
                    Toast.makeText(this, getString(RetrofitExceptionHandler.handleError(e).fetchError().getMessageResourceId()), Toast.LENGTH_LONG)
                            .show();
                });
    }

    @Override
    public void onDestroy() {
        // Disposing stops a pending response from touching views after destruction, and dismissing
        // the progress dialog prevents a leaked window.
        if (disposable != null) disposable.dispose();
        if (alertDialog != null) alertDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onPlanClicked(int newProgramPosition) {
        // Name and id are both taken from the same tapped entry; a later tap overwrites both.
        newProgramName = students.get(newProgramPosition).getFullName();
        newProgramId = students.get(newProgramPosition).getId();
    }
}
