/*
 * Shows a vertical strip of remote images inside a pannable, zoomable layout, and loads only the
 * images near the visible area. setData stores the list and fills missing sizes from a per-URL
 * size cache. calculateLayouts then stacks each image at full view width. Every pan or zoom update
 * runs updateVisibleItems, which recycles off-screen ImageViews into a pool and has renderItem
 * load the newly needed ones through Glide. Zoom and pan are saved per list and restored once the
 * view and the first image's size are known; saving is held back until that restore has run.
 */
package uts.sdk.modules.hjDrawingViewer

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import com.otaliastudios.zoom.ZoomLayout

import io.dcloud.uts.Map
import io.dcloud.uts.UTSArray
import io.dcloud.uts.console
import io.dcloud.uts.compareTo
import io.dcloud.uts.numberEquals
import io.dcloud.uts.plus

/**
 * 超级画布视图
 */
open class DrawingView(context: Context) : FrameLayout(context) {
    
    /**
     * ZoomLayout hosts contentContainer, whose size is the full stacked height; every ImageView is
     * a child of contentContainer and is positioned by translationY rather than by margins.
     */
    private lateinit var zoomLayout: ZoomLayout
    private lateinit var contentContainer: FrameLayout 

    /**
     * imageData and itemLayouts share indices: itemLayouts[i] is the vertical span of imageData[i]
     * in content pixels.
     */
    private var imageData: UTSArray<DrawingImageInfo> = UTSArray()

    private var itemLayouts: UTSArray<ItemLayout> = UTSArray()
    
    /**
     * Maps item index to the ImageView now showing it; views leaving it go to viewPool, invisible
     * but still attached to contentContainer.
     */
    private var activeViews: Map<Int, ImageView> = Map<Int, ImageView>()
    private var viewPool: UTSArray<ImageView> = UTSArray()
    
    /**
     * Last positive width seen by the layout listener; every item's height is computed against it.
     */
    private var viewWidth: Int = 0
    private var lastCheckZoom: Float = 0f
    private var totalHeight: Int = 0
    
    // Persistence properties
    // 使用第一张图片的 url 作为当前数据的唯一标识
    private var currentKey = ""
    /**
     * Hold a position read by loadState until applyPendingRestore applies it.
     */
    private var pendingZoom: Float = 1.0f
    private var pendingPanX: Float = 0f
    private var pendingPanY: Float = 0f
    private var hasPendingRestore = false

    // Reusable placeholder drawable to avoid repeated memory allocation
    private var placeholderDrawable: Drawable? = null

    init {
        // Load placeholder image once
        try {
            // Loaded once so every request shares one Drawable as both placeholder and error
            // image; if loading fails, requests run without either.
            context.getAssets().open("imgLoading.png").use { inputStream ->
                placeholderDrawable = Drawable.createFromStream(inputStream, null)
            }
        } catch (e: Exception) {
            console.error("Failed to load placeholder imgLoading.png", e)
        }

        zoomLayout = ZoomLayout(context)
        addView(zoomLayout, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        
        contentContainer = FrameLayout(context)
        zoomLayout.addView(contentContainer, FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        
        val engine = zoomLayout.getEngine()
        engine.setMinZoom(1.1f, 0)
        engine.setMaxZoom(10.0f, 0)
        engine.setOverScrollHorizontal(false)
        engine.setOverScrollVertical(false)
        engine.setOverPinchable(false)
        engine.setFlingEnabled(true)
        engine.setTransformation(2, Gravity.TOP)
        
        engine.addListener(DrawingZoomListener(this))
        
        addOnLayoutChangeListener(OnLayoutChangeListener { v, left, t, right, bottom, oldLeft, oldTop, oldRight, oldBottom -> 
            val newWidth = right - left
            // Only width changes trigger a relayout, since each item's height depends on width
            // alone.
            if (newWidth > 0 && newWidth != viewWidth) {
                viewWidth = newWidth
                calculateLayouts()
            }
        })
    }

    /**
     * An image with both sizes known gets height viewWidth * height / width, e.g. a 1080-wide view
     * and a 2000x3000 image give 1620; otherwise it gets 200. Does nothing until a width is known
     * and data exists.
     */
    open fun calculateLayouts() {
        if (viewWidth <= 0 || numberEquals(imageData.length, 0)) return

        itemLayouts = UTSArray()
        var currentY: Number = 0
        
        for (i in 0 until imageData.length.toInt()) {
            val imgInfo = imageData[i]
            var height = 200.0
            if (imgInfo.width > 0 && imgInfo.height > 0) {
                height = (viewWidth * imgInfo.height / imgInfo.width)
            }
            // Both ends truncate the same running total, so each item's top equals the previous
            // item's bottom and rounding leaves no gaps or overlaps.
            itemLayouts.push(ItemLayout(currentY.toInt(), (currentY + height).toInt()))
            currentY += height
        }
        
        totalHeight = currentY.toInt()
        
        val params = contentContainer.getLayoutParams() as FrameLayout.LayoutParams
        // Skips setLayoutParams when nothing changed, avoiding a needless layout request.
        if (params.height != totalHeight || params.width != viewWidth) {
            params.height = totalHeight
            params.width = viewWidth
            contentContainer.setLayoutParams(params)
        }
        
        // Views already on screen keep their index but may need a new height after a width or size
        // change, so they are resized and moved in place.
        activeViews.forEach { view, index ->
            val layout = itemLayouts[index]
            val lp = view.getLayoutParams() as FrameLayout.LayoutParams
            val targetHeight = layout.bottom - layout.top
            if (lp.height != targetHeight) {
                lp.height = targetHeight
                view.setLayoutParams(lp)
            }
            view.setTranslationY(layout.top.toFloat())
        }

        updateVisibleItems(true)
        // Runs after the layout so a restore can use the new totalHeight and the first image's
        // size.
        tryApplyPendingRestore()
    }

    /**
     * Works in content coordinates: maps the top and bottom screen edges back through the inverted
     * zoom matrix and widens that range by 400 pixels each way, so images load shortly before they
     * scroll in. It then reconciles activeViews with the items that overlap the range.
     */
    open fun updateVisibleItems(force: Boolean = false) {
        if (numberEquals(itemLayouts.length, 0) || viewWidth <= 0) {
            return
        }
        
        val engine = zoomLayout.getEngine()
        val viewHeight = getHeight().toFloat()
        // Before the first layout the height is 0 and nothing can be visible.
        if (viewHeight <= 0) return

        val panY = engine.getPanY().toDouble()
        val zoom = engine.getZoom()
        
        lastCheckPanY = panY
        lastCheckZoom = zoom
        
        var visTop = 0
        var visBottom = 0

        var invert = Matrix()

        if (engine.getMatrix().invert(invert)) {
            var pts = floatArrayOf(0f, 0f, 0f, viewHeight)
            invert.mapPoints(pts)
            visTop = pts[1].toInt() - 400
            visBottom = pts[3].toInt() + 400
        } else {
            var scaledPanY = -engine.getPanY()
            visTop = (scaledPanY / zoom).toInt() - 400
            visBottom = ((scaledPanY.toDouble() + viewHeight) / zoom).toInt() + 400
        }
        
        // 1. 查找起始索引 (二分查找第一个 bottom > visTop 的项)
        var low = 0
        var high = itemLayouts.length.toInt() - 1
        var startIdx = 0
        
        // Relies on bottoms rising with index, which stacking guarantees; e.g. bottoms 500, 1000,
        // 1500 with visTop 700 give startIdx 1.
        while (low <= high) {
            val mid = (low + high) / 2
            if (itemLayouts[mid].bottom > visTop) {
                startIdx = mid
                high = mid - 1
            } else {
                low = mid + 1
            }
        }
        
        val validNeeded = UTSArray<Int>() // 使用 Int 存储索引
        // Stops at the first item starting at or below visBottom, since every later item lies
        // further down.
        for (i in startIdx until itemLayouts.length.toInt()) {
            val layout = itemLayouts[i]
            if (layout.top >= visBottom) {
                break
            }
            validNeeded.push(i)
        }
        
        // Indices are copied first so activeViews is not changed while it is being iterated.
        val currentIndices = UTSArray<Int>()
        activeViews.forEach { _, index ->
            currentIndices.push(index)
        }
        
        for (index in currentIndices) {
            if (validNeeded.indexOf(index) == -1) {
                val view = activeViews[index]!!
                // Clearing the Glide request before pooling stops a late result from landing in a
                // view that will show another image.
                Glide.with(getContext()).clear(view)
                view.setVisibility(View.INVISIBLE)
                viewPool.push(view)
                activeViews.delete(index)
            }
        }
        
        for (index in validNeeded) {
            if (!activeViews.has(index)) {
                renderItem(index)
            }
        }
    }

    /**
     * Binds one item to a pooled or new ImageView sized viewWidth by the item's height, places it
     * at the item's top, then starts a Glide load.
     */
    private fun renderItem(index: Int) {
        val info = imageData[index]
        val layout = itemLayouts[index]
        val height = layout.bottom - layout.top
        
        val view = if (viewPool.length > 0) {
            val v = viewPool.pop()!!
            v.setVisibility(View.VISIBLE)
            val lp = v.getLayoutParams() as FrameLayout.LayoutParams
            if (lp.width != viewWidth || lp.height != height) {
                lp.width = viewWidth
                lp.height = height
                v.setLayoutParams(lp)
            }
            v
        } else {
            // New views are added to contentContainer once and are never removed; later they are
            // reused from the pool.
            val v = ImageView(getContext())
            val lp = FrameLayout.LayoutParams(viewWidth, height)
            lp.topMargin = 0
            contentContainer.addView(v, lp)
            v
        }
        
        view.setScaleType(ImageView.ScaleType.FIT_CENTER)
        view.setTranslationY(layout.top.toFloat())
        activeViews[index] = view
        
        view.setBackgroundColor(Color.WHITE)
        
        // Decoded bitmaps are limited to 4096 pixels per side with AT_MOST downsampling, and only
        // the fetched source data is cached on disk.
        var builder: RequestBuilder<Bitmap> = Glide.with(getContext())
            .asBitmap()
            .load(info.url)
            .override(4096, 4096) 
            .downsample(DownsampleStrategy.AT_MOST)
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .listener(DrawingGlideListener(info, this, view))
        // Use cached placeholder instead of creating a new one
        if (placeholderDrawable != null) {
            builder = builder
                .placeholder(placeholderDrawable!!)
                .error(placeholderDrawable!!)
        }
            
        builder.into(view)
    }

    /**
     * Order matters: the old position is saved under the old key before currentKey changes, and
     * both restore flags are set before calculateLayouts, which may schedule the restore.
     */
    open fun setData(infos: UTSArray<DrawingImageInfo>) {
        // 保存上一次的状态（如果有）
        saveCurrentState()
        
        imageData = infos

        // 旧序号在新列表中已无效, 在屏视图全部回收, 由 calculateLayouts 按新列表重新渲染
        activeViews.forEach { view, _ ->
            Glide.with(getContext()).clear(view)
            // Pooled views stay attached; only their visibility changes.
            view.setVisibility(View.INVISIBLE)
            viewPool.push(view)
        }
        activeViews.clear()
        
        // 加载缓存中的尺寸，避免布局抖动
        loadCachedDimensions()
        
        // 生成当前数据唯一标识
        currentKey = makeKey(infos)
        
        // 尝试从持久化存储中恢复当前数据的状态
        restoreDone = false
        // True only when a saved zoom exists for this key.
        hasPendingRestore = loadState(currentKey)
        
        calculateLayouts()
        
        // 如果没有找到历史状态，则重置到默认位置
        if (!hasPendingRestore) {
            val engine = zoomLayout.getEngine()
            // With no saved state, zoom 1 and pan 0,0 discard the previous list's position.
            engine.moveTo(1f, 0f, 0f, false)
        }
    }
    
    /**
     * Only the first URL forms the key, so lists that share a first image share one saved
     * position; an empty list yields "", which turns off both saving and loading.
     */
    private fun makeKey(list: UTSArray<DrawingImageInfo>): String {
        if (numberEquals(list.length, 0)) return ""
        return "hj_drawing_state_" + list[0].url
    }
    
    /**
     * 保存图片尺寸到持久化存储
     */
    open fun cacheImageDimension(info: DrawingImageInfo) {
        // Entries without a usable aspect ratio are not cached.
        if (info.url.length == 0 || info.width <= 0 || info.height <= 0) return
        val prefs = getContext().getSharedPreferences("hj_drawing_viewer_dim", Context.MODE_PRIVATE)
        // Sizes go to a preferences file separate from the zoom state; apply() writes
        // asynchronously.
        prefs.edit().apply {
            putFloat("hj_dim_w_" + info.url, info.width.toFloat())
            putFloat("hj_dim_h_" + info.url, info.height.toFloat())
            apply()
        }
    }
    
    /**
     * 加载缓存中的图片尺寸到 imageData，避免首次布局抖动
     */
    private fun loadCachedDimensions() {
        val prefs = getContext().getSharedPreferences("hj_drawing_viewer_dim", Context.MODE_PRIVATE)
        for (i in 0 until imageData.length.toInt()) {
            val info = imageData[i]
            // 仅当没有传入尺寸时，才从缓存中恢复
            if (info.width > 0 && info.height > 0) continue
            
            val wKey = "hj_dim_w_" + info.url
            val hKey = "hj_dim_h_" + info.url
            // Both keys must exist. The sizes are written into the caller's DrawingImageInfo
            // objects, since imageData holds the same instances.
            if (prefs.contains(wKey) && prefs.contains(hKey)) {
                info.width = prefs.getFloat(wKey, 0f).toDouble()
                info.height = prefs.getFloat(hKey, 0f).toDouble()
            }
        }
    }
    
    /**
     * Writes zoom, panX and panY under currentKey with a suffix; called from setData, on detach
     * and on each zoom idle.
     */
    open fun saveCurrentState() {
        if (currentKey.length == 0) return
        // 如果当前处于“有待恢复状态但尚未恢复完成”的时期，
        // 此时画布的缩放和位移很可能还是刚初始化的默认值，
        // 绝对不能把这个默认值覆盖掉之前存好的正确进度！
        if (hasPendingRestore && !restoreDone) return
        
        val engine = zoomLayout.getEngine()
        val prefs = getContext().getSharedPreferences("hj_drawing_viewer_state", Context.MODE_PRIVATE)
        prefs.edit().apply {
            putFloat(currentKey + "_zoom", engine.getZoom())
            putFloat(currentKey + "_panX", engine.getPanX())
            putFloat(currentKey + "_panY", engine.getPanY())
            apply()
        }
    }
    
    private fun loadState(key: String): Boolean {
        if (key.length == 0) return false
        val prefs = getContext().getSharedPreferences("hj_drawing_viewer_state", Context.MODE_PRIVATE)
        // Only the zoom key is checked; missing pan values fall back to 0.
        if (!prefs.contains(key + "_zoom")) return false
        
        pendingZoom = prefs.getFloat(key + "_zoom", 1.0f)
        pendingPanX = prefs.getFloat(key + "_panX", 0f)
        pendingPanY = prefs.getFloat(key + "_panY", 0f)
        return true
    }
    
    /**
     * Set true only by applyPendingRestore and reset by setData; while a restore is pending and
     * not done, saves are skipped.
     */
    private var restoreDone = false
    private var lastCheckPanY = 0.0

    private fun tryApplyPendingRestore() {
        if (!hasPendingRestore || restoreDone) return
        // Waits until the first image's width is known; a later calculateLayouts call retries.
        if (numberEquals(imageData.length, 0) || imageData[0].width <= 0) return
        if (viewWidth <= 0 || getHeight() <= 0) return
        
        // Posting defers the move until after the current layout pass; extra posts are harmless
        // because applyPendingRestore rechecks restoreDone.
        post(this::applyPendingRestore)
    }
    
    private fun applyPendingRestore() {
        if (!hasPendingRestore || restoreDone) return
        val engine = zoomLayout.getEngine()
        // Content size is set before moving so the engine's bounds cover the full stack when the
        // saved pan is applied.
        engine.setContentSize(viewWidth, totalHeight, false)
        engine.moveTo(pendingZoom, pendingPanX, pendingPanY, false)
        restoreDone = true
    }
    
    override fun onDetachedFromWindow() {
        // Saves before detaching so the position survives the view leaving the window.
        saveCurrentState()
        super.onDetachedFromWindow()
    }
    
    open fun highlightAnnotation(id: String) {
    }

    /**
     * 预留的批注适配接口
     */
    open fun setAnnotations(json: String, originalWidth: Double) {
    }
}
