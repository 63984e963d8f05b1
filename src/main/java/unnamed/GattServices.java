/*
 * Holds the list of Bluetooth GATT services passed in, storing that reference and returning it
 * from both the public field and the getter.
 */
package unnamed;

import android.bluetooth.BluetoothGattService;

import java.util.List;

public class GattServices {
    public final List<BluetoothGattService> services;

    public GattServices(List<BluetoothGattService> services) {
        this.services = services;
    }

    public List<BluetoothGattService> getServices() {
        return services;
    }
}
