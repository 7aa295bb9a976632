package unnamed;

public final class Rect extends TrackHolder {
   private int x;
   private int y;
   private float width;
   private float height;

   public final int getX() {
      return this.x;
   }

   public final void setX(int x) {
      this.x = x;
   }

   public final int getY() {
      return this.y;
   }

   public final void setY(int y) {
      this.y = y;
   }

   public final float getWidth() {
      return this.width;
   }

   public final void setWidth(float width) {
      this.width = width;
   }

   public final float getHeight() {
      return this.height;
   }

   public final void setHeight(float height) {
      this.height = height;
   }
}
