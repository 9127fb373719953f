/*
 * Shows the student's session (call) log as a paged list and lets the user delete sessions or play
 * their recordings. Each visit resets the view model's page to 0 and clears the adapter; scrolling
 * near the end raises the page and fetches again, and every successful page is appended through
 * the call-log observer. A delete tap stores the row position in the view model, sends the session
 * id, and the delete observer removes that stored position once the server answers 200. The
 * fragment also keeps at most one player running by remembering the last player reported by the
 * adapter.
 */
package com.fenravo.fenravo.view.home;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenravo.common.EndlessRecyclerViewScrollListener;
import com.fenravo.common.base.BaseActivity;
import com.fenravo.common.base.BaseMVVMFragment;
import com.fenravo.common.callBacks.SessionListeners;
import com.fenravo.fenravo.Adapters.CallLogAdapter;
import com.fenravo.fenravo.R;
import com.fenravo.fenravo.logger.Logger;
import com.fenravo.fenravo.viewModel.SessionsViewModel;
import com.potyvideo.library.AndExoPlayerView;
import com.potyvideo.library.globalInterfaces.ExoPlayerCallBack;

import java.util.HashMap;

public class SessionsFragment extends BaseMVVMFragment<SessionsViewModel> implements SessionListeners {

    private RecyclerView rvCallLog;
    private CallLogAdapter callLogAdapter;
    TextView tvEmptyView;


    /**
     * Player most recently reported as playing, with its row position; -1 means none has played
     * yet, so the first onPlay pauses nothing.
     */
    AndExoPlayerView currentAndExoPlayerView;
    int currentAndExoPlayerViewPos = -1;

    @Override
    public int getFragmentResourceID() {
        return R.layout.fragment_sessions;
    }

    private void setupCallLogRV() {
        LinearLayoutManager manager = new LinearLayoutManager(requireContext(),RecyclerView.VERTICAL, false);
        rvCallLog.setLayoutManager(manager);

        callLogAdapter = new CallLogAdapter(new ExoPlayerCallBack() {
            @Override
            public void onPlay(AndExoPlayerView currentAndExoPlayerView, int currentAndExoPlayerViewPos) {
                // Pause the previously playing item when another one starts
                if(SessionsFragment.this.currentAndExoPlayerView != null && currentAndExoPlayerViewPos != SessionsFragment.this.currentAndExoPlayerViewPos)
                    SessionsFragment.this.currentAndExoPlayerView.pausePlayer();
                SessionsFragment.this.currentAndExoPlayerView = currentAndExoPlayerView;
                SessionsFragment.this.currentAndExoPlayerViewPos = currentAndExoPlayerViewPos;
            }

            @Override
            public void onPlay() {

            }

            @Override
            public void onError() {

            }
        },this);

        rvCallLog.setAdapter(callLogAdapter);

        // The listener is built on the same manager set above, so its position checks match what
        // the list shows.
        rvCallLog.addOnScrollListener(new EndlessRecyclerViewScrollListener(manager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Only the page number moves here; the SUCCESS branch appends the new page to what
                // is already shown.
                viewModel.pageNum ++;
                viewModel.getStudentSessionsLog();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page 0 makes the next SUCCESS decide between the empty view and the list.
        viewModel.pageNum = 0;
        viewModel.getStudentSessionsLog();
        // Dropping rows from the previous visit stops the reloaded first page being appended after
        // them as duplicates.
        callLogAdapter.getCallLogList().clear();
        callLogAdapter.notifyDataSetChanged();

    }


    @Override
    public void initViews() {
        Logger.logEvent(requireContext(),"SessionsScreen");
        rvCallLog = fragmentView.findViewById(R.id.rv_call_log);
        setupCallLogRV();

        tvEmptyView = fragmentView.findViewById(R.id.empty_vew);
    }

    @Override
    public void initViewModelListeners() {

        viewModel.getCallLogsObserver().observe(getViewLifecycleOwner(), state -> {
            switch (state.whichState()){
                case LOADING:
                    // The cast needs the host activity to be a BaseActivity, or a
                    // ClassCastException is thrown.
                    if (state.isLoading()){
                        ((BaseActivity)requireActivity()).showAlertDialog();
                    }else {
                        ((BaseActivity)requireActivity()).hideAlertDialog();
                    }
                    break;
                case SUCCESS:
                    if(state.fetchData().getItems() != null){
                        callLogAdapter.addNewData(state.fetchData().getItems());
                    }

                    // The empty view is decided only for the first page. For example, an empty
                    // page 2 adds nothing and leaves the list visible.
                    if(viewModel.pageNum == 0) {
                        if (state.fetchData().getItems() == null || state.fetchData().getItems().isEmpty()) {
                            tvEmptyView.setVisibility(View.VISIBLE);
                            rvCallLog.setVisibility(View.GONE);
                        } else {
                            tvEmptyView.setVisibility(View.GONE);
                            rvCallLog.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case ERROR:
                    Toast.makeText(requireContext(), getResources().getString(state.fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();
                    break;
            }
        });

        viewModel.getDeleteSessionObserver().observe(getViewLifecycleOwner(), statusLogCallIViewState -> {
            switch (statusLogCallIViewState.whichState()){
                case LOADING:
                    if (statusLogCallIViewState.isLoading()){
                        ((BaseActivity)requireActivity()).showAlertDialog();
                    }else {
                        ((BaseActivity)requireActivity()).hideAlertDialog();
                    }
                    break;
                case SUCCESS:
                    // Any other status code leaves the row in place without telling the user.
                    if(statusLogCallIViewState.fetchData().getStatusCode() == 200){
                        // The position comes from the view model rather than the response, so it
                        // is the one set by the latest onDeleteSessionClicked.
                        callLogAdapter.removeItem(viewModel.getDeletedSessionPosition());
                    }
                    break;
                case ERROR:
                    Toast.makeText(requireContext(), getString(statusLogCallIViewState.fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();
                    break;
            }
        });
    }

    @Override
    public SessionsViewModel getViewModel() {
        // The provider is scoped to this fragment, so repeated calls within its lifetime return
        // the same view model.
        return new ViewModelProvider(this).get(SessionsViewModel.class);
    }

    @Override
    public void initViewsData() {

    }

    @Override
    public void onDeleteSessionClicked(int position) {
        // Stored before the request so the SUCCESS branch knows which row to remove.
        viewModel.setDeletedSessionPosition(position);
        HashMap<String,Object> body = new HashMap<>();
        body.put("sessionId",callLogAdapter.getCallLogList().get(position).getId());
        viewModel.deleteSession(body);
    }
}
