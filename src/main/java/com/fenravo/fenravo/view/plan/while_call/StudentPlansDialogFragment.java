/*
 * onViewCreated builds the list, wires the paging and submit actions, registers the observers and
 * asks for the first page. Each page reply is turned into header and path rows by the view model's
 * addStudentPlan and appended to the adapter. Scrolling near the end raises pageIndex and asks for
 * the next page. Ticked path ids are kept in this fragment rather than in the rows, so recycling
 * and paging keep them, and submit sends them with the call id. A 200 reply to the submit notifies
 * the listener and closes the dialog.
 */
package com.fenravo.fenravo.view.plan.while_call;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenravo.common.EndlessRecyclerViewScrollListener;
import com.fenravo.common.base.BaseActivity;
import com.fenravo.common.view.widget.ButtonCalibriBold;
import com.fenravo.common.view.widget.TextViewCalibriBold;
import com.fenravo.fenravo.Model.PlanAdapterItem;
import com.fenravo.fenravo.R;
import com.fenravo.fenravo.viewModel.StudentPlansDialogViewModel;

import java.util.ArrayList;

/**
 * Shown during a call: the student's open plans (new or in progress) with their paths, page by
 * page. The student ticks the paths this session works on, and they are saved to the call.
 * The host must be a BaseActivity, which shows the progress dialog.
 */
public class StudentPlansDialogFragment extends DialogFragment {

    /**
     * Told once the chosen paths are saved to the call.
     */
    public interface SessionPlanListener {
        void onSessionPlanSubmitted();
    }

    /**
     * Kept from construction; callId is sent with every submit.
     */
    private final String callId;
    private final SessionPlanListener sessionPlanListener;
    private StudentPlansDialogViewModel viewModel;
    private SessionPlansAdapter sessionPlansAdapter;
    /**
     * Shown only when the first page comes back empty.
     */
    private TextView tvEmptyView;
    /**
     * The ids of the ticked paths, in the order they were ticked.
     */
    private final ArrayList<String> selectedPathIds = new ArrayList<>();

    /**
     * sessionPlanListener may be null.
     */
    public StudentPlansDialogFragment(String callId, SessionPlanListener sessionPlanListener) {
        this.callId = callId;
        this.sessionPlanListener = sessionPlanListener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_student_plans, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            // The window exists only once the dialog is shown, so the size is set here: full
            // screen width, with height following the content.
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scoped to this dialog, so pageIndex and the loaded plans start over with each new dialog
        // instance.
        viewModel = new ViewModelProvider(this).get(StudentPlansDialogViewModel.class);

        RecyclerView plansRv = view.findViewById(R.id.session_plans_rv);
        tvEmptyView = view.findViewById(R.id.empty_session_plans_view);
        ButtonCalibriBold submitBut = view.findViewById(R.id.btn_submit_session_plans);

        LinearLayoutManager manager = new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false);
        plansRv.setLayoutManager(manager);
        sessionPlansAdapter = new SessionPlansAdapter();
        plansRv.setAdapter(sessionPlansAdapter);
        // The listener calls onLoadMore as the end of the list nears. Its own page argument is
        // ignored; pageIndex on the view model drives paging instead.
        plansRv.addOnScrollListener(new EndlessRecyclerViewScrollListener(manager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // pageIndex is zero-based and raised before the fetch.
                viewModel.pageIndex++;
                viewModel.loadStudentPlans();
            }
        });

        submitBut.setOnClickListener(v -> {
            // Nothing is sent until at least one path is ticked.
            if (selectedPathIds.isEmpty())
                Toast.makeText(requireContext(), getString(R.string.choose_plan_path), Toast.LENGTH_LONG).show();
            else
                viewModel.submitSessionSelection(callId, selectedPathIds);
        });

        // Observers are registered before the first load, so every state of that request reaches
        // them, including both LOADING steps.
        initViewModelListeners();
        viewModel.loadStudentPlans();
    }

    private void initViewModelListeners() {
        // Tied to the view lifecycle, so the observers stop when the dialog's view is destroyed.
        viewModel.getPlansResponseObserver().observe(getViewLifecycleOwner(), responseState -> {
            switch (responseState.whichState()) {
                case LOADING:
                    if (responseState.isLoading())
                        ((BaseActivity) requireActivity()).showAlertDialog();
                    else
                        ((BaseActivity) requireActivity()).hideAlertDialog();
                    break;
                case SUCCESS:
                    // A non-200 code is toasted and adds no rows. The empty view is tested only
                    // while pageIndex is 0, because later fetches have already raised it.
                    if (responseState.fetchData().getStatusCode() != 200)
                        Toast.makeText(requireContext(), responseState.fetchData().getMessage(), Toast.LENGTH_LONG).show();
                    else if (viewModel.pageIndex == 0 && (responseState.fetchData().getPlans() == null || responseState.fetchData().getPlans().isEmpty()))
                        tvEmptyView.setVisibility(View.VISIBLE);
                    else {
                        // An empty later page leaves the rows already loaded in place.
                        tvEmptyView.setVisibility(View.GONE);
                        // addStudentPlan builds the rows from the reply the view model holds, and
                        // they go after the existing rows.
                        sessionPlansAdapter.addNewData(viewModel.addStudentPlan());
                    }
                    break;
                case ERROR:
                    Toast.makeText(requireContext(), getString(responseState.fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();
                    break;
            }
        });

        viewModel.getUpdateCallPlanPathObserver().observe(getViewLifecycleOwner(), responseState -> {
            switch (responseState.whichState()) {
                case LOADING:
                    if (responseState.isLoading())
                        ((BaseActivity) requireActivity()).showAlertDialog();
                    else
                        ((BaseActivity) requireActivity()).hideAlertDialog();
                    break;
                case SUCCESS:
                    if (responseState.fetchData().getStatusCode() != 200)
                        Toast.makeText(requireContext(), responseState.fetchData().getMessage(), Toast.LENGTH_LONG).show();
                    else {
                        // The listener is told before dismiss, while the dialog is still attached.
                        if (sessionPlanListener != null)
                            sessionPlanListener.onSessionPlanSubmitted();
                        dismiss();
                    }
                    break;
                case ERROR:
                    Toast.makeText(requireContext(), getString(responseState.fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();
                    break;
            }
        });
    }

    /**
     * Plan titles followed by their paths; a path row is a check box named after its education
     * path.
     */
    private class SessionPlansAdapter extends RecyclerView.Adapter<SessionPlansAdapter.ViewHolder> {

        /**
         * Headers and path rows share one flat list, which is only ever appended to.
         */
        private final ArrayList<PlanAdapterItem> planAdapterItems = new ArrayList<>();

        void addNewData(ArrayList<PlanAdapterItem> items) {
            // Read before addAll, so it is the first new index. Example: with 5 rows and 3 new
            // items, positions 5 to 7 are inserted.
            int positionStart = planAdapterItems.size();
            planAdapterItems.addAll(items);
            notifyItemRangeInserted(positionStart, items.size());
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.session_plan_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            PlanAdapterItem item = planAdapterItems.get(position);
            // Each bind sets the visibility of both views, because a recycled holder may last have
            // shown the other row type.
            if (item.getItemType() == PlanAdapterItem.ItemType.HEADER) {
                holder.tvPlanTitle.setVisibility(View.VISIBLE);
                holder.cbPath.setVisibility(View.GONE);
                holder.tvPlanTitle.setText(item.getPlanHeader().getTitle());
            } else {
                holder.tvPlanTitle.setVisibility(View.GONE);
                holder.cbPath.setVisibility(View.VISIBLE);
                // getTranslatedEducationPathID is used here as a string resource id.
                holder.cbPath.setText(getString(item.getPlanPath().getTranslatedEducationPathID()));
                // The listener is removed first so restoring a recycled row does not toggle it.
                holder.cbPath.setOnCheckedChangeListener(null);
                // The tick comes from selectedPathIds, so a row scrolled away and back keeps its
                // state.
                holder.cbPath.setChecked(selectedPathIds.contains(item.getPlanPath().getId()));
                holder.cbPath.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    // The row is looked up at click time through getBindingAdapterPosition, not
                    // through the position captured at bind, which may have shifted since.
                    String pathId = planAdapterItems.get(holder.getBindingAdapterPosition()).getPlanPath().getId();
                    // Ticking appends the id, and unticking removes its first occurrence.
                    if (isChecked)
                        selectedPathIds.add(pathId);
                    else
                        selectedPathIds.remove(pathId);
                });
            }
        }

        @Override
        public int getItemCount() {
            return planAdapterItems.size();
        }

        /**
         * One holder type serves both headers and paths; onBindViewHolder hides whichever view the
         * row does not use.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            TextViewCalibriBold tvPlanTitle;
            CheckBox cbPath;

            ViewHolder(View view) {
                super(view);
                tvPlanTitle = view.findViewById(R.id.plan_title_tv);
                cbPath = view.findViewById(R.id.cb_plan_path);
            }
        }
    }
}
