/*
 * Static drawing and utility helpers shared by the screens: loading PNG resources, framed panels,
 * outlined and wrapped scrolling text, a progress bar, slicing a sheet into frames, a box-overlap
 * test and random integers. Text scrolling reads and writes the shared LookupTables counters, so
 * callers zero textScroll before starting a new passage.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class DrawUtil {
    /**
     * One generator shared by every randomInt call.
     */
    private static Random random = new Random();

    /**
     * Appends ".png" to the resource path; on an IOException it prints the name and returns null,
     * so callers null-check before drawing.
     */
    public static Image loadImage(String name)

    {
        Image im = null;
        try {
            // 试图加载图像文件
            im = Image.createImage(name + ".png");
        } catch (IOException ioe) {
            System.out.println("This:---" + name + ".png" + "---error");
        }
        return im;
    }

    /**
     * Draws an 80 by 7 outline at x 80 and fills a bar pos pixels wide and 4 tall two pixels below
     * its top, in the current colour.
     */
    public static void drawProgressBar(Graphics g, int pos, int x, int y, int maxWidth, int height) {
        g.drawRect(80, y, 80, 7);

        g.fillRect(80, y + 2, pos, 4);
    }  
    
    public static void drawImageRegion(Graphics g, Image img, int tx, int ty, int w, int h, int dx, int dy) 
	{
        g.drawRegion(img, tx, ty, w, h, Sprite.TRANS_NONE, dx, dy, 0);
    }

    /**
     * Sums character widths until they reach w - 20 or the last character, draws that run, then
     * starts the next line one font height lower; with w 227 a line ends once it is 207 pixels or
     * wider. Returns true, zeroing textScroll, only when the position below the last line, after
     * the scroll lift, is at or above the top edge.
     */
    public static boolean drawWrappedText(Graphics g, String text, int x, int ry, int w, int y) {
        if(LookupTables.scrollEnabled) 
		{
            LookupTables.textScroll++;
        }
        Font f = Font.getFont(0, 0, Font.SIZE_SMALL);
        int len = text.length();
        int h = f.getHeight();
        int width = 0;
        int ks = 0;
        for (int i = 0; i < len; i++) {
            width += f.stringWidth(text.substring(i, i + 1));
            if (width >= w - 20 || i == len - 1) {
                // Each call with scrollEnabled set lifts the text 2 more pixels.
                g.drawSubstring(text, ks, i - ks + 1, x, y - (LookupTables.textScroll << 1), 0);

                ks = i + 1;
                y += h;
                width = 0;
                if (i == len - 1 && y - (LookupTables.textScroll << 1) <= 0) {
                    LookupTables.textScroll = 0;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Black bars of height h across the top and bottom; TitleScreen grows h through fadeLevel.
     */
    public static void drawLetterbox(Graphics g, short h) 
	{
        g.setColor(0x000000);
        g.fillRect(0, 0, LookupTables.screenWidth, h);
        g.fillRect(0, LookupTables.screenHeight - h, LookupTables.screenWidth, h);
    }

    /**
     * Three one-pixel outlines, each one pixel further out, surround a body filled at exactly x,
     * y, width, height.
     */
    public static void drawPanel(Graphics g, int x, int y, int width, int height) {

	 g.setColor(0x000000);
	  g.drawRect(x - 3, y - 3, width + 5, height + 5);

	  g.setColor( 0xa77838 );
	  g.drawRect(x - 2, y - 2, width + 3, height + 3);

	  g.setColor( 0xccb465 );
	  g.drawRect(x - 1, y - 1, width + 1, height + 1);

	  g.setColor( 0xffdbbc );
        g.fillRect(x, y, width, height);
    }
  /**
   * The text is drawn in black offset one pixel left, up, right and down, then in gold on top,
   * giving an outline; the font stays set on g.
   */
  public static void drawOutlinedText(Graphics g, int bgColor, String txt, int x, int y, int align) {
        final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        g.setFont(font);
        g.setColor( 0x000000 );
        g.drawString( txt, x-1, y, align );
        g.drawString( txt, x, y-1, align );
        g.drawString( txt, x+1, y, align );
        g.drawString( txt, x, y+1, align );

        g.setColor( 0xf1bf68 );
        g.drawString( txt, x, y, align );
    }
    /**
     * Frames are numbered row by row. Frame i copies the sheet drawn at (-(i % columns) * fw, -(i
     * / columns) * fh); with fw 16, fh 16 and columns 4, frame 5 comes from (16, 16).
     */
    public static Image[] splitFrames(Image src, byte fw, byte fh, byte columns) {
        Image[] frameArray = null;
        Graphics g;
        frameArray = new Image[(src.getWidth() / fw) * (src.getHeight() / fh)];
        for (int i = 0; i < frameArray.length; i++) {
            frameArray[i] = Image.createImage(fw, fh);
            g = frameArray[i].getGraphics();
            g.drawImage(src, -((i % columns) * fw), -((i / columns) * fh), 0);
        }
        return frameArray;
    }
	/**
	 * False when the second box has no positive size; otherwise ranges compare inclusively, so
	 * touching boxes count, with the first box measured as 12 wide and 10 tall.
	 */
	public final static boolean rectsOverlap(final int x, final int y, final int w, final int h, final int x2, final int y2, final int w2, final int h2)  {  
    if (w2 <= 0 || h2 <= 0)  
            return false;  
        
    if (  (y2 + h2 >= y && y + 10 >= y2)   
        && (x2 + w2 >= x && x + 12 >= x2)  
        )  
        return true;  
          
    return false;  
} 
    /**
     * Gives 0 to to - 1 for positive to, since abs follows the remainder; a to of zero throws
     * ArithmeticException.
     */
    public static int randomInt(int to) {
        return Math.abs(random.nextInt() % to);
    }
}
