package lorravio.pradeep.aspiranew;

import android.location.LocationListener;

/**
 * A location listener type; the screens only declare fields of it.
 */
public abstract class MLoctionListener implements LocationListener {
}
