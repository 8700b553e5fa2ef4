/*
 * Walks every descendant of root depth-first in pre-order, yielding each group before its
 * children; children are read lazily as iteration proceeds.
 */
package viewtree

import android.view.View
import android.view.ViewGroup

class ChildViewSequence(
    private val root: ViewGroup
) : Sequence<View> {

    override fun iterator(): Iterator<View> = iterator {
        for (index in 0 until root.childCount) {
            val child = root.getChildAt(index)
            yield(child)

            if (child is ViewGroup) {
                yieldAll(ChildViewSequence(child))
            }
        }
    }
}
