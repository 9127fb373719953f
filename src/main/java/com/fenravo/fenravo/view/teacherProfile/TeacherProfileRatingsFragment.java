/*
 * Requests comments one page at a time, sending the teacher's id, the page index, a fixed page
 * size and the app language, and appends each successful page to the adapter. The endless-scroll
 * listener raises pageIndex before each further request. Reporting opens a dialog that sends a
 * non-empty reason with the teacher id. Its loading state drives the dialog of the host activity,
 * which must therefore be a BaseActivity.
 */
package com.fenravo.fenravo.view.teacherProfile;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenravo.common.EndlessRecyclerViewScrollListener;
import com.fenravo.common.base.BaseActivity;
import com.fenravo.common.base.BaseMVVMFragment;
import com.fenravo.common.view.widget.ButtonCalibriBold;
import com.fenravo.common.view.widget.EditTextUniqueLight;
import com.fenravo.common.view.widget.TextViewCalibriBold;
import com.fenravo.fenravo.Adapters.CommentsAdapter;
import com.fenravo.fenravo.Model.User;
import com.fenravo.fenravo.R;
import com.fenravo.fenravo.Utils.Perference;
import com.fenravo.fenravo.viewModel.StudentViewModel;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Comments tab of the teacher profile: the students' reviews of the teacher, a page at a time,
 * and reporting the teacher.
 */
public class TeacherProfileRatingsFragment extends BaseMVVMFragment<StudentViewModel> {

    /**
     * Sent as pageSize with every request; the scroll listener decides when the next page is asked
     * for.
     */
    private static final int PAGE_SIZE = 20;

    private final User teacher;
    private RecyclerView rvComments;
    private TextViewCalibriBold tvEmpty;
    private CommentsAdapter commentsAdapter;
    /**
     * Starts at 0 and is only ever raised by one in onLoadMore, so a new fragment always begins at
     * the first page.
     */
    private int pageIndex = 0;

    /**
     * The teacher must not be null, because its id is read for every comments request and for
     * every report.
     */
    public TeacherProfileRatingsFragment(User teacher) {
        this.teacher = teacher;
    }

    @Override
    public int getFragmentResourceID() {
        return R.layout.fragment_teacher_profile_ratings;
    }

    @Override
    public StudentViewModel getViewModel() {
        return new ViewModelProvider(this).get(StudentViewModel.class);
    }

    @Override
    public void initViews() {
        rvComments = fragmentView.findViewById(R.id.rv_comments);
        tvEmpty = fragmentView.findViewById(R.id.tv_empty);

        LinearLayoutManager manager = new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false);
        rvComments.setLayoutManager(manager);
        commentsAdapter = new CommentsAdapter();
        rvComments.setAdapter(commentsAdapter);
        rvComments.addOnScrollListener(new EndlessRecyclerViewScrollListener(manager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // The index is raised first so that getComments sends the new page. For example,
                // the first scroll load sends pageIndex 1.
                pageIndex++;
                getComments();
            }
        });

        fragmentView.findViewById(R.id.tv_report_teacher).setOnClickListener(v -> showReportDialog());
    }

    @Override
    public void initViewsData() {
        getComments();
    }

    private void getComments() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("teacherId", teacher.getId());
        params.put("pageIndex", pageIndex);
        params.put("pageSize", PAGE_SIZE);
        params.put("lang", Perference.getLang(requireContext()));
        // The result comes back through getCommentsObserver, not through this call.
        viewModel.getCommentsRequest(params);
    }

    @Override
    public void initViewModelListeners() {
        viewModel.getCommentsObserver().observe(getViewLifecycleOwner(), commentsState -> {
            switch (commentsState.whichState()) {
                case LOADING:
                    // Comment pages show no loading dialog.
                    break;
                case SUCCESS:
                    if (commentsState.fetchData().getStatusCode() == 200) {
                        if (commentsState.fetchData().getItems() != null) {
                            // A copy of the items is handed over, so the adapter holds its own
                            // list. A null item list adds nothing but is still treated as a
                            // success.
                            commentsAdapter.addNewData(new ArrayList<>(commentsState.fetchData().getItems()));
                        }
                        // Only the first page decides whether the list is empty.
                        if (pageIndex == 0) {
                            tvEmpty.setVisibility(commentsAdapter.getData().isEmpty() ? View.VISIBLE : View.GONE);
                        }
                    } else {
                        Toast.makeText(requireContext(), commentsState.fetchData().getMessage(), Toast.LENGTH_LONG).show();
                    }
                    break;
                case ERROR:
                    Toast.makeText(requireContext(), getString(commentsState.fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();
                    break;
            }
        });

        viewModel.getReportTeacherObserver().observe(getViewLifecycleOwner(), reportState -> {
            switch (reportState.whichState()) {
                case LOADING:
                    if (reportState.isLoading()) {
                        ((BaseActivity) requireActivity()).showAlertDialog();
                    } else {
                        ((BaseActivity) requireActivity()).hideAlertDialog();
                    }
                    break;
                case SUCCESS:
                    // The answer here is a raw HTTP response. A non-2xx code or an empty body
                    // shows the generic server error instead of the server's message.
                    if (reportState.fetchData().isSuccessful() && reportState.fetchData().body() != null) {
                        Toast.makeText(requireContext(), reportState.fetchData().body().getMessage(), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(requireContext(), getString(R.string.server_error), Toast.LENGTH_LONG).show();
                    }
                    break;
                case ERROR:
                    Toast.makeText(requireContext(), getString(reportState.fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();
                    break;
            }
        });
    }

    /**
     * Asks for the reason of the report; an empty reason is not sent.
     */
    private void showReportDialog() {
        // No parent is given because the dialog takes the view through setView.
        @SuppressLint("InflateParams") View view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_report_teacher, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), R.style.CustomDialog);
        builder.setView(view);
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();

        EditTextUniqueLight etReason = view.findViewById(R.id.et_report_reason);
        ButtonCalibriBold btnSend = view.findViewById(R.id.btn_send_report);
        btnSend.setOnClickListener(v -> {
            String reason = etReason.getText().toString().trim();
            // A blank or spaces-only reason keeps the dialog open and shows a toast.
            if (reason.isEmpty()) {
                Toast.makeText(requireContext(), getString(R.string.reason_is_required), Toast.LENGTH_LONG).show();
                return;
            }
            HashMap<String, Object> params = new HashMap<>();
            params.put("teacherId", teacher.getId());
            params.put("reason", reason);
            viewModel.reportTeacherRequest(params);
            // The dialog closes as soon as the request is made; the outcome arrives through the
            // report observer.
            dialog.dismiss();
        });
        dialog.show();
    }
}
