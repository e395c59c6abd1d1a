/*
 * Provides a smaller MIDI-only sound path that shares the Data sound and vibra flags with Snd.
 * Only slot 0 is ever loaded or played. load_sounds must run first, or playSound finds a null
 * player and does nothing.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;

public class SndLG
{
    public static int iQuerySoundId = -1;

    private static final int AMR = 0;
    private static final int MIDI = 1;
    private static final int EMPTY = 2;

    /**
     * There are three type entries, but the player array has one slot and loadMidi only visits
     * index 0.
     */
    private static final short[] massSoundTypes =
    {
        MIDI, MIDI, EMPTY
    };

    private static javax.microedition.media.Player[] players = new javax.microedition.media.Player[1];

    public static final void load_sounds()
    {
        loadMidi();
    }

    private static final void loadMidi()
    {
        for (int i = 0; i < 1; i++)
        {
            if (massSoundTypes[i] == MIDI)
            {
                sndLoadMidi(i);
            }
        }
    }

    private static final void sndLoadMidi(int i)
    {
        try
        {
            // A player that is already loaded is kept, so repeat load_sounds calls do not create a
            // new one.
            if (players[i] != null)
            {
                return;
            }

            // The name has no leading "/", so Class.getResourceAsStream resolves it relative to
            // the package of Mid.ins's class, unlike the absolute paths in Snd.
            InputStream is = Mid.ins.getClass().getResourceAsStream(i + ".mid");
            if (is != null)
            {
                players[i] = Manager.createPlayer(is, "audio/midi");
                players[i].realize();
                players[i].prefetch();
            }
        }
        catch (Exception ex)
        {
        }
    }

    public static final void sndPlay(int iSound)
    {
        playSound(iSound);
    }

    public static final void playSound(int iSound)
    {
        try
        {
            // Any index other than 0 is ignored.
            if (iSound == 0)
            {
                if (isEnabled())
                {
                    if (players[iSound] != null)
                    {
                        Thread.yield();
                        try
                        {
                            // On a player that is already prefetched these calls return at once.
                            // Keeping them in their own try block means a failure here still lets
                            // start run.
                            players[iSound].realize();
                            players[iSound].prefetch();
                        }
                        catch (Exception e)
                        {
                        }
                        try
                        {
                            players[iSound].start();
                        }
                        catch (Exception e)
                        {
                        }
                    }

                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public static void playVibra()
    {
        if (isEnabledVibra())
        {
            try
            {
                Display.getDisplay(Mid.ins).vibrate(100);

            }
            catch (Exception e)
            {
            }
        }
    }

    public static final void stopAllSounds()
    {
        try
        {
            // When nothing was loaded, players[0] is null and the resulting exception is caught.
            players[0].stop();
        }
        catch (Exception e)
        {
        }
    }

    public static synchronized boolean isEnabled()
    {
        return Data.isSoundOn;
    }

    public static final void setEnabled(boolean a_bEnabled)
    {
        // Sound is stopped before the flag changes, whether it is being turned on or off.
        stopAllSounds();
        Data.isSoundOn = a_bEnabled;
    }

    public static final boolean isEnabledVibra()
    {
        return Data.isVibraOn;
    }

    public static final void setEnabledVibra(boolean a_bNewValue)
    {
        Data.isVibraOn = a_bNewValue;
    }
}
