/*
 * Callback pair that hands a listener a whole Oeuvre list, either after fresh data arrives or
 * after it is re-sorted.
 */
package bratera.abdulbasith.viewpager.datainterface;

import bratera.abdulbasith.viewpager.model.Oeuvre;

import java.util.List;

public interface HadithDataUpdateInterface {

    void onHadithDataUpdated(List<Oeuvre> hadithList);

    void onHadithSorted(List<Oeuvre> hadithList);

}
