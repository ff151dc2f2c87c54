/*
 * Fills the display adapter and the parallel addresses list in the same loop, so a list position
 * maps directly to the device address at that index. The result is set to cancelled up front and
 * changed to OK only when a row is tapped.
 */
package lorravio.pradeep.aspiranew;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the bonded Bluetooth devices; the one tapped goes back to the caller as the extra
 * "DeviceAddress" with RESULT_OK. Back returns RESULT_CANCELED.
 */
public class DeviceListActivity extends Activity implements AdapterView.OnItemClickListener {

    private final List<String> addresses = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_list);
        // Set first, so leaving before any tap reports cancelled.
        setResult(Activity.RESULT_CANCELED);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A device without Bluetooth gets a null adapter; the list then stays empty and the empty
        // view shows.
        if (bluetoothAdapter != null) {
            for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
                adapter.add(device.getName() + "\n" + device.getAddress());
                addresses.add(device.getAddress());
            }
        }
        ListView list = (ListView) findViewById(R.id.paired_devices);
        list.setEmptyView(findViewById(R.id.no_paired_devices));
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent result = new Intent();
        // Reads the same index the adapter used for this row, since both lists were filled in one
        // loop.
        result.putExtra("DeviceAddress", addresses.get(position));
        setResult(Activity.RESULT_OK, result);
        finish();
    }
}
