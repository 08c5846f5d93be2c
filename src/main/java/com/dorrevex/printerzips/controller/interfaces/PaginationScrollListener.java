/*
 * A scroll listener that calls loadMoreItems on a downward scroll once the first visible position
 * plus the number of laid-out children reaches the item count, unless the subclass reports a page
 * already loading or the last page reached.
 */
package com.dorrevex.printerzips.controller.interfaces;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Asks for the next page when a downward scroll shows the last items of the list, unless a page
 * is loading or the last page is already shown. Works with linear, grid and staggered layouts.
 */
public abstract class PaginationScrollListener extends RecyclerView.OnScrollListener {

    private final RecyclerView.LayoutManager layoutManager;

    public PaginationScrollListener(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Only downward movement (positive dy) can reach the end, so upward scrolls and zero-delta
        // calls return here.
        if (dy <= 0) {
            return;
        }
        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        int firstVisibleItemPosition = 0;
        // GridLayoutManager extends LinearLayoutManager, so grids take this branch; any other
        // layout manager keeps position 0.
        if (layoutManager instanceof LinearLayoutManager) {
            firstVisibleItemPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            // Passing null lets the manager allocate the array, one entry per span; the first
            // span's position stands for the whole list.
            int[] firstPositions = ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null);
            if (firstPositions.length > 0) {
                firstVisibleItemPosition = firstPositions[0];
            }
        }
        if (!isLoading() && !isLastPage()) {
            // Example: 6 children, first visible 14 and 20 items gives 20 >= 20, so a load starts;
            // the >= 0 test skips NO_POSITION (-1), which comes back when nothing is shown.
            if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount && firstVisibleItemPosition >= 0) {
                loadMoreItems();
            }
        }
    }

    protected abstract void loadMoreItems();

    public abstract boolean isLastPage();

    public abstract boolean isLoading();

    public abstract int getTotalPageCount();
}
