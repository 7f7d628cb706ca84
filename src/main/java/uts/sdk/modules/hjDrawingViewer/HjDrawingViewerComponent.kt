/*
 * Connects a uni-app component to a DrawingView. The imageSrcs, points and pointWidth props are
 * stored in fields and dispatched under the same names that $init watches, and those watchers call
 * updateData or updateAnnotations. updateData wraps each source in a DrawingImageInfo before
 * calling setData. updateAnnotations sends the points as JSON, or an empty list when there are
 * none or the width is not positive. NVLoaded replays the stored props once the view exists,
 * because each update method does nothing while $el is null.
 */
package uts.sdk.modules.hjDrawingViewer

import com.taobao.weex.annotation.JSMethod
import com.taobao.weex.ui.component.WXComponentProp
import io.dcloud.feature.uniapp.UniSDKInstance
import io.dcloud.feature.uniapp.ui.action.AbsComponentData
import io.dcloud.feature.uniapp.ui.component.AbsVContainer
import io.dcloud.uts.JSON
import io.dcloud.uts.UTSArray
import io.dcloud.uts.compareTo
import io.dcloud.uts.numberEquals
import io.dcloud.uts.component.UTSComponent

open class HjDrawingViewerComponent(
    instance: UniSDKInstance,
    parent: AbsVContainer<*>,
    componentData: AbsComponentData<*>?
) : UTSComponent<DrawingView>(instance, parent, componentData) {

    var imageSrcs: UTSArray<Any?> = UTSArray()
    var points: UTSArray<Any?> = UTSArray()
    /**
     * This is the width passed to the view with the points; zero or below makes updateAnnotations
     * clear the annotations instead of drawing them.
     */
    var pointWidth: Number = 0

    /**
     * This uses the component's Android context, and the !! throws if that context is null.
     */
    override fun NVLoad(): DrawingView {
        return DrawingView(`$androidContext`!!)
    }

    override fun NVLoaded() {
        if (this.imageSrcs.length > 0) {
            updateData(this.imageSrcs as UTSArray<String>)
        }
        // Runs even with no points; updateAnnotations then clears the view's annotations, as it does
        // while pointWidth is not positive.
        updateAnnotations(this.points)
    }

    override fun NVLayouted() {

    }
    /**
     * 更新图片列表
     */
    @JSMethod(uiThread = false)
    open fun updateData(srcs: UTSArray<String>) {
        (`$el` as DrawingView?)?.let { viewInstance ->
            val imageList = UTSArray<DrawingImageInfo>()
            for (src in srcs) {
                // Width and height are sent as 0.0, so the view gets only the source string.
                imageList.push(DrawingImageInfo(src, 0.0, 0.0))
            }
            viewInstance.setData(imageList)
        }
    }

    @JSMethod(uiThread = false)
    open fun updateAnnotations(pointsData: UTSArray<Any?>) {
        (`$el` as DrawingView?)?.let { viewInstance ->
            val localPointWidth = this.pointWidth
            // 仅在有标注数据且标注宽度大于 0 时绘制
            if (!numberEquals(pointsData.length, 0) && localPointWidth.compareTo(0) > 0) {
                val jsonString = JSON.stringify(pointsData)
                // The points go to the view as a JSON string; pointWidth may be any Number type.
                viewInstance.setAnnotations(jsonString, localPointWidth.toDouble())
            } else {
                // 无标注或宽度为 0 时清空已绘制的标注
                viewInstance.setAnnotations("[]", 0.0)
            }
        }
    }

    @JSMethod(uiThread = false)
    open fun highlightAnnotation(id: String) {
        (`$el` as DrawingView?)?.let { viewInstance ->
            viewInstance.highlightAnnotation(id)
        }
    }

    override fun `$init`() {
        `$watch`("imageSrcs", fun (newValue: UTSArray<String>, oldValue: UTSArray<String>) {
            updateData(newValue)
        })

        `$watch`("points", fun (newValue: UTSArray<Any?>, oldValue: UTSArray<Any?>) {
            updateAnnotations(newValue)
        })

        // A width change redraws from the stored points. For example, changing pointWidth from 0
        // to 4 draws points that were set earlier while nothing showed.
        `$watch`("pointWidth", fun (newValue: Number, oldValue: Number) {
            updateAnnotations(this.points)
        })
    }

    @WXComponentProp(name = "imageSrcs")
    fun componentSetImageSrcs(value: UTSArray<Any?>) {
        imageSrcs = value
        `$componentWatchDispatch`("imageSrcs", value)
    }

    @WXComponentProp(name = "points")
    fun componentSetPoints(value: UTSArray<Any?>) {
        points = value
        `$componentWatchDispatch`("points", value)
    }

    @WXComponentProp(name = "pointWidth")
    fun componentSetPointWidth(value: Number) {
        pointWidth = value
        `$componentWatchDispatch`("pointWidth", value)
    }

}
typealias Component = HjDrawingViewerComponent
