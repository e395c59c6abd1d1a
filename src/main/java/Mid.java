import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. It makes the one Game canvas and shows it; a start after a pause shows the same
 * canvas again.
 */
public class Mid extends MIDlet
{
    /**
     * Set before the Game is made, since its constructor loads the sounds through this field.
     */
    public static Mid ins;
    private Game game;

    protected void startApp()
    {
        ins = this;
        // A start after pauseApp reuses the existing Game, so play resumes where it stood.
        if (game == null)
        {
            game = new Game();
        }
        Display.getDisplay(this).setCurrent(game);
    }

    protected void pauseApp()
    {
    }

    public void destroyApp(boolean unconditional)
    {
        // The unconditional flag is ignored; the MIDlet always ends.
        notifyDestroyed();
    }
}
