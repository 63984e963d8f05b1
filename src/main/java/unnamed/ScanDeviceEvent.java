package unnamed;

import java.util.ArrayList;

/**
 * Progress of the Ledger scan from the React Native side: the devices found so far, whether the
 * scan is still running, or an error code (-1 when there is none).
 */
public class ScanDeviceEvent {
    public ArrayList<DeviceInfo> devices;
    /**
     * -1 means no error, so a fresh event reads as error-free until set. devices starts null, not
     * empty, until setDevices is called.
     */
    public int errorCode = -1;
    public boolean progressing;

    public ArrayList<DeviceInfo> getDevices() {
        return devices;
    }

    public void setDevices(ArrayList<DeviceInfo> devices) {
        this.devices = devices;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public boolean isProgressing() {
        return progressing;
    }

    public void setProgressing(boolean progressing) {
        this.progressing = progressing;
    }
}
