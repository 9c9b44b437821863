package bratera.abdulbasith.viewpager.listener;

/**
 * Called by OeuvreAdapter when the list is scrolled near its end, so that more rows are paged in.
 */
public interface OnLoadMoreListener {
    void onLoadMore();
}
