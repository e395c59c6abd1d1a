/*
 * Stand-in for Nokia's handset sound API (com.nokia.mid.sound.Sound), which no registry we reach
 * serves. It holds only what Snd calls and hands the sound data to the phone's MMAPI player.
 */
package com.nokia.mid.sound;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class Sound
{
    private Player player;

    /**
     * Snd passes AMR data; a sound the player cannot take stays silent.
     */
    public Sound(byte[] data, int type)
    {
        try
        {
            player = Manager.createPlayer(new ByteArrayInputStream(data), "audio/amr");
        }
        catch (Exception e)
        {
        }
    }

    public void play(int loops)
    {
        try
        {
            // Nokia's Sound loops 0 endlessly; MMAPI rejects 0, so this stub stays silent.
            player.setLoopCount(loops);
            player.start();
        }
        catch (Exception e)
        {
        }
    }

    public void stop()
    {
        try
        {
            player.stop();
        }
        catch (Exception e)
        {
        }
    }
}
