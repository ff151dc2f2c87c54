/*
 * Drives MainActivity as a logged-in user for the tests that extend it. Before each test a static
 * cache is reset. home() stores the login, builds and sets up the activity and runs the main
 * looper, and the view helpers work only after that because they all read the activity field. Each
 * action (click, type) ends by advancing the looper 100 ms, and the waits run the looper inside
 * their condition so queued work can finish between checks.
 */
package lorravio.pradeep.aspiranew;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The app as its user has it after login: MainActivity with Home in "frame". */
public abstract class HomeTestBase extends AppTest {
    protected MainActivity activity;
    protected ActivityController<MainActivity> controller;

    @Before
    public void freshCache() throws Exception {
        // Passing null as the target works only because the field is static; the reset drops
        // whatever an earlier test in the same JVM left cached.
        java.lang.reflect.Field cache = CacheManager.class.getDeclaredField("cache");
        cache.setAccessible(true);
        cache.set(null, null);
    }

    protected MainActivity home(String positionCode) throws Exception {
        loggedInAs(positionCode);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /** Runs what is due on the main looper, frames included. */
    protected static void idle() {
        // The paused looper's clock moves 100 ms and every task due by then runs, so posts delayed
        // by up to 100 ms run as well.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    protected Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    protected View view(int id) {
        return activity.findViewById(id);
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Whether the shown screen holds a visible text. */
    protected boolean shows(String text) {
        return shows(shown().getView(), text);
    }

    /**
     * An invisible view ends the search for its whole subtree, so a matching text under a GONE
     * layout counts as not shown; the match is on the full text.
     */
    private static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return false;
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return true;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (shows(((android.view.ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    protected void click(int id) {
        view(id).performClick();
        idle();
    }

    protected void type(int id, String text) {
        view(id).requestFocus();
        shadowOf(activity).setCurrentFocus(view(id));
        ((TextView) view(id)).setText(text);
        idle();
    }

    protected void waitForToast(final String text) throws Exception {
        waitFor(() -> { idle(); return text.equals(ShadowToast.getTextOfLatestToast()); });
    }

    protected void waitForShown(final Class<?> screen) throws Exception {
        waitFor(() -> { idle(); return screen.isInstance(shown()); });
    }
}
