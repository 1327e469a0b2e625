/*
 * Holds four integer constants named for arrow icons, one per direction; being static final, they
 * are compiled inline.
 */
package app.resources;

  public abstract class IconResources {
  public static final int iconArrowUp = 2130837534;
  public static final int iconArrowDown = 2130837535;
  public static final int iconArrowLeft = 2130837536;
  public static final int iconArrowRight = 2130837537;
}
