package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

public interface Item2 {
   Object getData();

   int getWidthHint();

   int getHeightHint();

   int getPadding();

   Command[] getCommands();

   Object getValue();

   boolean isEnabled();

   boolean isVisible();

   boolean isFocusable();

   boolean isSelectable();

   byte getLayout();

   boolean isChanged();

   Image getImage();

   boolean isLocked();

   boolean isHidden();

   byte getAlignment();
}
