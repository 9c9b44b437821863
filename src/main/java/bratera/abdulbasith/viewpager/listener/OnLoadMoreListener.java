package bratera.abdulbasith.viewpager.listener;

/**
 * Callback with no arguments; nothing in this file says when it fires.
 */
public interface OnLoadMoreListener {
    void onLoadMore();
}
