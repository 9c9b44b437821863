/*
 * Builds a single-choice dialog of language names whose preselected row is the language in use.
 * The row is found by matching the "locales" codes against the saved preferred language, or
 * against the device language when none is saved; the languages and locales arrays are read by the
 * same index, so they must stay aligned. Picking row 0 or 1 applies English or French at once
 * through UtilLang.changeLang, and OK recreates the activity.
 */
package bratera.abdulbasith.viewpager.menu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import bratera.abdulbasith.viewpager.R;
import bratera.abdulbasith.viewpager.utils.UtilLang;

import java.util.Locale;

public class LanguageFragment extends DialogFragment {

    /**
     * Stays 0, the first row, when no locale code matches.
     */
    private int currentLang = 0;
    private String selection;
    private AppCompatActivity mActivity;
    private String prefLang;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        mActivity = (AppCompatActivity) getActivity();
        final String[] languages = getActivity().getResources().getStringArray(R.array.languages); // language names -> for dialog options
        String[] locales = getActivity().getResources().getStringArray(R.array.locales); // locale codes -> for iteration to set current lang
        prefLang = UtilLang.getPrefLanguage(getActivity()); // preferred language, empty if none is set
        Log.d("LanguageFragment","prefLang : "+prefLang);
        Log.d("LanguageFragment","getLocale : "+ Locale.getDefault().getLanguage()); // default language of device

        if (prefLang.equals("")){
            // No break, so if a code appears twice the last match wins.
            for (int i = 0; i < locales.length; i++) {
                if (locales[i].equals(Locale.getDefault().getLanguage())) {
                    currentLang = i;
                }
            }
        }
        else {
            for (int i = 0; i < locales.length; i++) {
                if (locales[i].equals(prefLang)) {
                    currentLang = i;
                }
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.MyDialogTheme);
        builder.setTitle(R.string.dialog_lang_title)
                .setSingleChoiceItems(R.array.languages, currentLang, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        selection = languages[i];
                        // Rows after index 1 store their name in selection but change no language.
                        switch (i) {
                            case 0:
                                UtilLang.changeLang("en","", getContext());
                                break;
                            case 1:
                                UtilLang.changeLang("fr","", getContext());
                                break;
                        }
                    }
                })
                .setPositiveButton(R.string.dialog_language_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // recreate rebuilds the activity so its screens are drawn again after the
                        // language change.
                        mActivity.recreate();
                        dismiss();
                    }
                });
        return builder.create();
    }

}
