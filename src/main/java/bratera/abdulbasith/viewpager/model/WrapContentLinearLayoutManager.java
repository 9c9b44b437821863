/*
 * A LinearLayoutManager that only passes its context, orientation and reverse flag through to the
 * parent constructor.
 */
package bratera.abdulbasith.viewpager.model;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * The layout manager of the tabs' lists.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
