/*
 * Runs one sync pass per intent on the IntentService worker thread. It uses a fresh
 * PushUnsynchData whose pushData only starts the requests, so replies are handled later.
 */
package lorravio.pradeep.aspiranew.services;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;

public class SynchIntentService extends IntentService {
    public SynchIntentService() {
        super("SyncIntentService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        PushUnsynchData pushUnsynchData = new PushUnsynchData(this);
        pushUnsynchData.pushData();
    }
}
