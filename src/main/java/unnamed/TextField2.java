package unnamed;

public final class TextField2 extends TrackHolder {
   private String text = "";

   public final String getText() {
      return this.text;
   }

   public final void setText(String text) {
      this.text = text;
   }
}
