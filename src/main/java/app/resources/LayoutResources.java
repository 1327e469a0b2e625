/*
 * Holds one integer constant named for the main layout, compiled inline where used.
 */
package app.resources;

  public abstract class LayoutResources {
  public static final int layoutMain = 2131689472;
}
