/*
 * Passes zoom engine events to the view: each matrix update recomputes which images are loaded,
 * and each idle persists zoom and pan.
 */
package uts.sdk.modules.hjDrawingViewer

import android.graphics.Matrix

import com.otaliastudios.zoom.ZoomEngine

/**
 * 缩放监听器
 */
open class DrawingZoomListener(private val view: DrawingView) : ZoomEngine.Listener {
    override fun onUpdate(engine: ZoomEngine, matrix: Matrix) {
        view.updateVisibleItems()
    }
    override fun onIdle(engine: ZoomEngine) {
        view.saveCurrentState()
    }
}
