package cz.garrolix.android.entities.playable;

import android.os.Parcelable;

/**
 * Something the player can play: a live channel, a programme back in time, a recording or a VOD
 * title.
 */
public interface Playable {
    String getId();

    String getTitle();

    String getPoster();

    /**
     * The id the detail screens open, if it has one.
     */
    String getContentId();

    boolean getCanBePlayed();

    boolean isPinProtected();

    /**
     * Whether a paused playback can go on where it stopped (live streams cannot).
     */
    boolean getCanBeResumed();

    long getStartPositionMs();

    /**
     * Where the playback starts; 0 plays from the beginning.
     */
    void setStartPositionMs(long startPositionMs);

    /**
     * A form that fits a Bundle; PlayableFactory.fromPlayableParcelable gives the playable back.
     */
    Parcelable parcelize();
}
