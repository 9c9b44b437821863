package bratera.abdulbasith.viewpager;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the app in its host here, Robolectric, as a user starts it, and prints what each
 * tab shows. The database is the stand-in's document (stubs/database.json, or the file named by
 * -Dfirebase.database.file). Not a test: the test command does not run it.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowScreen {

    @Test
    public void show() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        StringBuilder screen = new StringBuilder(activity.getTitle() + "\n");
        for (int tab = 0; tab < pager.getAdapter().getCount(); tab++) {
            pager.setCurrentItem(tab, false);
            shadowOf(Looper.getMainLooper()).idle();
            screen.append("\n== ").append(pager.getAdapter().getPageTitle(tab)).append(" ==\n");
            RecyclerView list = findList(pager.getChildAt(tab));
            for (int row = 0; row < list.getAdapter().getItemCount(); row++) {
                list.scrollToPosition(row);
                shadowOf(Looper.getMainLooper()).idle();
                View view = list.getLayoutManager().findViewByPosition(row);
                if (view instanceof ProgressBar) screen.append(" (loading more)");
                else describe(view, screen);
                screen.append('\n');
            }
        }
        System.out.println(screen);
    }

    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup && findList(child) != null) return findList(child);
        }
        return null;
    }

    /** Appends the shown texts and buttons of a row, in layout order. */
    private static void describe(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            boolean button = view instanceof Button;
            out.append(button ? " [" : " | ").append(((TextView) view).getText()).append(button ? "]" : "");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
