/*
 * Holds integer constants named for buttons; being static final, they are compiled inline wherever
 * used.
 */
package app.resources;

  public abstract class ButtonResources {
  public static final int buttonPrimary = 2131361830;
  public static final int buttonSecondary = 2131361842;
}
