/*
 * Attribute id table for a circle button style, with each attribute's index into it.
 */
package app.attrs;

public final class CircleButtonAttrs {
  public static final int[] CircleButton = { 
    0x7f040085, 0x7f040086
  };

  public static final int CircleButton_cb_color = 0; 

  public static final int CircleButton_cb_pressedRingWidth = 1; 
}
