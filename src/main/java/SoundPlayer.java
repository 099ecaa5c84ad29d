/*
 * Loads sound resources into up to 16 MMAPI players and plays one at a time. load creates,
 * realizes and prefetches a player for a file under /sound/, stores it with its type code and
 * returns its slot index. play and stop take that index. play refuses to start while any loaded
 * player is in the STARTED state. playingIndex records the last slot that was started, and stop
 * checks it before stopping.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer
{
    private Player[] players;
    /**
     * Type code per slot: 0 MIDI, 1 AMR, 2 MPEG, 3 WAV, and -1 for an empty slot, which
     * isAnyPlaying skips.
     */
    private byte[] playerTypes;
    private VolumeControl[] volumeControls;
    private int playingIndex;

    /**
     * The highest slot handed out so far. It is incremented before a slot is filled, so slot 0 is
     * never used and the first sound loaded gets index 1.
     */
    private int count;

    public SoundPlayer()
    {
        this.playingIndex = -1;

        this.players = new Player[16];
        this.playerTypes = new byte[16];
        this.volumeControls = new VolumeControl[16];
        for (int i = 0; i < 16; i++) {
            this.playerTypes[i] = -1;
        }
        count = 0;
    }

    public final int load(String fileName, int type)
    {
        Player player = null;

        InputStream stream;
        // A missing resource returns -1 without using a slot.
        if ((stream = getClass().getResourceAsStream("/sound/" + fileName)) == null) {
            return -1;
        }
        try {
            // The slot number is taken before the player is created, so a load that fails, or that
            // has an unknown type, still uses up a slot.
            count++;
            switch (type) {
                case 0:
                    player = Manager.createPlayer(stream, "audio/midi");
                    players[count] = player;
                    playerTypes[count] = 0;
                    break;

                case 1:
                    player = Manager.createPlayer(stream, "audio/amr");
                    players[count] = player;
                    playerTypes[count] = 1;
                    break;

                case 2:
                    player = Manager.createPlayer(stream, "audio/mpeg");
                    players[count] = player;
                    playerTypes[count] = 2;
                    break;

                case 3:
                    player = Manager.createPlayer(stream, "audio/x-wav");
                    players[count] = player;
                    playerTypes[count] = 3;
                    break;
            }

            if (player != null) {
                // Realizing and prefetching here acquires the player's resources at load time,
                // which leaves less work for start in play.
                player.realize();
                player.prefetch();
                volumeControls[count] = (VolumeControl) players[count]
                        .getControl("javax.microedition.media.control.VolumeControl");
            }
            return count;
        } catch (Exception e) {
            return -1;
        }
    }

    public final boolean play(int soundIndex, boolean forceReplay, boolean loop)
    {
        // Any index up to count is accepted. While any player is running, the call returns false
        // and nothing starts.
        if (soundIndex <= count) {
            if (isAnyPlaying()) {
                return false;
            }
            try {
                switch (playerTypes[soundIndex]) {
                    case 2:
                    case 0:
                    case 1:
                        // A loop count of -1 makes the player repeat until it is stopped.
                        if (loop) {
                            players[soundIndex].setLoopCount(-1);
                        }
                        players[soundIndex].start();
                        playingIndex = soundIndex;
                        return true;
                    case 3:
                        break;
                    default:
                        // A slot with no type, such as one from an unknown-type load, returns true
                        // without playing anything.
                        return true;
                }

                if (loop) {
                    players[soundIndex].setLoopCount(-1);
                }
                players[soundIndex].start();
                playingIndex = soundIndex;
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    public final void setVolume(int level)
    {
        for (int i = 0; i < this.volumeControls.length; i++) {
            if (this.volumeControls[i] != null) {
                // Levels are scaled by 20 onto the 0 to 100 VolumeControl range, so level 3
                // becomes 60. The level is applied to every loaded player.
                this.volumeControls[i].setLevel(level * 20);
            }
        }
    }

    public final void stop(int soundIndex)
    {
        // The given slot is stopped only after some call to play has started a sound. An exception
        // from stop is swallowed and leaves playingIndex unchanged.
        if (soundIndex <= count && playingIndex != -1) {
            try {
                switch (playerTypes[soundIndex]) {
                    case 0:
                    case 1:
                        players[soundIndex].stop();
                        playingIndex = -1;
                        break;

                    case 2:
                        players[soundIndex].stop();
                        playingIndex = -1;
                        break;
                    case 3:
                        players[soundIndex].stop();
                        playingIndex = -1;
                        return;
                }
            } catch (Exception e) {
            }
        }
    }

    private boolean isAnyPlaying()
    {
        try {
            for (int i = 0; i < 16; i++) {
                // Any exception during the scan counts as nothing playing.
                if (playerTypes[i] != -1 && players[i].getState() == Player.STARTED) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }
}
