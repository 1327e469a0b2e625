/*
 * Declares a callback that performs a ViewAction on a View. ViewAction and its nested abstract
 * subclasses declare no members, so they differ only by type.
 */
package support.accessibility;

import android.view.View;

public interface ViewActionListener {
    boolean perform(View view, ViewAction type);

    abstract class ActionTypeB

                            extends ViewAction {
    }

    abstract class ActionTypeC extends ViewAction {
    }

    abstract class ActionTypeD extends ViewAction {
    }

    abstract class ActionTypeE

                            extends ViewAction {
    }

    abstract class ActionTypeF extends ViewAction {
    }

    abstract class ActionTypeG extends ViewAction {
    }

    abstract class ActionTypeH



                            extends ViewAction {
    }

    /**
     * Has no members; subclasses that add nothing can be told apart only with instanceof.
     */
    abstract class ViewAction {
    }
}
