package cz.garrolix.android.common.time;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The server's clock: the device clock moved by the offset found at the last synchronisation, in
 * the server's time zone.
 */
@Singleton
public class TimeInfo {
    private volatile long offsetMillis;
    private volatile DateTimeZone zone = DateTimeZone.getDefault();

    @Inject
    public TimeInfo() {
    }

    public DateTime getNow() {
        return new DateTime(System.currentTimeMillis() + offsetMillis, zone);
    }

    /**
     * From now until the given time; negative once it has passed.
     */
    public Duration getRemainingTime(DateTime until) {
        return new Duration(getNow(), until);
    }

    void set(long offsetMillis, DateTimeZone zone) {
        this.offsetMillis = offsetMillis;
        this.zone = zone;
    }
}
