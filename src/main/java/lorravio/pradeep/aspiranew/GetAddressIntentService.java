/*
 * Handles each request on the IntentService worker thread, one at a time. It asks the Geocoder for
 * at most one address and joins that address's lines with ", " before replying.
 */
package lorravio.pradeep.aspiranew;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Turns the location in "add_location" into a street address with the Geocoder and answers the
 * ResultReceiver in "add_receiver" with it under "address_result": code 0 when no location was
 * given, 1 when no address was found, 2 with the address.
 */
public class GetAddressIntentService extends IntentService {

    public GetAddressIntentService() {
        super("GetAddressIntentService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // A receiver must be supplied, because every exit path calls send on it.
        ResultReceiver receiver = intent.getParcelableExtra("add_receiver");
        Location location = intent.getParcelableExtra("add_location");
        if (location == null) {
            deliver(receiver, 0, "");
            return;
        }
        List<Address> addresses = null;
        // Any Geocoder failure, such as an I/O error, is printed and treated like no result, which
        // gives code 1.
        try {
            addresses = new Geocoder(this, Locale.getDefault()).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (addresses == null || addresses.isEmpty()) {
            deliver(receiver, 1, "");
            return;
        }
        Address address = addresses.get(0);
        List<String> lines = new ArrayList<>();
        // getMaxAddressLineIndex is the last valid index, hence <=. Two lines A and B give "A, B";
        // an index of -1 gives an empty string.
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) lines.add(address.getAddressLine(i));
        deliver(receiver, 2, TextUtils.join(", ", lines));
    }

    private void deliver(ResultReceiver receiver, int code, String address) {
        Bundle bundle = new Bundle();
        // The key is always set, even when empty, so receivers can read it the same way for every
        // code.
        bundle.putString("address_result", address);
        receiver.send(code, bundle);
    }
}
