package lorravio.pradeep.aspiranew;

import android.app.Service;

/**
 * A location service type; the screens only declare fields of it.
 */
public abstract class AppLocationService extends Service {
}
