import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Languages, texts and text drawing. The resource /f names the languages, one per line, and /t0,
 * /t1... hold the texts of each language in UTF-8, one text a line, the line's number being the
 * text id. A '|' inside a text breaks the line.
 */
public class FontText
{
    /**
     * Indexes texts, so it must stay below getFontCnt() once loadTexts has run.
     */
    public static int curLang = 0;
    public static int font_big_id = 0;
    public static int font_small_id = 1;

    private static Font[] fonts;
    private static String[] langNames;
    private static String[][] texts;

    private static final int TEXT_COLOR = 0xFFFFFF;

    /**
     * One font pair serves every language, so the language count is the line count of the list.
     */
    public static void loadFonts(String name)
    {
        fonts = new Font[]
        {
            Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM),
            Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL)
        };
        // Every later lookup of languages and texts rests on this list, so this must run before
        // loadTexts.
        langNames = readLines("/" + name);
    }

    public static int getFontCnt()
    {
        return langNames.length;
    }

    public static void loadTexts(String name)
    {
        // Sized from langNames, so loadFonts must come first. Each language i reads the resource
        // name followed by i, for example t0 and t1.
        texts = new String[langNames.length][];
        for (int i = 0; i < texts.length; i++)
        {
            texts[i] = readLines("/" + name + i);
        }
    }

    /**
     * Never returns null. A missing or unreadable resource prints a stack trace and yields no
     * lines, and any text id then reads as empty.
     */
    private static String[] readLines(String res)
    {
        Vector lines = new Vector();
        try
        {
            InputStream is = FontText.class.getResourceAsStream(res);
            byte[] buf = new byte[1024];
            int len = 0;
            // The buffer doubles when full, for example from 1024 to 2048, so read is never asked
            // for zero bytes. The loop stops at end of stream (-1).
            for (int n; (n = is.read(buf, len, buf.length - len)) > 0;)
            {
                len += n;
                if (len == buf.length)
                {
                    byte[] more = new byte[buf.length * 2];
                    System.arraycopy(buf, 0, more, 0, len);
                    buf = more;
                }
            }
            is.close();
            // Decoded once after the whole file is read, since a UTF-8 character may straddle two
            // reads.
            String s = new String(buf, 0, len, "UTF-8");
            for (int start = 0; start < s.length();)
            {
                int end = s.indexOf('\n', start);
                if (end < 0)
                {
                    end = s.length();
                }
                // A trailing '\r' is dropped, so CRLF files give the same lines. An empty line
                // still adds an entry, which keeps later ids on their line numbers.
                lines.addElement(s.substring(start, end > start && s.charAt(end - 1) == '\r' ? end - 1 : end));
                start = end + 1;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /**
     * Id -2 is the sound setting (text 12 when on, 13 when off) and id -10-i the name of language
     * i.
     */
    private static String getText(int id, int lang)
    {
        if (id == -2)
        {
            id = Data.isSoundOn ? 12 : 13;
        }
        if (id <= -10)
        {
            return langNames[-10 - id];
        }
        // An id past the last line gives an empty string instead of throwing.
        return id >= 0 && id < texts[lang].length ? texts[lang][id] : "";
    }

    public static int textHeight(int fontId)
    {
        return fonts[fontId].getHeight();
    }

    public static byte[] stringToByte(String s)
    {
        // Encoded here and decoded in renderText with the platform's default charset, so the round
        // trip only holds on one platform.
        return s.getBytes();
    }

    public static void renderText(Graphics g, byte[] text, int x, int y, int anchor, int fontId)
    {
        drawLine(g, new String(text), x, y, anchor, fontId);
    }

    public static void renderText(Graphics g, int textId, int x, int y, int anchor, int fontId)
    {
        drawLine(g, getText(textId, curLang), x, y, anchor, fontId);
    }

    public static void renderText(Graphics g, int textId, int x, int y, int anchor, int lang, int fontId)
    {
        drawLine(g, getText(textId, lang), x, y, anchor, fontId);
    }

    /**
     * Anchor 4 puts the left edge at x, 5 the centre and 6 the right edge; y is the line's
     * vertical centre.
     */
    private static void drawLine(Graphics g, String s, int x, int y, int anchor, int fontId)
    {
        g.setFont(fonts[fontId]);
        g.setColor(TEXT_COLOR);
        // Subtracting half the font height turns the centre y into the top edge that TOP expects.
        // Any anchor other than 4 or 6 centres.
        g.drawString(s, x, y - fonts[fontId].getHeight() / 2,
                Graphics.TOP | (anchor == 4 ? Graphics.LEFT : anchor == 6 ? Graphics.RIGHT : Graphics.HCENTER));
    }

    /**
     * Wraps the text to width in the current language. The result holds the text id and the
     * language, then the start and end of each line; the scroll starts again at the first line.
     */
    public static short[] parseText(int textId, int width, int fontId)
    {
        String s = getText(textId, curLang);
        Font f = fonts[fontId];
        Vector v = new Vector();
        // The test is <= so that an empty text, or one ending in '|', still yields one empty line.
        // For example "a|" gives {0,1} and {2,2}.
        for (int start = 0; start <= s.length();)
        {
            int end = s.indexOf('|', start);
            if (end < 0)
            {
                end = s.length();
            }
            // one word at least goes on each line, the rest while they fit
            for (int ls = start;;)
            {
                int le = ls;
                for (int i = ls; i < end;)
                {
                    int sp = s.indexOf(' ', i);
                    // A space beyond the '|' belongs to the next segment.
                    if (sp < 0 || sp > end)
                    {
                        sp = end;
                    }
                    // Width is only checked once the line holds a word, so a word wider than width
                    // gets a line of its own and overflows it.
                    if (le > ls && f.substringWidth(s, ls, sp - ls) > width)
                    {
                        break;
                    }
                    le = sp;
                    i = sp + 1;
                }
                v.addElement(new int[] {ls, le});
                if (le >= end)
                {
                    break;
                }
                // Skips the space that ended the line.
                ls = le + 1;
            }
            start = end + 1;
        }
        // Offsets are stored as shorts, so texts must stay under 32768 characters.
        short[] parsed = new short[2 + v.size() * 2];
        parsed[0] = (short) textId;
        parsed[1] = (short) curLang;
        for (int i = 0; i < v.size(); i++)
        {
            parsed[2 + i * 2] = (short) ((int[]) v.elementAt(i))[0];
            parsed[3 + i * 2] = (short) ((int[]) v.elementAt(i))[1];
        }
        // A freshly parsed text always shows from its first line.
        Menu.scroll = 0;
        return parsed;
    }

    /**
     * Draws the lines that fit in box {left, top, right, bottom} from line scroll on. Up and Down
     * move the scroll by a line; arrows show while lines are hidden above or below.
     */
    public static int renderParseText(Graphics g, short[] parsed, int scroll, int[] box, int anchor, int fontId)
    {
        int h = fonts[fontId].getHeight();
        // Two header shorts come first, so 8 shorts hold 3 lines.
        int lines = parsed.length / 2 - 1;
        int visible = (box[3] - box[1]) / h;
        // The flag is cleared so that one press moves one line, even though this runs every frame.
        if (Menu.keys[Menu.UP])
        {
            Menu.keys[Menu.UP] = false;
            scroll--;
        }
        if (Menu.keys[Menu.DOWN])
        {
            Menu.keys[Menu.DOWN] = false;
            scroll++;
        }
        // With 10 lines and 4 visible, scroll stays in 0..6. When everything fits, the upper bound
        // drops to 0 or below and scroll becomes 0.
        scroll = Math.max(0, Math.min(scroll, lines - visible));
        // Uses the language stored at parse time, so the offsets match their text even after
        // curLang changes.
        String s = getText(parsed[0], parsed[1]);
        int x = anchor == 4 ? box[0] : anchor == 6 ? box[2] : (box[0] + box[2]) / 2;
        if (scroll > 0)
        {
            g.drawImage(Hud.arrow_up, box[2], box[1], Graphics.RIGHT | Graphics.TOP);
        }
        if (scroll + visible < lines)
        {
            g.drawImage(Hud.arrow_down, box[2], box[3], Graphics.RIGHT | Graphics.BOTTOM);
        }
        for (int i = 0; i < visible && scroll + i < lines; i++)
        {
            drawLine(g, s.substring(parsed[2 + (scroll + i) * 2], parsed[3 + (scroll + i) * 2]), x, box[1] + i * h + h / 2,
                    anchor, fontId);
        }
        // The caller must keep the returned value and pass it back on the next frame.
        return scroll;
    }
}
