package biz.taldarel.lib;

/**
 * Class lock shared by the code that reloads or refreshes entity data.
 */
public final class EntityRegistry {
}
