/*
 * Holds a top and bottom pair of integers, both set at construction.
 */
package uts.sdk.modules.hjDrawingViewer

import kotlin.properties.Delegates

class ItemLayout(t: Int, b: Int) {
    var top: Int by Delegates.notNull()
    var bottom: Int by Delegates.notNull()

    init {
        top = t
        bottom = b
    }
}
