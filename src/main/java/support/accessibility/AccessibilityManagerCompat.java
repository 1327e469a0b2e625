/*
 * Registers and unregisters touch-exploration listeners on an AccessibilityManager from API 19.
 * Each call wraps the app's own TouchExplorationListener in a platform listener. Below API 19 both
 * calls do nothing and return false.
 */
package support.accessibility;

import android.os.Build;
import android.view.accessibility.AccessibilityManager;

public abstract class AccessibilityManagerCompat {

    public abstract static class ManagerImpl {
        public static boolean addListener(AccessibilityManager manager, TouchExplorationListener listener) {
            return manager.addTouchExplorationStateChangeListener(new TouchExplorationListenerWrapper(listener));
        }

        public static boolean removeListener(AccessibilityManager manager, TouchExplorationListener listener) {
            // Removal builds a new wrapper rather than reusing the registered one. It still
            // matches, because the wrapper's equals and hashCode delegate to the wrapped listener.
            return manager.removeTouchExplorationStateChangeListener(new TouchExplorationListenerWrapper(listener));
        }
    }

    public interface TouchExplorationListener {
        void onTouchExplorationStateChanged(boolean enabled);
    }

    /**
     * Adapts the app's listener interface to the platform one and forwards every state change to
     * the delegate.
     */
    public static final class TouchExplorationListenerWrapper implements AccessibilityManager.TouchExplorationStateChangeListener {
        public final TouchExplorationListener delegate;

        public TouchExplorationListenerWrapper(TouchExplorationListener delegate) {
            this.delegate = delegate;
        }

        /**
         * Two wrappers are equal exactly when their delegates are equal. That lets a fresh wrapper
         * stand in for the registered one when it is removed.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof TouchExplorationListenerWrapper)) {
                return false;
            }
            return this.delegate.equals(((TouchExplorationListenerWrapper) obj).delegate);
        }

        /**
         * Kept consistent with equals, so a collection keyed by hash finds the wrapper registered
         * earlier.
         */
        @Override
        public int hashCode() {
            return this.delegate.hashCode();
        }

        @Override
        public void onTouchExplorationStateChanged(boolean enabled) {
            this.delegate.onTouchExplorationStateChanged(enabled);
        }
    }

    public static boolean addTouchExplorationListener(AccessibilityManager manager, TouchExplorationListener listener) {
        if (Build.VERSION.SDK_INT >= 19) {
            return ManagerImpl.addListener(manager, listener);
        }
        return false;
    }

    public static boolean removeTouchExplorationListener(AccessibilityManager manager, TouchExplorationListener listener) {
        if (Build.VERSION.SDK_INT >= 19) {
            return ManagerImpl.removeListener(manager, listener);
        }
        return false;
    }
}
