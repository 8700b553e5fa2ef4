/*
 * Yields the given view itself and then, if it is a group, all of its descendants through
 * ChildViewSequence, in pre-order.
 */
package viewtree

import android.view.View
import android.view.ViewGroup

public class ViewTreeSequence(
    private val view: View
) : Sequence<View> {

    override fun iterator(): Iterator<View> = iterator {
        yield(view)
        if (view is ViewGroup) {
            yieldAll(ChildViewSequence(view))
        }
    }
}
