/*
 * Getters describing one screen: title, anchor and percentage size, soft commands, content, and
 * flags for visibility, focus, dividers, section headers, list mode, refresh, layout and
 * alignment.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

public interface ScreenModel {
   Object getTitle();

   int getAnchor();

   int getWidthPercent();

   int getHeightPercent();

   Command[] getCommands();

   Object getContent();

   boolean isContentKey();

   boolean isVisible();

   boolean isFocusable();

   boolean hasDividers();

   byte getLayout();

   boolean hasSectionHeaders();

   Image getImage();

   boolean isListMode();

   boolean isAutoRefresh();

   byte getAlignment();
}
