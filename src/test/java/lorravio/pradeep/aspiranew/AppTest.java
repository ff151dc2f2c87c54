package lorravio.pradeep.aspiranew;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.Callable;

import backendstub.BackendStub;
import backendstub.Store;

/** Base of the app's tests: the backend stand-in running with its seed data, and waiting helpers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void startBackend() throws Exception {
        BackendStub.start();
    }

    /** Stores the profile that a login as the given seed employee stores. */
    protected static void loggedInAs(String positionCode) throws Exception {
        org.json.JSONObject e = Store.employee(positionCode);
        RuntimeEnvironment.getApplication().getSharedPreferences("aspira_credentials", Context.MODE_PRIVATE).edit()
                .putString("mrid", positionCode)
                .putString("designation", e.getString("designation"))
                .putString("mrname", e.getString("name"))
                .putString("emphq", e.getString("hq"))
                .putString("empCode", e.getString("empcode"))
                .putString("smzone", e.getString("zone"))
                .commit();
    }

    /** Runs the main looper until the condition holds; fails after 20 seconds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }

    /** The connection drops after a task starts and before its background step runs. */
    protected static void dropNetworkBeforeBackgroundStep() {
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
        });
    }
}
