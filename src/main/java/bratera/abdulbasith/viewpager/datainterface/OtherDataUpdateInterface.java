/*
 * Callback pair that hands a listener a whole Oeuvre list, once after a data update and once after
 * a sort.
 */
package bratera.abdulbasith.viewpager.datainterface;

import bratera.abdulbasith.viewpager.model.Oeuvre;

import java.util.List;

public interface OtherDataUpdateInterface {

    void onOtherDataUpdated(List<Oeuvre> otherList);

    void onOtherSorted(List<Oeuvre> otherList);

}
