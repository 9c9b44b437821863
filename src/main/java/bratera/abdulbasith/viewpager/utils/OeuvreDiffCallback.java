package bratera.abdulbasith.viewpager.utils;

import androidx.recyclerview.widget.DiffUtil;

import bratera.abdulbasith.viewpager.model.Oeuvre;

import java.util.List;

/**
 * Compares two lists of items for OeuvreAdapter.updateList: an item is the same when its name and
 * link are, and its row is unchanged when every field the row shows is.
 */
public class OeuvreDiffCallback extends DiffUtil.Callback {

    private final List<Oeuvre> oldList, newList;

    public OeuvreDiffCallback(List<Oeuvre> oldList, List<Oeuvre> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        return oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        Oeuvre oldOeuvre = oldList.get(oldItemPosition), newOeuvre = newList.get(newItemPosition);
        return oldOeuvre.getName().equals(newOeuvre.getName()) && oldOeuvre.getLink().equals(newOeuvre.getLink());
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        Oeuvre oldOeuvre = oldList.get(oldItemPosition), newOeuvre = newList.get(newItemPosition);
        return oldOeuvre.getAuthor().equals(newOeuvre.getAuthor())
                && oldOeuvre.getHouse().equals(newOeuvre.getHouse())
                && oldOeuvre.getLanguage().equals(newOeuvre.getLanguage())
                && oldOeuvre.getType() == newOeuvre.getType()
                && oldOeuvre.getCalendar().equals(newOeuvre.getCalendar());
    }
}
