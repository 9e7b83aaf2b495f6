/*
 * Draws text line by line in the Graphics font, breaking at '\n' or before the character that
 * would push the line past maxW, and moving down by height per line. The static maxY keeps the
 * largest line bottom reached over all calls and is not reset here.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class WrappedText {

    private static int maxY = 0;

    /**
     * 绘制自动换行的文字
     */
    public static void drawWrappedText(Graphics g, String text, int maxW, int x, int y, int height) {
        int width;
        int endIndex;
        Font font = g.getFont();
        String tmpstr = text;

        while (true) {
            endIndex = 0;
            width = 0;
            for (int i = 0; i < tmpstr.length(); i++) {
                char ch = tmpstr.charAt(i);
                if(ch == '\n'){
                    endIndex = i + 1;
                    break;
                }
                width += font.charWidth(ch);
                if (width > maxW) {
                    endIndex = i;
                    break;
                }
            }

            // endIndex 0 means no newline or overflow was found, so the rest is drawn as the last
            // line.
            if (endIndex == 0) {
                g.drawString(tmpstr, x, y, 0);
                break;
            } else {
                String substr;
                // A newline break consumes the '\n' without drawing it; an overflow break leaves
                // the overflowing character to start the next line.
                if (tmpstr.charAt(endIndex - 1) == '\n') {
                    substr = tmpstr.substring(0, endIndex - 1);
                } else {
                    substr = tmpstr.substring(0, endIndex);
                }
                g.drawString(substr, x, y, 0);
                tmpstr = tmpstr.substring(endIndex, tmpstr.length());
                y += height;
                if (y + height > maxY) {
                    maxY = y + height;
                }
                continue;
            }
        }
    }
}
