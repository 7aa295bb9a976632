/*
 * Lays out and paints a screen for a ScreenModel: either a scrollable list of wrapped text items
 * with a movable selection, or one wrapped message. It has an optional title or image header,
 * scroll indicators, and key and touch input. enterScreen reads the model, sizes the box from
 * canvas percentages, and places the text area through layoutArrows. setLine then wraps each item
 * into lines and records cumulative row counts in lineOffsets. scrollOffset counts wrapped rows,
 * while selectedIndex counts items; getScrollFlags and getListNavFlags report movement as bit 1
 * for up and bit 2 for down. handleKey, onPointerReleased and onRefresh turn input and timer ticks
 * into scrollBy calls or model actions, then request a repaint.
 */
package unnamed;

import java.util.Calendar;
import java.util.TimeZone;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Scrollable list view.
 * Renders text items with optional header, scroll controls,
 * selection highlighting, and separator lines.
 * Supports touch scrolling and tap-to-select.
 */
public final class ListScreen extends Box implements main.gps.GameScene {

    /**
     * Header band height used as the content top for layout 4: 2 + 44 + 2 = 48 on wide screens, 2
     * + 29 + 2 = 33 otherwise.
     */
    private static final int HEADER_HEIGHT = 2 + (main.gps.GameView.wideScreen ? 44 : 29) + 2;

    /**
     * Milliseconds between refresh ticks; -1 means onRefresh does nothing. onShow sets it to 1000
     * when more rows lie below or the model asks for auto refresh.
     */
    private int refreshDelay = -1;
    /**
     * Starts at 0 so the first onRefresh call after onShow runs at once instead of waiting a full
     * delay.
     */
    private long lastRefreshTime = 0L;
    private main.gps.BaseScreen model;
    private TextLayout layout = null;
    private Font font;
    public static final Font SMALL_FONT;
    private int textColor;
    private boolean empty;
    /**
     * Number of wrapped rows scrolled past the top of the text area, in rows rather than items; in
     * mode 0 it is the only position there is.
     */
    private int scrollOffset;
    /**
     * Index into lines of the selected item; used only when mode is above 0.
     */
    private int selectedIndex;
    /**
     * The four arrow coordinates are set only by the layout 1 and 4 branch of layoutArrows. They
     * start at zero, so the equality checks in enterScreen and showMessage hold while that branch
     * has never run on this instance.
     */
    private int topArrowX;
    private int topArrowY;
    private int bottomArrowX;
    private int bottomArrowY;
    private boolean scrollable;
    /**
     * 0 for a single message scrolled row by row; 2 or 3 for a list with a selection, and the
     * shown code only tests whether it is above 0.
     */
    private byte mode;
    /**
     * One wrapped string per item, produced by TextLayout.wrapText.
     */
    private String[] lines;
    /**
     * Has one more entry than lines: entry i is the first wrapped row of item i and the last entry
     * is the total row count. For example, items wrapping to 2, 1 and 3 rows give {0, 2, 3, 6}.
     */
    private int[] lineOffsets;
    /**
     * Width and height are percentages of the canvas; setBounds and resetBounds turn them into
     * boxWidth and boxHeight.
     */
    private int widthPercent = 100;
    private int heightPercent = 100;
    private int anchor = 0;
    private Command[] commands;
    private boolean showBackKey = false;
    /**
     * Either a String drawn as a title bar or an Image drawn centred near the top; any other type
     * draws no header.
     */
    private Object header;
    /**
     * Flips between 0 and 1 on each refresh tick.
     */
    private byte blinkPhase = 0;
    /**
     * Text area top recorded at the end of enterScreen, after any centring margin; scrollBy puts
     * the layout back to it.
     */
    private int listTop;
    private boolean autoRefresh = false;
    private int headerTextWidth = 0;
    /**
     * Two tap targets of 25 by 9 pixels at the scroll indicator positions. Index 0 is the left
     * slot and index 1 the right slot.
     */
    private Box[] arrowButtons;
    /**
     * Smallest item index whose drawText call returned true in the last paintList; the tap hit
     * test counts rows from this item.
     */
    private int firstVisibleLine = 0;
    private boolean highlightSelection = true;
    private boolean showDividers;
    /**
     * Baseline y for the layout 4 status icons and text, 44 on wide screens and 29 otherwise.
     */
    private int headerRowY;

    /**
     * Initializes the list screen from the given model screen.
     * Configures layout, fonts, and content based on the model's properties.
     */
    public final synchronized void enterScreen(main.gps.BaseScreen screen) {
        // The model is stored first because layoutArrows, showMessage and the flag methods all
        // read the layout and content through this.model.
        this.model = screen;
        ScreenModel item = (ScreenModel) screen;
        this.autoRefresh = item.isAutoRefresh();
        Object value = item.getContent();
        this.showBackKey = item.isVisible();
        this.highlightSelection = item.isFocusable();
        this.showDividers = item.hasDividers();
        // Bounds must be set before the header images are built, since their width is boxWidth.
        this.setBounds(item.getWidthPercent(), item.getHeightPercent(), item.getAnchor(), false);
        this.header = item.getTitle();
        if (this.header instanceof String) {
            // Measured once here so paint can centre the title without measuring it on every
            // frame.
            this.headerTextWidth = SMALL_FONT.stringWidth((String) this.header);

            int x;
            Graphics background;
            // Header backgrounds are rendered once into off-screen images stored in AppSettings
            // under fixed keys; paint later blits these images in one call.
            switch (((ScreenModel) this.model).getLayout()) {
                case 1:
                    AppSettings.putValue("HEADER_SECOND_BG_PICTURE", Image.createImage(super.boxWidth, 29));
                    background = ((Image) AppSettings.getValue("HEADER_SECOND_BG_PICTURE")).getGraphics();

                    // The source image is drawn at every x offset from 0 to boxWidth - 1, so
                    // together the copies cover the full width.
                    for (x = 0; x < super.boxWidth; ++x) {
                        background.drawImage((Image) AppSettings.getValue("status_second"), x, 0, Graphics.TOP | Graphics.LEFT);
                    }

                    break;
                case 4:
                    // Layout 4 builds both the 44-pixel-high main background and the 29-pixel-high
                    // second background, because paint picks one of them by screen width.
                    AppSettings.putValue("HEADER_MAIN_BG_PICTURE", Image.createImage(super.boxWidth, 2 + 42));
                    background = ((Image) AppSettings.getValue("HEADER_MAIN_BG_PICTURE")).getGraphics();

                    for (x = 0; x < super.boxWidth; ++x) {
                        background.drawImage((Image) AppSettings.getValue("status_main"), x, 0, Graphics.TOP | Graphics.LEFT);
                    }

                    AppSettings.putValue("HEADER_SECOND_BG_PICTURE", Image.createImage(super.boxWidth, 29));
                    background = ((Image) AppSettings.getValue("HEADER_SECOND_BG_PICTURE")).getGraphics();

                    for (x = 0; x < super.boxWidth; ++x) {
                        background.drawImage((Image) AppSettings.getValue("status_second"), x, 0, Graphics.TOP | Graphics.LEFT);
                    }

                    this.headerRowY = main.gps.GameView.wideScreen ? 44 : 29;
            }
        }

        this.commands = item.getCommands();
        // With no content the screen falls back to a single message, passed as a key to be
        // localized.
        if (value == null) {
            this.showMessage("Na", true);
        } else {
            if (value instanceof String[]) {
                String[] items = (String[]) value;
                this.resetBounds();
                // Text top is 2 by default, HEADER_HEIGHT below a layout 4 status bar, and 33
                // below a layout 1 title bar.
                int contentTop = 2;
                if (((ScreenModel) this.model).getLayout() == 4) {
                    contentTop = HEADER_HEIGHT;
                } else if (((ScreenModel) this.model).getLayout() == 1) {
                    contentTop = 33;
                }

                this.textColor = 81781;
                this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                this.layout = new TextLayout();
                // Any model alignment other than -1 that is at most 2 is used; otherwise lists
                // default to alignment 0.
                if (((ScreenModel) this.model).getAlignment() != -1 && ((ScreenModel) this.model).getAlignment() <= 2) {
                    this.layout.setAlignment(((ScreenModel) this.model).getAlignment());
                } else {
                    this.layout.setAlignment((byte) 0);
                }

                // This first placement gives TextLayout a size so that line metrics can be
                // computed; rows are 17 pixels, with a gap of 5 percent of heightPercent, for
                // example 5 at 100 percent.
                this.layoutArrows(10, 13, contentTop, 2);
                this.layout.setLineMetrics(17, 5 * this.heightPercent / 100);
                this.layout.recalculateLayout();
                this.empty = true;
                this.scrollOffset = 0;
                this.selectedIndex = 0;
                this.scrollable = true;
                this.lines = null;
                this.lineOffsets = null;
                this.mode = (byte) (((ScreenModel) this.model).isListMode() ? 2 : 3);
                // Placing the area again after the state reset restores its edges, because the
                // later centring code moves top and bottom.
                this.layoutArrows(10, 13, contentTop, 2);
                this.layout.reset();
                // The arrays must be allocated before loadLines, since setLine writes into both by
                // index.
                this.allocLines(items.length);
                if (items.length > 0) {
                    this.loadLines();
                    // When the arrow positions still match, the area is placed again so its edges
                    // are set before the spacing below is derived from them.
                    if (this.bottomArrowY == this.topArrowY && this.bottomArrowX == this.topArrowX) {
                        this.layoutArrows(10, 13, contentTop, 2);
                    }
                }

                // The right edge is set again with a 13-pixel inset to leave room for the scroll
                // indicators.
                this.layout.setRight(super.boxWidth + super.left - 13);
                // Spreads the items over the area: the height divided by the item count. For
                // example, 200 pixels and 10 items give 20, which is a 17-pixel row plus a 3-pixel
                // gap. Spacing under 17 becomes 19, so the gap is 2.
                int lineSpacing = (this.layout.getBottom() - this.layout.getTop()) / (this.lineOffsets.length - 1);
                if (17 > lineSpacing) {
                    lineSpacing = 19;
                }

                this.layout.setLineMetrics(17, lineSpacing - 17);
                this.layout.recalculateLayout();
                // Outside layout 3, a list shorter than the area is centred vertically by moving
                // top and bottom in by the same margin.
                if (((ScreenModel) this.model).getLayout() != 3) {
                    String lastLine = this.lines[this.lines.length - 1];
                    // totalLines adds the row count of the last item to the final cumulative
                    // offset.
                    int totalLines = this.lineOffsets[this.lineOffsets.length - 1] + TextLayout.lineCount(lastLine);
                    if (totalLines < this.layout.getMaxLines()) {
                        // Centring is skipped when the title contains either localized "TL" or
                        // "TRACK_INFO" text; those lists stay top-aligned.
                        boolean center = !(((ScreenModel) this.model).getContent() instanceof String[]) || ((String) this.header).indexOf(Localizer.getInstance().localize("TL")) == -1 && ((String) this.header).indexOf(Localizer.getInstance().localize("TRACK_INFO")) == -1;
                        // Margin is half of the unused height less 6. For example, a 200-pixel
                        // area with 4 rows of 20 gives (200 - 80 - 6) / 2 = 57.
                        int margin = center ? (this.layout.getBottom() - this.layout.getTop() - totalLines * this.layout.getLineHeight() - 6) / 2 : 0;
                        if (margin > 0) {
                            this.layout.setTop(this.layout.getTop() + margin);
                            this.layout.setBottom(this.layout.getBottom() - margin);
                        }
                    }
                }
            } else {
                // Content that is not a String[] is cast to String and shown as one message, with
                // localization chosen by the model.
                this.showMessage((String) value, item.isContentKey());
            }
        }

        // listTop is taken after the centring, so it keeps any margin applied above.
        this.listTop = this.layout.getTop();
    }

    /**
     * Commands are added and this screen becomes their listener only when the model supplied some,
     * and only then is full-screen mode turned off.
     */
    public final void onShow() {
        if (this.commands != null) {
            for (int i = 0; i < this.commands.length; ++i) {
                if (this.commands[i] != null) {
                    main.gps.GameView.getInstance().addCommand(this.commands[i]);
                }
            }

            main.gps.GameView.getInstance().setCommandListener(this);
            main.gps.GameView.getInstance().setFullScreenMode(false);
        }

        // Periodic refresh is enabled when more rows lie below (bit 2) or when the model wants
        // auto refresh.
        byte flags = this.scrollable ? this.getScrollFlags() : this.getListNavFlags();
        if ((flags & 2) != 0) {
            this.refreshDelay = 1000;
        } else {
            if (this.autoRefresh) {
                this.refreshDelay = 1000;
            }
        }

        main.gps.GameView.getInstance().showScreen(this);
        // Without a refresh timer the frame is rendered once here; otherwise the next onRefresh
        // renders it.
        if (this.refreshDelay == -1) {
            main.gps.GameView.getInstance().renderFrame();
        }

    }

    /**
     * Box size is the canvas size times the percentage, using integer division; for example, a
     * 240-pixel width at 90 percent gives 216.
     */
    private void setBounds(int widthPercent, int heightPercent, int anchor, boolean unused) {
        this.widthPercent = widthPercent;
        this.heightPercent = heightPercent;
        this.anchor = anchor;
        super.boxWidth = main.gps.GameView.getInstance().getWidth() * widthPercent / 100;
        super.boxHeight = main.gps.GameView.getInstance().getHeight() * heightPercent / 100;
    }

    /**
     * Recomputes the box from the stored percentages so that a changed canvas size is picked up.
     */
    private void resetBounds() {
        this.setBounds(this.widthPercent, this.heightPercent, this.anchor, false);
    }

    /**
     * Rewraps every item of the model's current content. lines must already have room for each
     * item, because allocLines is not called here; that is why onRefresh can call it only when the
     * item count is unchanged.
     */
    private void loadLines() {
        String[] items = (String[]) ((ScreenModel) this.model).getContent();
        boolean localize = ((ScreenModel) this.model).isContentKey();
        if (items.length > 0) {
            for (int i = 0; i < items.length; ++i) {
                if (localize) {
                    this.setLine(i, Localizer.getInstance().localize(items[i]));
                } else {
                    this.setLine(i, items[i]);
                }
            }
        }

    }

    /**
     * Sets up mode 0: one wrapped message, in a medium font on boxes of at most 160 by 160 pixels
     * and a small font otherwise, centred by default with alignment 2.
     */
    private void showMessage(String text, boolean localize) {
        this.resetBounds();
        int contentTop = 2;
        if (((ScreenModel) this.model).getLayout() == 4) {
            contentTop = HEADER_HEIGHT;
        } else if (((ScreenModel) this.model).getLayout() == 1) {
            contentTop = 33;
        }

        this.textColor = 81781;
        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, this.getBoxWidth() <= 160 && this.getBoxHeight() <= 160 ? Font.SIZE_MEDIUM : Font.SIZE_SMALL);
        this.layout = new TextLayout();
        if (((ScreenModel) this.model).getAlignment() != -1 && ((ScreenModel) this.model).getAlignment() <= 2) {
            this.layout.setAlignment(((ScreenModel) this.model).getAlignment());
        } else {
            this.layout.setAlignment((byte) 2);
        }

        this.empty = true;
        this.scrollOffset = 0;
        this.selectedIndex = 0;
        this.scrollable = true;
        this.mode = 0;
        this.lines = null;
        this.lineOffsets = null;
        // The first placement, with 5-pixel insets, lets the row metrics be computed; the second
        // narrows the right edge to 13 and the bottom inset to 3 before wrapping.
        this.layoutArrows(5, 5, contentTop, 2);
        this.layout.setLineMetrics(this.font.getHeight(), 5 * this.heightPercent / 100);
        this.layout.recalculateLayout();
        this.layoutArrows(5, 13, contentTop, 3);
        this.layout.recalculateLayout();
        this.showLines(localize, text);

        if (((ScreenModel) this.model).getLayout() != 2 || ((ScreenModel) this.model).getLayout() != 1) {
            // Vertical centring margin: half of the unused height. For example, 150 pixels with 3
            // rows of 17 gives (150 - 51) / 2 = 49.
            int margin = (this.layout.getBottom() - this.layout.getTop() - this.layout.getLineHeight() * TextLayout.lineCount(this.lines[0])) / 2;
            if (margin > 0) {
                this.layout.setRight(super.boxWidth + super.left - 5);
                this.layout.setTop(this.layout.getTop() + margin);
                this.layout.setBottom(this.layout.getBottom() - margin);
            }
        }

        // Falls back to a placement with insets 10 and 5 when the arrow positions still match.
        if (this.bottomArrowY == this.topArrowY && this.bottomArrowX == this.topArrowX) {
            this.layoutArrows(10, 5, contentTop, 2);
        }

    }

    /**
     * Synchronized because onRefresh calls it to rewrap the message while key input may be
     * running.
     */
    private synchronized void showLines(boolean localize, String text) {
        this.layout.reset();
        this.allocLines(1);
        if (localize) {
            this.setLine(0, Localizer.getInstance().localize(text));
        } else {
            this.setLine(0, text);
        }

    }

    /**
     * direction is 1 for one row or item up, 2 for down, 3 for a page down and 4 for a page up;
     * these values are also bit masks tested against the flag bits.
     */
    private void scrollBy(byte direction) {
        byte flags;
        if (this.mode == 0) {
            if (direction != 3 && direction != 4) {
                this.scrollLine(direction);
            } else {
                if (2 != (2 & this.getScrollFlags()) || direction != 3) {
                    if (1 == (1 & this.getScrollFlags()) && direction == 4) {
                        // Page up keeps one row of overlap: for example, offset 14 with 8 visible
                        // rows gives 7. Offsets up to the page size go to 0.
                        this.scrollOffset = this.scrollOffset > this.layout.getMaxLines() ? this.scrollOffset - this.layout.getMaxLines() + 1 : 0;
                    }
                } else {
                    // Page down moves by visible rows minus one, keeping one row of overlap,
                    // unless the rows left before the message end fit. For example, 20 rows with 8
                    // visible goes from 0 to 7. In mode 0 selectedIndex is 0, so getNextOffset is
                    // the message's total rows.
                    this.scrollOffset = this.getNextOffset() - this.scrollOffset > this.layout.getMaxLines() - 1 ? this.scrollOffset + this.layout.getMaxLines() - 1 : this.getNextOffset();
                }
            }

            flags = this.scrollable ? this.getScrollFlags() : this.getListNavFlags();
            // After the step the text area top is restored to listTop and the rows are recomputed
            // from it.
            if (this.scrollOffset == 0 && (flags & 2) != 0 || (flags & 2) != 0 || (direction == 3 || direction == 2) && (flags & 1) != 0) {
                this.layout.setTop(this.listTop);
                this.layout.recalculateLayout();
            }
        } else if (direction == 2) {
            // In layout 4, up and down only scroll rows, and the selection does not move.
            if (((ScreenModel) this.model).getLayout() == 4) {
                this.scrollLine(direction);
                return;
            }

            // If the selected item still extends below the visible rows, the view scrolls one row
            // to reveal it before the selection moves.
            if (this.getNextOffset() - this.scrollOffset > this.layout.getMaxLines()) {
                this.scrollLine(direction);
            } else {
                this.moveSelection(direction);

                // After moving down, the view scrolls until the new item's last row fits, stopping
                // early once its first row reaches the top row.
                while (this.getNextOffset() - this.scrollOffset > this.layout.getMaxLines()) {
                    this.scrollLine((byte) 2);
                    if (this.getSelectedOffset() - this.scrollOffset < 1) {
                        break;
                    }
                }
            }
        } else if (direction == 1) {
            if (((ScreenModel) this.model).getLayout() == 4) {
                this.scrollLine(direction);
                return;
            }

            // If the selected item starts above the view, the view scrolls up one row first.
            if (this.getSelectedOffset() - this.scrollOffset < 0) {
                this.scrollLine(direction);
            } else {
                this.moveSelection(direction);

                // After moving up, the view scrolls up until the new item's first row is visible.
                // The loop also ends once the item's end is no longer within visible rows minus
                // one of the offset.
                do {
                    if (this.getSelectedOffset() - this.scrollOffset >= 0) {
                        return;
                    }

                    this.scrollLine((byte) 1);
                } while (this.getNextOffset() - this.scrollOffset <= this.layout.getMaxLines() - 1);
            }
        }

    }

    /**
     * Masking direction with the scroll flags lets a row step happen only when that direction is
     * open, so scrollOffset never goes below 0 through this method.
     */
    private void scrollLine(byte direction) {
        byte step;
        if ((step = (byte) (direction & this.getScrollFlags())) == 1) {
            --this.scrollOffset;
        }

        if (step == 2) {
            ++this.scrollOffset;
        }

    }

    /**
     * Masked by the navigation flags like scrollLine. empty is set true in both setup paths, and
     * while it is true getListNavFlags allows both directions, which is what lets the selection
     * wrap around here.
     */
    private void moveSelection(byte direction) {
        byte step;
        if ((step = (byte) (direction & this.getListNavFlags())) == 1) {
            --this.selectedIndex;
            if (this.selectedIndex < 0) {
                // Wrapping up from the first item selects the last item; for a list that
                // overflows, the offset is set to show its final rows. For example, 12 rows with 8
                // visible gives offset 4.
                this.selectedIndex = (byte) (this.lineOffsets.length - 2);
                if (this.getScrollFlags() != 0) {
                    this.scrollOffset = this.lineOffsets[this.lineOffsets.length - 1] - this.layout.getMaxLines();
                }
            }
        }

        if (step == 2) {
            ++this.selectedIndex;
            if (this.selectedIndex > this.lineOffsets.length - 2) {
                // Wrapping down past the last item returns to the first item and the top of the
                // list.
                this.selectedIndex = 0;
                this.scrollOffset = 0;
            }
        }

    }

    /**
     * Bit 2 is set when rows remain below the view and bit 1 when the view is scrolled. For
     * example, with 8 visible rows, 10 total rows and the extra row counted, offset 0 gives 8 < 11
     * and so down only, while offset 3 gives 11 < 11, false, and so up only.
     */
    private byte getScrollFlags() {
        byte flags = 0;
        // One extra row is counted at the end unless list content has a title containing the
        // localized "TRACK_INFO" text.
        boolean extraLine = !(((ScreenModel) this.model).getContent() instanceof String[]) || ((String) this.header).indexOf(Localizer.getInstance().localize("TRACK_INFO")) == -1;
        if (this.layout.getMaxLines() + this.scrollOffset < this.lineOffsets[this.lineOffsets.length - 1] + (extraLine ? 1 : 0)) {
            flags = 2;
        }

        if (this.scrollOffset > 0) {
            flags |= 1;
        }

        return flags;
    }

    /**
     * Bit 2 is set while an item follows the selection and bit 1 while one precedes it; an
     * empty-marked screen reports both as 3.
     */
    private byte getListNavFlags() {
        if (this.empty) {
            return 3;
        } else {
            byte flags = 0;
            if (this.selectedIndex < this.lineOffsets.length - 2) {
                flags = 2;
            }

            if (this.selectedIndex > 0) {
                flags |= 1;
            }

            return flags;
        }
    }

    /**
     * Draws each item through TextLayout, which starts at row scrollOffset, with clipping to the
     * text area so rows outside it are cut.
     */
    private void paintList(Graphics g) {
        if (this.lines != null) {
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipHeight = g.getClipHeight();
            int clipWidth = g.getClipWidth();
            g.setClip(this.layout.getLeft(), this.layout.getTop(), this.layout.getRight() - this.layout.getLeft(), this.layout.getBottom() - this.layout.getTop());
            this.layout.reset();
            this.layout.setTopLine(this.scrollOffset);
            // Starts past the last index so that any drawn item lowers it.
            this.firstVisibleLine = this.lines.length;

            for (int i = 0; i < this.lines.length; ++i) {
                String line = this.lines[i];
                int rowY;
                // Lines starting with '^' are drawn as highlighted section headers
                if (((ScreenModel) this.model).hasSectionHeaders() && line.length() > 0 && line.charAt(0) == '^') {
                    g.setColor(14610431);
                    // Top y of the item's band, from the layout row index relative to the scroll:
                    // for example, top 33, row 0, offset 0 and row height 20 give 33 + 1 + 20 - 3
                    // = 51.
                    rowY = this.layout.getTop() + 1 + (this.layout.getLineIndex() + 1 - this.scrollOffset) * this.layout.getLineHeight() - 3;
                    g.fillRect(0, rowY, super.boxWidth, this.layout.getLineHeight());
                    g.setColor(12443647);
                    g.drawLine(0, rowY + (i == 0 ? 2 : 0), super.boxWidth, rowY + (i == 0 ? 2 : 0));
                    g.drawLine(0, rowY + this.layout.getLineHeight(), super.boxWidth, rowY + this.layout.getLineHeight());
                    this.textColor = 81781;
                    if (this.layout.drawText(g, Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM), this.textColor, line, true) && i < this.firstVisibleLine) {
                        this.firstVisibleLine = i;
                    }

                    if (((ScreenModel) this.model).getImage() != null) {
                        // The model image is right-anchored 3 pixels left of where the centred
                        // header text begins.
                        g.drawImage(((ScreenModel) this.model).getImage(), (super.boxWidth - this.font.stringWidth(line)) / 2 - 3, rowY + this.layout.getLineHeight() / 2 + 1, Graphics.VCENTER | Graphics.RIGHT);
                    }
                } else {
                    // Only a list with highlighting enabled draws the selected item in its own
                    // colour over the selection stripe that paint drew.
                    if (i == this.selectedIndex && this.mode > 0 && this.highlightSelection) {
                        this.textColor = 16777215;
                        if (this.layout.drawText(g, this.font, this.textColor, line, true) && i < this.firstVisibleLine) {
                            this.firstVisibleLine = i;
                        }
                    } else {
                        this.textColor = 81781;
                        if (this.layout.drawText(g, this.font, this.textColor, line, true) && i < this.firstVisibleLine) {
                            this.firstVisibleLine = i;
                        }
                    }

                    if (this.showDividers) {
                        // Divider lines are drawn at the same row position the header band uses,
                        // as a two-line pair at rowY - 1 and rowY.
                        rowY = this.layout.getTop() + 1 + (this.layout.getLineIndex() + 1 - this.scrollOffset) * this.layout.getLineHeight() - 3;
                        g.setColor(13554397);
                        g.drawLine(0, rowY - 1, super.boxWidth, rowY - 1);
                        g.setColor(16777215);
                        g.drawLine(0, rowY, super.boxWidth, rowY);
                    }
                }
            }

            // Restores the caller's clip so the scroll indicators are not cut off.
            g.setClip(clipX, clipY, clipWidth, clipHeight);
        }

    }

    /**
     * First wrapped row of the selected item.
     */
    private int getSelectedOffset() {
        return this.lineOffsets[this.selectedIndex];
    }

    /**
     * First row after the selected item, which is its first row plus its row count.
     */
    private int getNextOffset() {
        return this.lineOffsets[this.selectedIndex + 1];
    }

    /**
     * Allocates count + 1 offsets; entry 0 is 0 so that setLine can build each entry from the one
     * before it.
     */
    private void allocLines(int count) {
        this.lines = new String[count];
        this.lineOffsets = new int[count + 1];
        this.lineOffsets[0] = 0;
    }

    /**
     * Items must be set in ascending index order, because each offset adds the new item's row
     * count to the previous offset.
     */
    private void setLine(int index, String text) {
        this.lines[index] = this.layout.wrapText(this.font, text, true);
        this.lineOffsets[index + 1] = this.lineOffsets[index] + TextLayout.lineCount(this.lines[index]);
    }

    /**
     * In mode 0 index is a row offset; otherwise it is an item index, which must lie within lines.
     * The view is then scrolled down from the top with the same loop scrollBy uses.
     */
    public final void scrollTo(int index) {
        if (this.mode == 0) {
            this.scrollOffset = index;
        } else {
            this.selectedIndex = index;
            this.scrollOffset = 0;

            while (this.getNextOffset() - this.scrollOffset > this.layout.getMaxLines()) {
                this.scrollLine((byte) 2);
                if (this.getSelectedOffset() - this.scrollOffset < 1) {
                    break;
                }
            }
        }

    }

    /**
     * Returns the same kind of value scrollTo takes, so a caller can save a position and restore
     * it.
     */
    public final int getScrollIndex() {
        return this.mode == 0 ? this.scrollOffset : this.selectedIndex;
    }

    /**
     * Paints, in order, the header, the selection stripe, the list and the scroll indicators, all
     * clipped to the box, then restores the caller's clip.
     */
    public final void paint(Graphics g) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.setClip(super.left, super.top, super.boxWidth, super.boxHeight);
        if (this.header != null) {
            if (this.header instanceof String) {
                g.setFont(SMALL_FONT);
                switch (((ScreenModel) this.model).getLayout()) {
                    case 1:
                        g.drawImage((Image) AppSettings.getValue("HEADER_SECOND_BG_PICTURE"), 0, 0, Graphics.TOP | Graphics.LEFT);
                        g.setColor(81781);
                        g.setFont(SMALL_FONT);
                        // The title is centred from the width measured in enterScreen, 4 pixels
                        // below the box top.
                        g.drawString((String) this.header, this.left + (this.boxWidth - this.headerTextWidth) / 2, this.top + 1 + 3, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 4:
                        // The main background is used on wide screens and the second one
                        // otherwise; both were rendered in enterScreen for layout 4.
                        g.drawImage((Image) AppSettings.getValue(main.gps.GameView.wideScreen ? "HEADER_MAIN_BG_PICTURE" : "HEADER_SECOND_BG_PICTURE"), 0, 0, Graphics.TOP | Graphics.LEFT);
                        if (main.gps.TrackMap.visible) {
                            g.drawImage((Image) AppSettings.getValue(main.gps.GameView.wideScreen ? "arrow_left_big" : "arrow_left_small"), AppSettings.headerArrowInset, this.headerRowY - 2, Graphics.BOTTOM | Graphics.LEFT);
                            g.drawImage((Image) AppSettings.getValue(main.gps.GameView.wideScreen ? "arrow_right_big" : "arrow_right_small"), this.boxWidth - AppSettings.headerArrowInset, this.headerRowY - 2, Graphics.BOTTOM | Graphics.RIGHT);
                        }

                        g.drawImage((Image) AppSettings.getValue(main.gps.GameView.wideScreen ? "satellites_big" : "satellites_small"), AppSettings.satelliteIconX, AppSettings.satelliteIconY, Graphics.TOP | Graphics.LEFT);
                        g.setColor(81781);
                        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                        g.drawString(String.valueOf(AppSettings.getInstance().getLocation().getSatellites()), AppSettings.satelliteCountX, AppSettings.satelliteCountY, Graphics.TOP | Graphics.LEFT);
                        g.setColor(81781);
                        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                        Calendar now = Calendar.getInstance(TimeZone.getDefault());
                        // Calendar.HOUR runs from 0 to 11, and 12 is added for PM to give a
                        // 24-hour clock. Both terms are ints, so they are summed before joining
                        // the string. For example, 3:05 PM gives 12 + 3 = 15 and "0" + 5, so
                        // "15:05".
                        g.drawString((now.get(Calendar.AM_PM) == Calendar.PM ? 12 : 0) + now.get(Calendar.HOUR) + ":" + (now.get(Calendar.MINUTE) <= 9 ? "0" : "") + now.get(Calendar.MINUTE), this.boxWidth - 4, AppSettings.clockY, Graphics.TOP | Graphics.RIGHT);
                        // Defaults are the alert icon and the tracker's status text; effective
                        // actions 1 and 10 replace the icon, and action 1 also replaces the text
                        // while paused or recording.
                        Image statusIcon = (Image) AppSettings.getValue(main.gps.GameView.wideScreen ? "alert_red_icon_big" : "alert_red_icon_small");
                        String statusText = LocationTracker.getInstance().buildStatusText();
                        g.setColor(14492416);
                        if (LocationTracker.getInstance().getEffectiveAction() == 1) {
                            if (LocationTracker.getState() == 4) {
                                statusIcon = (Image) AppSettings.getValue(main.gps.GameView.wideScreen ? "pause_gr_icon_big" : "pause_gr_icon_small");
                                statusText = Localizer.getInstance().localize("PAUSED");
                            } else if (!LocationTracker.isNotRecording()) {
                                statusIcon = (Image) AppSettings.getValue(main.gps.GameView.wideScreen ? "tracking_gr_icon_big" : "tracking_gr_icon_small");
                                statusText = Localizer.getInstance().localize("TRACK_RECORD");
                            } else {
                                statusIcon = (Image) AppSettings.getValue(main.gps.GameView.wideScreen ? "tracking_gr_icon_big" : "tracking_gr_icon_small");
                            }

                            g.setColor(1610496);
                        } else if (LocationTracker.getInstance().getEffectiveAction() == 10) {
                            // When the fix is lost, action 10 keeps the alert icon and colour.
                            if (LocationTracker.fixLost) {
                                g.setColor(14492416);
                            } else {
                                if (LocationTracker.getState() == 4) {
                                    statusIcon = (Image) AppSettings.getValue(main.gps.GameView.wideScreen ? "pause_yel_icon_big" : "pause_yel_icon_small");
                                } else {
                                    statusIcon = (Image) AppSettings.getValue(main.gps.GameView.wideScreen ? "tracking_yel_icon_big" : "tracking_yel_icon_small");
                                }

                                g.setColor(13333248);
                            }
                        }

                        g.drawImage(statusIcon, AppSettings.statusIconX, this.headerRowY - 2, Graphics.BOTTOM | Graphics.LEFT);
                        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                        g.drawString(statusText, AppSettings.statusTextX, this.headerRowY - 1, Graphics.BOTTOM | Graphics.LEFT);
                }
            } else if (this.header instanceof Image) {
                g.drawImage((Image) this.header, this.left + this.boxWidth / 2, this.top + 10, Graphics.TOP | Graphics.HCENTER);
            }
        }

        if (this.highlightSelection) {
            if (this.mode > 0) {
                int savedClipX = g.getClipX();
                int savedClipY = g.getClipY();
                int savedClipHeight = g.getClipHeight();
                int savedClipWidth = g.getClipWidth();
                // Clipped to the text area across the canvas width, so a partly scrolled selection
                // stripe does not spill outside it.
                int selectionClipTop = this.layout.getTop() - 1;
                g.setClip(0, selectionClipTop, main.gps.GameView.getCanvasWidth(), this.layout.getBottom() - this.layout.getTop());
                // Stripe spans the selected item's rows relative to the scroll. For example, row
                // height 20, item rows 2 to 4, offset 1 and top 33 give a top of 52, a bottom of
                // 90 and a height of 38.
                int selectionTop = this.layout.getLineHeight() * (this.getSelectedOffset() - this.scrollOffset) + this.layout.getTop() - 1;
                int selectionBottom = this.layout.getLineHeight() * (this.getNextOffset() - this.scrollOffset) + this.layout.getTop() - 3;
                AppSettings.fillStripes(g, this.left, selectionTop, this.boxWidth, selectionBottom - selectionTop, AppSettings.selectionColors);
                g.setColor(21639);
                g.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
            }
        }

        // Exceptions from list drawing are caught, so the scroll indicators and the clip restore
        // below still run.
        try {
            this.paintList(g);
        } catch (NullPointerException e) {
        } catch (StringIndexOutOfBoundsException e) {
        } catch (Exception e) {
        }

        byte flags = this.scrollable ? this.getScrollFlags() : this.getListNavFlags();
        boolean canScrollDown = (flags & 2) != 0;
        boolean canScrollUp = (flags & 1) != 0;
        if (canScrollUp || canScrollDown) {
            if (canScrollUp && canScrollDown) {
                // With both directions open, down is drawn at the right slot and up 27 pixels left
                // of it, matching arrowButtons 1 and 0.
                g.drawImage((Image) AppSettings.getValue("scroll_down"), this.boxWidth - 5, this.boxHeight - 5, Graphics.BOTTOM | Graphics.RIGHT);
                g.drawImage((Image) AppSettings.getValue("scroll_up"), this.boxWidth - 5 - 25 - 2, this.boxHeight - 5, Graphics.BOTTOM | Graphics.RIGHT);
            } else {
                // With one direction open, its indicator takes the right slot.
                g.drawImage(canScrollUp ? (Image) AppSettings.getValue("scroll_up") : (Image) AppSettings.getValue("scroll_down"), this.boxWidth - 5, this.boxHeight - 5, Graphics.BOTTOM | Graphics.RIGHT);
            }
        }

        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public final synchronized void handleKey(int key) {
        int i;
        switch (key) {
            // Sends the close command to the model as action -1 - i, where i is its index in
            // commands.
            case -205:
                if (this.commands != null) {
                    for (i = 0; i < this.commands.length; ++i) {
                        if (this.commands[i] != null && this.commands[i] == AppSettings.closeCommand) {
                            this.model.onAction(-1 - i);
                            break;
                        }
                    }
                }
                break;
            case -13:
            case -12:
            case 254:
                break;
            // Up and down keys move by one row or item; page keys page in other layouts but go to
            // the model in layout 4; any unmatched key goes to the model unchanged.
            case 202:
            case 221:
                this.scrollBy((byte) 1);
                break;
            case 204:
            case 223:
                if (((ScreenModel) this.model).getLayout() == 4) {
                    this.model.onAction(key);
                } else {
                    this.scrollBy((byte) 4);
                }
                break;
            case 206:
            case 224:
                if (((ScreenModel) this.model).getLayout() == 4) {
                    this.model.onAction(key);
                } else {
                    this.scrollBy((byte) 3);
                }
                break;
            case 208:
            case 222:
                this.scrollBy((byte) 2);
                break;
            default:
                this.model.onAction(key);
        }

        // Every key, handled or not, ends with a repaint.
        main.gps.GameView.getInstance().renderFrame();
    }

    /**
     * Undoes onShow: removes the commands this screen added and detaches it as listener.
     */
    public final void onHide() {
        if (this.commands != null) {
            for (int i = 0; i < this.commands.length; ++i) {
                if (this.commands[i] != null) {
                    main.gps.GameView.getInstance().removeCommand(this.commands[i]);
                }
            }

            main.gps.GameView.getInstance().setCommandListener(null);
        }

    }

    public final synchronized void commandAction(Command command, Displayable displayable) {
        if (command == main.gps.GameView.okCommand) {
            this.model.onEvent(1);
        } else if (command == main.gps.GameView.errorCommand) {
            this.model.onEvent(2);
        } else {
            // Other commands become action -1 - i; for example, commands[0] gives -1 and
            // commands[2] gives -3.
            for (int i = 0; i < this.commands.length; ++i) {
                if (this.commands[i] == command) {
                    this.model.onAction(-1 - i);
                    break;
                }
            }
        }

    }

    public final byte getType() {
        // 6 when the model's visibility flag was set at entry, and 7 otherwise.
        return this.showBackKey ? (byte) 6 : (byte) 7;
    }

    /**
     * Periodic tick: auto-refreshes content if the model supports it,
     * and repaints the screen.
     */
    public final void onRefresh() {
        // Runs only when a delay is set and either no tick has run yet or at least refreshDelay
        // milliseconds have passed since the last one.
        if (this.refreshDelay != -1 && (this.lastRefreshTime == 0L || System.currentTimeMillis() - this.lastRefreshTime >= this.refreshDelay)) {
            if (this.autoRefresh) {
                // Action -20 lets the model update its content; the text is then rewrapped into
                // the existing arrays. A String message gets a new one-item array, while a
                // String[] list reuses the arrays sized at entry.
                this.model.onAction(-20);
                if (((ScreenModel) this.model).getContent() instanceof String) {
                    this.showLines(((ScreenModel) this.model).isContentKey(), (String) ((ScreenModel) this.model).getContent());
                } else if (((ScreenModel) this.model).getContent() instanceof String[]) {
                    this.loadLines();
                }
            }

            this.lastRefreshTime = System.currentTimeMillis();
            ++this.blinkPhase;
            this.blinkPhase %= 2;
            main.gps.GameView.getInstance().renderFrame();
        }

    }

    /**
     * Sets the text area edges and builds the two tap targets. Layouts 1 and 4 use topOffset as an
     * absolute y, while other layouts add the box top.
     */
    private void layoutArrows(int leftInset, int rightInset, int topOffset, int bottomInset) {
        switch (((ScreenModel) this.model).getLayout()) {
            case 1:
            case 4:
                this.layout.setLeft(super.left + leftInset);
                this.layout.setRight(super.boxWidth + super.left - rightInset);
                this.layout.setTop(topOffset);
                this.layout.setBottom(super.boxHeight + super.top - bottomInset);
                this.arrowButtons = new Box[2];
                // Both arrow positions sit 13 pixels left of the right edge, one 2 pixels below
                // the top and one 11 above the bottom.
                this.topArrowX = this.layout.getRight() - 13;
                this.topArrowY = this.layout.getTop() + 2;
                this.bottomArrowX = this.layout.getRight() - 13;
                this.bottomArrowY = this.layout.getBottom() - 9 - 2;
                // Targets are 25 by 9 pixels, the left one 27 pixels left of the right one. For
                // example, a right edge of 227 puts the right target at x 214 and the left one at
                // 187.
                this.arrowButtons[0] = new Box(this.bottomArrowX - 2 - 25, this.bottomArrowY, 25, 9);
                this.arrowButtons[1] = new Box(this.bottomArrowX, this.bottomArrowY, 25, 9);
                break;
            default:
                this.layout.setLeft(super.left + leftInset);
                this.layout.setRight(super.boxWidth + super.left - rightInset);
                this.layout.setTop(super.top + topOffset);
                this.layout.setBottom(super.boxHeight + super.top - bottomInset);
                // the scroll arrows are drawn in every layout, so they take taps in every layout
                this.arrowButtons = new Box[]{new Box(this.layout.getRight() - 13 - 2 - 25, this.layout.getBottom() - 9 - 2, 25, 9),
                        new Box(this.layout.getRight() - 13, this.layout.getBottom() - 9 - 2, 25, 9)};
        }

    }

    /**
     * Arrow targets are checked first, from right to left. Target 0 acts only while bit 2 is set
     * and then scrolls up; target 1 scrolls down while bit 2 is set and up otherwise, matching the
     * indicator drawn in the right slot.
     */
    public final void onPointerReleased(int x, int y) {
        for (int i = this.arrowButtons.length - 1; i >= 0; --i) {
            if (this.arrowButtons[i].contains(x, y)) {
                byte flags = this.scrollable ? this.getScrollFlags() : this.getListNavFlags();
                if (i == 0) {
                    if ((flags & 2) != 0) {
                        this.onAction(1);
                    }
                } else if ((flags & 2) != 0) {
                    this.onAction(i + 1);
                } else {
                    this.onAction(i);
                }
                return;
            }
        }

        // Taps inside the text area select items only in list mode.
        if (this.layout.contains(x, y) && this.mode > 0) {
            byte flags = this.scrollable ? this.getScrollFlags() : this.getListNavFlags();
            int hit;
            int row = 0;

            // Find the visible item whose rows contain the tapped y coordinate
            while (true) {
                if (row >= this.layout.getMaxLines() || row >= this.lines.length - this.firstVisibleLine) {
                    hit = -1;
                    break;
                }

                // Item bounds are measured in rows from the first visible item's first row. For
                // example, with row height 20, top 33 and first visible item starting at row 4, an
                // item spanning rows 4 to 6 covers y 32 to 72.
                int rowTop = this.layout.getLineHeight() * (this.lineOffsets[row + this.firstVisibleLine] - this.lineOffsets[this.firstVisibleLine]) + this.layout.getTop() - 1;
                int rowBottom = this.layout.getLineHeight() * (this.lineOffsets[row + this.firstVisibleLine + 1] - this.lineOffsets[this.firstVisibleLine]) + this.layout.getTop() - 1;
                if (y >= rowTop && y < rowBottom) {
                    // The found index is shifted by one when the view is scrolled, meaning bit 1
                    // is set.
                    hit = this.firstVisibleLine + row + ((flags & 1) != 0 ? 1 : 0);
                    break;
                }

                ++row;
            }

            if (hit >= 0) {
                this.selectedIndex = hit;
                main.gps.GameView.getInstance().renderFrame();
                // Key 225 matches no case in handleKey, so it reaches model.onAction unchanged
                // after the new selection is shown.
                this.handleKey(225);
            }
        }

    }

    public final void redraw() {
        main.gps.GameView.getInstance().renderFrame();
    }

    /**
     * Maps tap actions: 1 and 2 step one row or item, while 3 and 4 replay keys 223 and 224, which
     * page up and down or go to the model in layout 4.
     */
    private void onAction(int action) {
        switch (action) {
            case 1:
                this.scrollBy((byte) 1);
                break;
            case 2:
                this.scrollBy((byte) 2);
                break;
            case 3:
                this.handleKey(223);
                break;
            case 4:
                this.handleKey(224);
        }

    }

    static {
        // Bold small system font used for the title and for measuring headerTextWidth.
        SMALL_FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    }
}
