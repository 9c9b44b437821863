/*
 * Hosts sort and filter tabs in a ViewPager inside a dialog. One bundle holding the starting sort
 * code and filter flags is shared by FragmentSort and FragmentFilter, and both are given this
 * dialog so they can push changes back through setNewSortOption and setFilterNewOption. Validate
 * forwards the pending values to the activity's onSortedFiltered and dismisses; cancel dismisses
 * without reporting. onCreateView reads the arguments before initViews builds the tabs, and
 * initListeners needs the buttons that initViews looks up.
 */
package bratera.abdulbasith.viewpager.menu;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import bratera.abdulbasith.viewpager.R;

import com.google.android.material.tabs.TabLayout;

/**
 * Dialog that hosts the sort and filter tabs. The activity it is attached to must implement
 * onSortedOrFiltered, or onAttach throws a ClassCastException.
 */
public class TabbedDialog extends DialogFragment {

    private View view;
    private int sortOption;
    /**
     * Four-slot array put into the tab bundle as the filter tab's starting flags.
     */
    private boolean[] filterOption = new boolean[4];
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private Button btnValidate, btnCancel;
    private onSortedOrFiltered onSortedOrFiltered;
    /**
     * Starts at the option the dialog opened on, so pressing validate without touching a radio
     * button keeps it.
     */
    private int newSortOption;
    /**
     * Replaced by FragmentFilter's own array as soon as that tab builds its view.
     */
    private boolean[] filterNewOption = new boolean[4];

    public boolean[] getFilterNewOption() {
        return filterNewOption;
    }

    public TabbedDialog() {

    }

    public int getNewSortOption() {
        return newSortOption;
    }

    public void initListeners() {
        btnValidate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both results are delivered: the sort option and the filter flags collected
                // through setFilterNewOption.
                onSortedOrFiltered.onSortedFiltered(newSortOption, filterNewOption);
                TabbedDialog.this.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TabbedDialog.this.dismiss();
            }
        });
    }

    public void initViews() {
        tabLayout = view.findViewById(R.id.dialog_sort_tabLayout);
        viewPager = view.findViewById(R.id.dialog_sort_viewpager);
        btnValidate = view.findViewById(R.id.btn_validate_sort_filter);
        btnCancel = view.findViewById(R.id.btn_cancel_sort_filter);
        // The child fragment manager keeps the tab fragments nested under this dialog.
        DialogTabAdapter dialogTabAdapter = new DialogTabAdapter(getChildFragmentManager());
        Bundle bundle = new Bundle();
        bundle.putInt("sortOption",sortOption);
        bundle.putBooleanArray("filterOption",filterOption);
        dialogTabAdapter.addFragment(FragmentSort.createInstance(bundle,this),getString(R.string.dialog_sort_title));
        dialogTabAdapter.addFragment(FragmentFilter.createInstance(bundle,this),getString(R.string.dialog_filter_title));
        viewPager.setAdapter(dialogTabAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        onSortedOrFiltered = (onSortedOrFiltered) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_sort_filter, container, false);
        // Without arguments both sort fields stay 0, so the sort tab opens on date descending.
        if (getArguments() != null) {
            sortOption = getArguments().getInt("sortOption");
            newSortOption = sortOption;
        }
        initViews();
        initListeners();
        return view;
    }

    public void setFilterNewOption(boolean[] filterNewOption) {
        // Keeps the caller's array itself, so later checkbox changes in FragmentFilter show up
        // here without another call.
        this.filterNewOption = filterNewOption;
    }

    public void setNewSortOption(int newSortOption) {
        this.newSortOption = newSortOption;
    }
}
