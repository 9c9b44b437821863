/*
 * Callback pair that hands a listener a whole Oeuvre list, once after a data update and once after
 * a sort.
 */
package bratera.abdulbasith.viewpager.datainterface;

import bratera.abdulbasith.viewpager.model.Oeuvre;

import java.util.List;

public interface QuranDataUpdateInterface {

    void onQuranDataUpdated(List<Oeuvre> quranList);

    void onQuranSorted(List<Oeuvre> quranList);

}
