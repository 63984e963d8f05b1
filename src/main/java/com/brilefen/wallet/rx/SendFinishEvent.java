package com.brilefen.wallet.rx;

/**
 * Posted when a send finished elsewhere (e.g. signed by QR); state is false for a failed send.
 */
public class SendFinishEvent {
    /**
     * Starts true, so an event reports success unless setState(false) is called.
     */
    public boolean state = true;

    public boolean getState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }
}
