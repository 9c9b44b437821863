/*
 * Receives sort and filter results; TabbedDialog's validate button calls onSortedFiltered.
 */
package bratera.abdulbasith.viewpager.menu;

public interface onSortedOrFiltered {
    void onSorted(int newSortOption);
    void onFiltered(boolean[] newFilterOption);

    void onSortedFiltered(int newSortOption, boolean[] newFilterOption);
}
