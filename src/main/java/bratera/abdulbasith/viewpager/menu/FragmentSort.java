/*
 * Sort tab of TabbedDialog: a radio group whose buttons stand for sort codes 0 to 12. onCreateView
 * reads the starting code from the "sortOption" entry of the shared bundle, initListeners checks
 * the matching button, and each later selection is turned back into its code and passed to the
 * dialog's setNewSortOption. The two switches in initListeners are inverses of each other and must
 * be edited together; for example code 9 checks radio_titleAsc, and picking radio_titleAsc sends
 * 9.
 */
package bratera.abdulbasith.viewpager.menu;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import bratera.abdulbasith.viewpager.R;

public class FragmentSort extends Fragment {

    private TabbedDialog dialogFragment;
    private View view;
    /**
     * Stays 0, which checks radio_dateDesc, when no bundle is given.
     */
    private int sortOption;
    private Bundle bundle;
    private RadioGroup radioGroup;

    public FragmentSort() {

    }

    public static FragmentSort createInstance(Bundle bundle, TabbedDialog tabbedDialog){
        FragmentSort fragmentSort = new FragmentSort();
        fragmentSort.bundle = bundle;
        fragmentSort.dialogFragment = tabbedDialog;
        return fragmentSort;
    }

    private void initListeners() {
        // A code outside 0 to 12 matches no case and leaves 0 as the id passed to check.
        int radioId = 0;
        // Codes 7 and 8 are Arabic then Tamil, unlike the filter tab, whose slots put Tamil before
        // Arabic.
        switch (sortOption){
            case 0:
                radioId = R.id.radio_dateDesc;
                break;
            case 1:
                radioId = R.id.radio_dateAsc;
                break;
            case 2:
                radioId = R.id.radio_pdf;
                break;
            case 3:
                radioId = R.id.radio_video;
                break;
            case 4:
                radioId = R.id.radio_audio;
                break;
            case 5:
                radioId = R.id.radio_en;
                break;
            case 6:
                radioId = R.id.radio_fr;
                break;
            case 7:
                radioId = R.id.radio_ar;
                break;
            case 8:
                radioId = R.id.radio_ta;
                break;
            case 9:
                radioId = R.id.radio_titleAsc;
                break;
            case 10:
                radioId = R.id.radio_titleDesc;
                break;
            case 11:
                radioId = R.id.radio_authorAsc;
                break;
            case 12:
                radioId = R.id.radio_authorDesc;
                break;
        }
        // Checked before the listener is attached, so restoring the starting code does not call
        // setNewSortOption.
        radioGroup.check(radioId);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int radioBtn) {
                // An id that matches no case sends 0, date descending.
                int newSortOption = 0;
                switch (radioBtn){
                    case R.id.radio_dateDesc:
                        newSortOption = 0;
                        break;
                    case R.id.radio_dateAsc:
                        newSortOption = 1;
                        break;
                    case R.id.radio_pdf:
                        newSortOption = 2;
                        break;
                    case R.id.radio_video:
                        newSortOption = 3;
                        break;
                    case R.id.radio_audio:
                        newSortOption = 4;
                        break;
                    case R.id.radio_en:
                        newSortOption = 5;
                        break;
                    case R.id.radio_fr:
                        newSortOption = 6;
                        break;
                    case R.id.radio_ar:
                        newSortOption = 7;
                        break;
                    case R.id.radio_ta:
                        newSortOption = 8;
                        break;
                    case R.id.radio_titleAsc:
                        newSortOption = 9;
                        break;
                    case R.id.radio_titleDesc:
                        newSortOption = 10;
                        break;
                    case R.id.radio_authorAsc:
                        newSortOption = 11;
                        break;
                    case R.id.radio_authorDesc:
                        newSortOption = 12;
                        break;
                }
                // Sent on every change; the dialog only passes it on when validate is pressed.
                dialogFragment.setNewSortOption(newSortOption);
            }
        });
    }

    private void initViews() {
        radioGroup = view.findViewById(R.id.radiogroup);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_sort,container,false);
        if (bundle != null){
            sortOption = bundle.getInt("sortOption");
        }
        // initViews has to find the radio group before initListeners checks a button in it.
        initViews();
        initListeners();
        return view;
    }

}
