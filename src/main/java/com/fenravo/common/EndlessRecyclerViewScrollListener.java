package com.fenravo.common;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Calls onLoadMore when the list is scrolled to within a few rows of its end. After a call it
 * waits until the item count grows before it asks again. When the item count drops (the adapter
 * was cleared and refilled), it starts over from the first page.
 */
public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    private static final int VISIBLE_THRESHOLD = 5;
    private static final int STARTING_PAGE_INDEX = 0;

    private int currentPage = STARTING_PAGE_INDEX;
    private int previousTotalItemCount = 0;
    private boolean loading = true;

    /**
     * May be null, for instance when the manager comes from the layout XML later; the list's own
     * manager is used then.
     */
    private final RecyclerView.LayoutManager layoutManager;

    public EndlessRecyclerViewScrollListener(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
        RecyclerView.LayoutManager manager = layoutManager != null ? layoutManager : view.getLayoutManager();
        if (manager == null) return;

        int totalItemCount = manager.getItemCount();
        int lastVisibleItemPosition = 0;
        int visibleThreshold = VISIBLE_THRESHOLD;

        if (manager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggered = (StaggeredGridLayoutManager) manager;
            visibleThreshold *= staggered.getSpanCount();
            for (int position : staggered.findLastVisibleItemPositions(null)) {
                lastVisibleItemPosition = Math.max(lastVisibleItemPosition, position);
            }
        } else if (manager instanceof GridLayoutManager) {
            visibleThreshold *= ((GridLayoutManager) manager).getSpanCount();
            lastVisibleItemPosition = ((GridLayoutManager) manager).findLastVisibleItemPosition();
        } else if (manager instanceof LinearLayoutManager) {
            lastVisibleItemPosition = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
        }

        if (totalItemCount < previousTotalItemCount) {
            currentPage = STARTING_PAGE_INDEX;
            previousTotalItemCount = totalItemCount;
            if (totalItemCount == 0) {
                loading = true;
            }
        }

        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }

        if (!loading && lastVisibleItemPosition + visibleThreshold > totalItemCount) {
            currentPage++;
            onLoadMore(currentPage, totalItemCount, view);
            loading = true;
        }
    }

    public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);
}
