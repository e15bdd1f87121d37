package cz.garrolix.android.entities.login;

import org.joda.time.DateTime;

/**
 * A new pairing: the code the user confirms on another device, and the device credentials that
 * become valid once it is confirmed.
 */
public class StartPairing {
    private String deviceId;
    private String password;
    private String pairingPin;
    private DateTime expireTime;

    public String getDeviceId() {
        return deviceId;
    }

    public String getPassword() {
        return password;
    }

    public String getPairingPin() {
        return pairingPin;
    }

    public DateTime getExpireTime() {
        return expireTime;
    }
}
