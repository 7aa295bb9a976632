package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Lays out and draws text inside a box. Alignment values: 0 = left,
 * 1 = right, 2 = centered.
 */
public final class TextLayout extends Box
{

    /** Vertical offset of the text within its line */
    private int padding = 0;

    /** The height in pixels of a text line */
    private int lineHeight = 0;

    /** The maximum number of lines that can fit in this box's height */
    private int maxLines = -1;

    /** The current line index of this layout */
    private int lineIndex = 0;

    /** The left edge of the space still available on the current line */
    private int cursorLeft = 0;

    /** The right edge of the space still available on the current line */
    private int cursorRight = 0;

    /** The current top line that is shown */
    private int topLine = 0;

    /** The left boundary of this <code>TextLayout</code> */
    private int leftEdge = 0;

    /** The right boundary of this <code>TextLayout</code> */
    private int right = 0;

    /** The top boundary of this <code>TextLayout</code> */
    private int topEdge = 0;

    /** The bottom boundary of this <code>TextLayout</code> */
    private int bottom = 0;

    /** The alignment of the text: 0 = left, 1 = right, 2 = centered */
    private byte alignment = 0;

    private int[] lineBreaks = null;

    /**
     * The maximum number of lines that fit in this box depending on the
     * metrics provided earlier
     * @return int
     */
    public final int getMaxLines()
    {
        return this.maxLines;
    }

    /**
     * Recalculate the line height and the number of lines from the current
     * bounds so the lines fill the box height.
     */
    public final void recalculateLayout()
    {

        // Spread the box height over the current number of lines, if any fit
        if (this.maxLines > 0)
        {
            // Needs a box height of at least maxLines, or lineHeight becomes 0 and the next
            // division throws. With a height of 100 and 6 lines: lineHeight 16, maxLines stays 6.
            this.lineHeight = (bottom - topEdge) / this.maxLines;
            this.maxLines = (bottom - topEdge) / this.lineHeight;
        }

    }

    /**
     * Set text metrics. Based on the height of the characters
     * and provided space in between, calculate how many lines (maxLines) fit
     * in this box
     * @param characterHeight int
     * @param distanceBetweenLines int
     */
    public final void setLineMetrics(int characterHeight, int distanceBetweenLines)
    {
        // Limit the space between lines to at most 3
        if (distanceBetweenLines > 3)
        {
            // A gap of 5 becomes 3.
            distanceBetweenLines = 3;
        }


        this.lineHeight = characterHeight + distanceBetweenLines;

        // Set top and bottom first; lineHeight must be above 0. With top 0, bottom 100, char
        // height 12, gap 3: lineHeight 15, maxLines 6, padding 1.
        this.maxLines = ((bottom - topEdge) / this.lineHeight);

        this.padding = distanceBetweenLines / 2;


    }

    public final int getLineHeight()
    {
        return this.lineHeight;
    }

    public final void reset()
    {
        this.lineIndex = -1;
    }

    private void nextLine()
    {
        this.lineIndex++;
        resetCursor();
    }

    public final int getLineIndex()
    {
        return this.lineIndex;
    }

    private void advanceCursor(int deltaX)
    {
        switch (this.alignment)
        {
            // Right aligned text uses up space from the right edge; centered text leaves the
            // cursor where it is.
            case 1:
                cursorRight -= deltaX;
                break;

            case 2:
                break;

            case 0:
                cursorLeft += deltaX;
                break;
        }
    }

    private void resetCursor()
    {
        cursorLeft = leftEdge;
        cursorRight = right;
    }

    /**
     * Wrap s so it fits between the cursor bounds. The lines of the result
     * are each ended by '~' and the last char of the result holds the
     * number of lines.
     * @param f Font
     * @param s String
     * @param optimal boolean
     * @return String
     */
    public final String wrapText(Font f, String s, boolean optimal)
    {
        if (s != null)
        {
            if (s.equals(""))
            {
                // An empty string yields zero lines.
                return "\0";
            }
        }

        int deltaX;
        int cursorStartPos;
        int cursorEndPos;
        int previousWsPos;
        int currentStartPos;

        byte previousAlignment = this.alignment;

        // Wrapping advances lineIndex and the cursor like drawing does; call reset() before
        // drawText.
        nextLine();

        // A null s throws NullPointerException. The marker char stays in the output and is
        // measured with the first line; drawText strips it.
        switch (s.charAt(0))
        {
            case '$':
                // Marker for left aligned text
                this.alignment = 0;
                break;
            case '^':
                // Marker for centered text
                this.alignment = 2;
                break;
            case '`':
                // Marker for right aligned text
                this.alignment = 1;
                break;
        }

        String results = "";

        cursorStartPos = 0;
        previousWsPos = -1;
        cursorEndPos = -1;
        currentStartPos = 0;
        int lineCount = 0;

        // An empty string yields a single '\0' char
        int i = 0;
        if (s.length() == i)
        {
            results = new StringBuffer().append(results).append('\0').toString();
            return (results);
        }

        // Add chars until the current line no longer fits
        while (true)
        {
            // The substring from the line start up to i breaks once its width reaches cursorRight
            // - cursorLeft.
            i++;

            // Width of the current line as if it were drawn now
            deltaX = f.stringWidth(s.substring(cursorStartPos, i));

            // Does the line still fit between the cursor bounds?
            if (deltaX - (-this.cursorLeft + this.cursorRight) >= 0)
            {
                // Break at the last whitespace, or before the current char if there was none
                // (after it when it is the first of the line: a char wider than the line takes a line of its own)
                cursorEndPos = previousWsPos;
                if (previousWsPos == -1)
                {
                    // For example, if "abcd" is too wide the line becomes "abc" and the next
                    // starts at 'd'. A single char wider than the line still gets a line of its
                    // own, so wrapping always progresses.
                    cursorEndPos = Math.max(i - 1, cursorStartPos + 1);
                    currentStartPos = cursorEndPos;
                }
            }
            else
            {
                // End of string
                if (i == s.length())
                {
                    cursorEndPos = i;
                    currentStartPos = (i + 1);
                }
                else if (s.charAt(i) == ' ')
                {
                    // The space itself is skipped: the next line starts after it.
                    previousWsPos = i;
                    currentStartPos = (i + 1);
                }
                else if (s.charAt(i) == '~')
                {
                    // A '~' in the input forces a break and is not copied.
                    cursorEndPos = i;
                    currentStartPos = (i + 1);
                }
            }

            // The end of this line has been found
            if (cursorEndPos != -1)
            {
                // For example, "~~" gives an empty line.
                if (cursorStartPos == cursorEndPos)
                {
                    results = new StringBuffer().append(results).append('~').toString();
                }
                else
                {
                    String tempResults = s.substring(cursorStartPos, cursorEndPos);
                    results = new StringBuffer().append(results).append(tempResults).append('~').toString();
                    // Width of the last line, used by advanceCursor once all text is wrapped.
                    deltaX = f.stringWidth(tempResults);
                }

                lineCount++;

                // All of s has been wrapped
                if (currentStartPos > ((s.length() - 1)))
                {
                    advanceCursor(deltaX);

                    // Done, so restore the alignment
                    this.alignment = previousAlignment;

                    // Append the number of lines that this string occupies
                    results = new StringBuffer().append(results).append((char) lineCount).toString();
                    return (results);
                }

                cursorStartPos = currentStartPos;
                cursorEndPos = -1;
                previousWsPos = -1;

                // The loop increments i before measuring, so the first char of the line is
                // measured first.
                i = cursorStartPos;

                nextLine();
            }
        }
    }


    /**
     * Returns the number of lines of a wrapped text, which its last char holds; 0 when s is empty.
     * @param s String
     * @return int
     */
    public static int lineCount(String s)
    {

        if (s != null)
        {
            if (s.length() == 0)
            {
                return ('\0');
            }
        }

        // A null s throws NullPointerException.
        return (s.charAt(s.length() - 1));

    }

    public final void setTopLine(int top)
    {
        this.topLine = top;
    }

    public final boolean drawText(Graphics g, Font f, int col, String s, boolean center)
    {
        if (g == null)
        {
            return (false);
        }

        // Save the alignment so it can be restored on return
        byte previousAlignment = this.alignment;

        // Text alignment markers
        switch (s.charAt(0))
        {
            case '$':
                this.alignment = 0;                      // $
                s = s.substring(1, s.length()); // Remove the marker char
                break;
            case '^':
                this.alignment = 2;                      // ^
                s = s.substring(1, s.length()); // Remove the marker char
                break;
            case '`':
                this.alignment = 1;                      // `
                s = s.substring(1, s.length()); // Remove the marker char
                break;
        }

        // The spread computed below: with 3 lines, lineIndex 4 and topLine 10 it is -3, so the
        // text is skipped and lineIndex moves on by 3.
        String tempResults;

        // NOTE: Line indexes starts at 0
        int spread = (TextLayout.lineCount(s) + this.lineIndex) - this.topLine;

        // Text lies entirely above the visible lines
        if (spread < -1)
        {

            // A string holding only the count char does not move lineIndex.
            if (s.length() > 1)
            {
                this.lineIndex += TextLayout.lineCount(s);
            }

            resetCursor();

            this.alignment = previousAlignment;

            return (false);
        }

        Font previousFont = g.getFont();
        int prevColor = g.getColor();

        g.setFont(f);
        g.setColor(col);

        int substringStartPos = 0;
        int i = 0;
        int tempWidthX = 0;

        // stop excludes the last char, the line count, so it is never drawn.
        for (int stop = s.length() - 1; i < stop; i++)
        {

            if (s.charAt(i) == '~')
            {

                // The line to draw
                tempResults = s.substring(substringStartPos, i);

                // Width of this line
                tempWidthX = f.stringWidth(tempResults);

                nextLine();

                // Lines below the last visible line are not drawn
                if (this.lineIndex - this.topLine > this.maxLines - 1)
                {

                    // Restore the drawing state
                    g.setColor(prevColor);
                    g.setFont(previousFont);

                    this.alignment = previousAlignment;

                    return (false);
                }

                g.setColor(col);

                // Only draw lines that are not scrolled off the top
                if (this.lineIndex - this.topLine > -1)
                {

                    // Horizontal position depending on the alignment
                    int x;
                    switch (this.alignment)
                    {
                        case 1:
                            x = this.cursorRight - tempWidthX;
                            break;
                        case 2:
                            // Centered in the remaining space between both cursors.
                            x = (this.cursorRight + this.cursorLeft - tempWidthX) / 2;
                            break;
                        default:
                            x = this.cursorLeft;
                            break;
                    }
                    g.drawString(tempResults, x, ((this.lineIndex - this.topLine) * this.lineHeight) + this.topEdge + this.padding, (Graphics.TOP | Graphics.LEFT) );
                }

                advanceCursor(tempWidthX);

                // The next line starts after this '~'
                substringStartPos = i + 1;
            }
        }

        // Restore the drawing state
        g.setColor(prevColor);
        g.setFont(previousFont);

        this.alignment = previousAlignment;

        // All text has been drawn
        return (true);
    }

    public final void setAlignment(byte alignment)
    {
        this.alignment = alignment;
    }

    public final void setBottom(int bottom)
    {
        this.bottom = bottom;
        // Uses the current top, so call setTop before setBottom; Box's boxHeight is kept in step.
        this.boxHeight = (bottom - topEdge);
    }

    public final int getBottom()
    {
        return this.bottom;
    }

    public final void setTop(int top)
    {
        this.topEdge = top;
        // Keeps Box's top equal to topEdge; boxHeight is not updated here.
        this.top = top;
    }

    public final int getTop()
    {
        return this.topEdge;
    }

    public final void setRight(int right)
    {
        this.right = right;
        // Uses the current left edge, so call setLeft before setRight.
        this.boxWidth = (right - leftEdge);
    }

    public final int getRight()
    {
        return this.right;
    }

    public final void setLeft(int left)
    {
        this.leftEdge = left;
        this.left = leftEdge;
    }

    public final int getLeft()
    {
        return this.leftEdge;
    }
}
