/*
 * Loads numbered sound resources ("/i.amr" or "/i.mid") according to massSoundTypes and plays them
 * through the Nokia Sound API or MMAPI players. sndPlay is the gate: it checks the delay or
 * priority, the sound and vibra flags in Data, then pushes lLastSoundDelay forward. sndPlayCycle
 * picks one sound to repeat, and each later call to playCycleSound replays it once that delay has
 * passed. stopAllSounds halts what is playing and also clears the cycle, so setEnabled and
 * playSound both cancel any repeat.
 */
import com.nokia.mid.sound.Sound;

import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;

/**
 * Реализация звука 
 */
public final class Snd
{
    /**
     * Indexed by sound number and created on first use. Slots stay null when a sound fails to load
     * or is of the other type.
     */
    public static Sound[] massSounds = null;
    public static javax.microedition.media.Player[] massPlayers = null;
    public static javax.microedition.media.Player curPlayer = null;

    /**
     * Index of the sound that playCycleSound repeats, or -1 when no sound is repeating.
     */
    public static int iPlayCycleSound = -1;

    /**
     * An absolute time in milliseconds, set as the sound's delay plus the current time.
     * Non-priority sounds asked for before this time are skipped.
     */
    public static long lLastSoundDelay = 0; //Задержка

    private static int indLastSound = -1;   //Индекс последнего проигранного мелодии

    private static final int AMR = 0;
    private static final int MIDI = 1;

    /**
     * These four tables are indexed by sound number. They hold 11 entries, while CNT_SND bounds
     * loading to indexes 0 to 9.
     */
    public static final short[] massSoundTypes =
    {
        MIDI, MIDI, MIDI, MIDI, MIDI, MIDI, MIDI, MIDI, MIDI, MIDI, MIDI
    };

    public static final short[] massSoundDelays =
    {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };

    public static final boolean[] massSoundPriority =
    {
        true, true, true, true, true, true, true, true, true, true, true
    };

    public static final boolean[] massSoundVibra =
    {
        false, false, false, false, false, false, false, false, false, false, false
    };

    /**
     * Sets the size of both sound arrays and the number of indexes load_sounds walks.
     */
    private static int CNT_SND = 10;

    public static void loadSoundAmr(int i)
    {
        try
        {
            if (massSounds == null)
            {
                massSounds = new Sound[CNT_SND];
            }

            InputStream is = Mid.ins.getClass().getResourceAsStream("/" + i + ".amr");
            // Sound 0 gets a 20000-byte buffer and the others 5000. A single read fills at most
            // that many bytes.
            byte[] buf = new byte[(i == 0) ? 20000 : 5000];
            is.read(buf);

            massSounds[i] = new Sound(buf, 5);
            buf = null;
            massSounds[i].play(1);
            massSounds[i].stop();
        }
        catch (Exception e)
        {
        }
    }

    public static void loadSoundMidi(int i)
    {
        try
        {
            if (massPlayers == null)
            {
                massPlayers = new javax.microedition.media.Player[CNT_SND];
            }

            InputStream is = Mid.ins.getClass().getResourceAsStream("/" + i + ".mid");
            // A missing resource leaves the slot null, which playSound checks before using it.
            if (is == null)
            {
                return;
            }

            javax.microedition.media.Player plr = Manager.createPlayer(is, "audio/midi");
            massPlayers[i] = plr;
            // Realizing and prefetching at load time acquires the player's resources up front, so
            // a later start does less work.
            plr.realize();
            plr.prefetch();
        }
        catch (Exception e)
        {
        }
    }

    public static void load_sounds()
    {
        for (int indSound = 0; indSound < CNT_SND; indSound++)
        {
            if (massSoundTypes[indSound] == AMR)
            {
                loadSoundAmr(indSound);
            }
            else if (massSoundTypes[indSound] == MIDI)
            {
                loadSoundMidi(indSound);
            }
        }
    }

    public static boolean isEnabled()
    {
        return Data.isSoundOn;
    }

    public static void setEnabled(boolean a_bEnabled)
    {
        stopAllSounds();
        Data.isSoundOn = a_bEnabled;
    }

    public static boolean isEnabledVibra()
    {
        return Data.isVibraOn;
    }

    public static void setEnabledVibra(boolean a_bNewValue)
    {
        Data.isVibraOn = a_bNewValue;
    }

    /**
     * Any exception here is swallowed, so indLastSound and the cycle are reset only when every
     * stop call succeeds.
     */
    public static void stopAllSounds()
    {
        try
        {
            if (curPlayer != null)
            {
                curPlayer.stop();
            }

            if (massPlayers != null && indLastSound != -1)
            {
                if (massPlayers[indLastSound] != null)
                {
                    massPlayers[indLastSound].stop();
                }
            }

            if (massSounds != null && indLastSound != -1)
            {
                if (massSounds[indLastSound] != null)
                {
                    massSounds[indLastSound].stop();
                }
            }

            indLastSound = -1;
            stopPlayCycle();
        }
        catch (Exception e)
        {
        }
    }

    public static void playSound(int indSound)
    {
        // MIDI path: everything else is stopped first, so only one player sounds at a time.
        // Rewinding to time 0 makes a repeat start from the beginning.
        if (massSoundTypes[indSound] == MIDI)
        {
            if (massPlayers[indSound] != null)
            {
                try
                {
                    stopAllSounds();
                    curPlayer = massPlayers[indSound];
                    curPlayer.setMediaTime(0);
                    curPlayer.start();
                }
                catch (Exception e)
                {
                }
            }
        }
        else
        {
            // AMR path: the clip is played, stopped and played again, so a clip that is already
            // running restarts.
            if (massSounds[indSound] != null)
            {
                massSounds[indSound].play(1);
                massSounds[indSound].stop();
                massSounds[indSound].play(1);
            }
        }
    }

    public static void playVibra()
    {
        if (!Data.isVibraOn)
        {
            return;
        }
        try
        {
            Display.getDisplay(Mid.ins).vibrate(500);
        }
        catch (Exception e)
        {
            // A failed vibration turns the vibra flag off, so later calls return early.
            Data.isVibraOn = false;
        }
    }

    /**
     * Воспроизведение звука
     *
     * @param indSound Индекс
     */
    public static void sndPlay(int indSound)
    {
        // Example: a sound with delay 300 played at time 1000 sets lLastSoundDelay to 1300. A
        // non-priority sound requested at 1200 would be skipped. Since every priority entry is
        // true, this check passes for every index.
        if (System.currentTimeMillis() - lLastSoundDelay > 0 || massSoundPriority[indSound] == true)
        {
            if (Data.isSoundOn)
            {
                playSound(indSound);
            }

            if (isEnabledVibra() && massSoundVibra[indSound] == true)
            {
                playVibra();
            }

            // The timestamp is updated even when sound and vibra are both off.
            lLastSoundDelay = massSoundDelays[indSound] + System.currentTimeMillis();
        }
    }

    public static void sndPlayCycle(int indSound)
    {
        // Only the first request takes effect until stopPlayCycle clears it. Resetting the delay
        // to 0 lets the next playCycleSound fire at once.
        if (iPlayCycleSound == -1)
        {
            iPlayCycleSound = indSound;
            lLastSoundDelay = 0;
        }
    }

    public static void stopPlayCycle()
    {
        iPlayCycleSound = -1;
        lLastSoundDelay = 0;
    }

    public static void playCycleSound()
    {
        if (iPlayCycleSound != -1)
        {
            // sndPlay moves lLastSoundDelay to the current time plus the sound's delay. Repeats
            // are therefore spaced by that delay, and with delay 0 one comes on any call where the
            // clock has moved.
            if (System.currentTimeMillis() > lLastSoundDelay)
            {
                sndPlay(iPlayCycleSound);
            }
        }
    }
}
