/*
 * Plays short audio clips through the MIDP media API. Each loaded clip becomes a prefetched Player
 * appended to an array, and its index serves as the clip id. play keeps one clip active at a time,
 * stopping the previous one if it is still started. It also remembers a clip played with loopcount
 * 0, so the listener can restart that clip when the audio device returns. Volume is kept in one
 * field and applied to existing and later players.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer
implements Platform,
PlayerListener {
    private boolean looping = false;
    private int loopingIndex = -1;
    private int volume = 100;
    private int repeatMode;
    private boolean enabled;
    private Player[] players = new Player[0];
    private int activeIndex = -1;
    private GameCanvas display;

    public SoundPlayer(GameCanvas display) {
        this.display = display;
        this.repeatMode = 0;
        this.enabled = this.repeatMode == 458758;
    }

    /**
     * Every clip is loaded as MIDI, whatever type is passed.
     */
    public final int loadSound(byte[] clipData, int type) {
        return this.createPlayer(clipData, 0, 1);
    }

    /**
     * Returns the new clip's index, -1 for type 5, or -2 when creating or prefetching fails. A
     * type with no case leaves newPlayer null, so prefetch throws and -2 results.
     */
    private int createPlayer(byte[] clipData, int bufType, int sndType) {
        ByteArrayInputStream inS = new ByteArrayInputStream(clipData);
        inS.skip(0);
        Player newPlayer = null;
        try {
            switch (sndType) {
                case 1: {
                    newPlayer = Manager.createPlayer(inS, "audio/midi");
                    break;
                }
                case 3: {
                    newPlayer = Manager.createPlayer(inS, "audio/x-tone-seq");
                    break;
                }
                case 6: {
                    newPlayer = Manager.createPlayer(inS, "audio/amr");
                    break;
                }
                case 5: {
                    return -1;
                }
                case 4: {
                    newPlayer = Manager.createPlayer(inS, "audio/x-wav");
                    break;
                }
            }
            newPlayer.prefetch();
            VolumeControl vc = (VolumeControl)((Controllable)newPlayer).getControl("VolumeControl");
            if (vc != null) {
                vc.setLevel(this.volume);
            }
            newPlayer.addPlayerListener(this);
            // Copying into an array one longer keeps earlier ids valid, since each id is an array
            // index.
            Player[] newPlayers = new Player[this.players.length + 1];
            System.arraycopy(this.players, 0, newPlayers, 0, this.players.length);
            newPlayers[this.players.length] = newPlayer;
            this.players = newPlayers;
            return this.players.length - 1;
        }
        catch (Exception e) {
            if (newPlayer != null) {
                newPlayer.close();
            }
            return -2;
        }
    }

    public final void play(int id, int loopcount) {
        // Negative ids, such as the -1 and -2 codes from createPlayer, are ignored, and so is
        // every call while sound is off.
        if (!GameCanvas.soundEnabled || id < 0) {
            return;
        }
        if (loopcount == 0) {
            // A loopcount of 0 means endless: the Player gets -1, which the media API treats as
            // looping indefinitely, and the clip is remembered for resuming.
            loopcount = -1;
            this.looping = true;
            this.loopingIndex = id;
        } else {
            this.looping = false;
            this.loopingIndex = -1;
        }
        try {
            // 400 is Player.STARTED; only the last clip started through play is stopped here.
            if (this.activeIndex >= 0 && this.players[this.activeIndex].getState() == 400) {
                if (this.repeatMode == 786433) {
                    this.players[this.activeIndex].setMediaTime(0);
                }
                this.players[this.activeIndex].stop();
            }
            this.activeIndex = id;
            if (this.repeatMode == 458758 || this.repeatMode == 786433) {
                this.players[id].setMediaTime(0);
            }
            this.players[id].setLoopCount(loopcount);
            this.players[id].start();
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public final void stopSound(int id) {
        try {
            // Errors, including an id beyond the array, are swallowed, and the looping record is
            // still cleared below.
            if (id >= 0 && this.players[id].getState() == 400) {
                this.players[id].stop();
            }
        }
        catch (Exception exception) {
        }
        // Clearing the loop record stops deviceAvailable from restarting a clip that was stopped
        // on purpose.
        if (id == this.loopingIndex) {
            this.looping = false;
            this.loopingIndex = -1;
        }
    }

    public final void stopAll() {
        for (int i = 0; i < this.players.length; ++i) {
            this.stopSound(i);
        }
        this.looping = false;
        this.loopingIndex = -1;
    }

    public final void setCanvas(Canvas gc) {
        gc.setFullScreenMode(true);
    }

    public final void playerUpdate(Player player, String event, Object eventData) {
        if (event.equals("endOfMedia")) {
            return;
        }
        if (event.equals("stopped")) {
            return;
        }
        if (event.equals("closed")) {
            return;
        }
        if (event.equals("started")) {
            return;
        }
        if (event.equals("deviceUnavailable")) {
            // Only looping is cleared; loopingIndex survives so that deviceAvailable knows which
            // clip to replay.
            this.looping = false;
            return;
        }
        if (event.equals("deviceAvailable")) {
            // resume the looping clip once the audio device is back
            if (this.enabled && !this.looping & this.loopingIndex >= 0) {
                this.play(this.loopingIndex, 0);
            }
        }
    }

    public final void setVolume(int level) {
        // The level is stored as well, so clips loaded later start at it through createPlayer.
        this.volume = level;
        for (int i = 0; i < this.players.length; ++i) {
            VolumeControl vc = (VolumeControl)((Controllable)this.players[i]).getControl("VolumeControl");
            if (vc == null) continue;
            vc.setLevel(level);
        }
    }
}
