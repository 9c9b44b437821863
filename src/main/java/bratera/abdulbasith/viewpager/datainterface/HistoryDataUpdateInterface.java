/*
 * Callback pair that passes a full Oeuvre list to a listener, separately for a data update and for
 * a sort.
 */
package bratera.abdulbasith.viewpager.datainterface;

import bratera.abdulbasith.viewpager.model.Oeuvre;

import java.util.List;

public interface HistoryDataUpdateInterface {

    void onHistoryDataUpdated(List<Oeuvre> historyList);

    void onHistorySorted(List<Oeuvre> historyList);

}
