/*
 * Holds a rectangle's position and size, with a hit test, placement against the GameView's width
 * and height, and layout of header arrow touch areas.
 */
package unnamed;

import javax.microedition.lcdui.Image;

import main.gps.GameView;

public class Box {
   protected int left;
   protected int top;
   protected int boxWidth;
   protected int boxHeight;

   public Box(int left, int top, int boxWidth, int boxHeight) {
      this.left = left;
      this.top = top;
      this.boxWidth = boxWidth;
      this.boxHeight = boxHeight;
   }

   public Box() {
      this(0, 0, 0, 0);
   }

   public final int getBoxWidth() {
      return this.boxWidth;
   }

   public final int getBoxHeight() {
      return this.boxHeight;
   }

   /** Fills boxes with the touch areas of the header's left and right arrows, drawn bottom-anchored at y at its corners. */
   protected final void layoutHeaderArrows(Box[] boxes, int y) {
      Image leftArrow = (Image)AppSettings.getValue(GameView.wideScreen ? "arrow_left_big" : "arrow_left_small");
      Image rightArrow = (Image)AppSettings.getValue(GameView.wideScreen ? "arrow_right_big" : "arrow_right_small");
      // boxes needs at least two slots; the right arrow is placed from this box's width without
      // adding left.
      boxes[0] = new Box(AppSettings.headerArrowInset, y - leftArrow.getHeight(), leftArrow.getWidth(), leftArrow.getHeight());
      boxes[1] = new Box(this.boxWidth - AppSettings.headerArrowInset - rightArrow.getWidth(), y - rightArrow.getHeight(), rightArrow.getWidth(), rightArrow.getHeight());
   }

   /**
    * The right and bottom edges are excluded, so a 10-wide box at left 0 contains x 0 to 9.
    */
   public final boolean contains(int x, int y) {
      return x >= this.left && x < this.left + this.boxWidth && y >= this.top && y < this.top + this.boxHeight;
   }

   /**
    * Each listed code sets only the coordinates it names and keeps the rest; any unlisted code
    * moves the box to 0,0. For centering, screen width 240 and box width 100 give left (240 - 100)
    * / 2 = 70.
    */
   public final void align(int anchor, boolean option) {
      int screenWidth = GameView.getInstance().getWidth();
      int screenHeight = GameView.getInstance().getHeight();
      switch(anchor) {
      case 4:
      case 12:
         this.top = screenHeight - this.boxHeight;
         return;
      case 16:
      case 18:
         this.left = screenWidth - this.boxWidth;
         return;
      case 20:
         this.left = screenWidth - this.boxWidth;
         this.top = screenHeight - this.boxHeight;
         return;
      case 32:
      case 34:
         this.left = (screenWidth - this.boxWidth) / 2;
         return;
      case 36:
         this.left = (screenWidth - this.boxWidth) / 2;
         this.top = screenHeight - this.boxHeight;
         return;
      case 64:
      case 72:
         this.top = (screenHeight - this.boxHeight) / 2;
         return;
      case 80:
         this.left = screenWidth - this.boxWidth;
         this.top = (screenHeight - this.boxHeight) / 2;
         return;
      case 96:
         this.left = (screenWidth - this.boxWidth) / 2;
         this.top = (screenHeight - this.boxHeight) / 2;
         return;
      default:
         this.top = 0;
         this.left = 0;
      }
   }
}
