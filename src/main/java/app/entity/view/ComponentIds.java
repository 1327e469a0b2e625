/*
 * Holds one fixed integer resource id for a view container.
 */
package app.entity.view;

public abstract class ComponentIds {
    public static final int viewContainer = 2131296702;
}
