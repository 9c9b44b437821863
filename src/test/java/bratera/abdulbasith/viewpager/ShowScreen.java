package bratera.abdulbasith.viewpager;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the app in its host here, Robolectric, as a user starts it, and prints what each
 * tab lists. The database is the stand-in's document (stubs/database.json, or the file named by
 * -Dfirebase.database.file). Not a test: the test command does not run it.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowScreen {

    @Test
    public void show() {
        MainActivity activity = Screen.start();
        // The load-more step of each tab has passed once the screen has settled.
        Screen.pass(2000);
        ViewPager pager = activity.findViewById(R.id.viewPager);
        StringBuilder screen = new StringBuilder(activity.getTitle() + "\n");
        for (int tab = 0; tab < pager.getAdapter().getCount(); tab++) {
            screen.append("\n== ").append(pager.getAdapter().getPageTitle(tab)).append(" ==\n");
            for (View row : Screen.rows(activity, tab)) {
                if (row == null) screen.append(" (loading more)");
                else describe(row, screen);
                screen.append('\n');
            }
        }
        System.out.println(screen);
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
