/*
 * Shows four language checkboxes in the filter tab of TabbedDialog, pre-checked from the
 * "filterOption" array in the bundle given to createInstance. Each toggle writes its flag into
 * newFilterOption and hands the whole array back to the dialog through setFilterNewOption, which
 * keeps the reference, so the dialog holds the latest flags when validate is pressed. onCreateView
 * must read the bundle before initViews, and initViews must find the checkboxes before
 * initListeners uses them.
 */
package bratera.abdulbasith.viewpager.menu;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import bratera.abdulbasith.viewpager.R;

public class FragmentFilter extends Fragment {

    private View view;
    /**
     * Four slots, in checkbox order English, French, Tamil, Arabic; all stay false when no bundle
     * was given.
     */
    private boolean[] filterOption = new boolean[4];
    private Bundle bundle;
    private TabbedDialog tabbedDialog;
    private boolean[] newFilterOption = new boolean[4];
    private CheckBox checkBoxEn, checkBoxFr, checkBoxTa, checkBoxAr;

    public FragmentFilter() {

    }

    /**
     * Fields are set directly rather than through fragment arguments, so the bundle and dialog are
     * only present on instances built here.
     */
    public static FragmentFilter createInstance(Bundle bundle, TabbedDialog tabbedDialog){
        FragmentFilter fragmentFilter = new FragmentFilter();
        fragmentFilter.tabbedDialog = tabbedDialog;
        fragmentFilter.bundle = bundle;
        return fragmentFilter;
    }

    private void initListeners() {
        // Hands the starting flags over at once, so validating without touching a checkbox still
        // delivers them.
        tabbedDialog.setFilterNewOption(newFilterOption);
        checkBoxEn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                newFilterOption[0] = isChecked;
                tabbedDialog.setFilterNewOption(newFilterOption);
            }
        });
        checkBoxFr.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                newFilterOption[1] = isChecked;
                tabbedDialog.setFilterNewOption(newFilterOption);
            }
        });
        checkBoxTa.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                newFilterOption[2] = isChecked;
                tabbedDialog.setFilterNewOption(newFilterOption);
            }
        });
        checkBoxAr.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                newFilterOption[3] = isChecked;
                tabbedDialog.setFilterNewOption(newFilterOption);
            }
        });

    }

    private void initViews() {
        checkBoxEn = view.findViewById(R.id.checkbox_en);
        checkBoxFr = view.findViewById(R.id.checkbox_fr);
        checkBoxTa = view.findViewById(R.id.checkbox_ta);
        checkBoxAr = view.findViewById(R.id.checkbox_ar);
        // Set before initListeners attaches the listeners, so these initial checks don't call
        // setFilterNewOption.
        checkBoxEn.setChecked(filterOption[0]);
        checkBoxFr.setChecked(filterOption[1]);
        checkBoxTa.setChecked(filterOption[2]);
        checkBoxAr.setChecked(filterOption[3]);
        // After this both fields point at the same array, so each toggle also changes
        // filterOption, which is the array read from the bundle.
        newFilterOption = filterOption;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_filter,container, false);
        if (bundle != null){
            filterOption = bundle.getBooleanArray("filterOption");
        }
        initViews();
        initListeners();
        return view;
    }

}
