/*
 * Describes one image by its URL and pixel size, where a width or height of 0.0 means the size is
 * unknown.
 */
package uts.sdk.modules.hjDrawingViewer

import kotlin.properties.Delegates

/**
 * 图片信息
 */
open class DrawingImageInfo {
    lateinit var url: String
    var width: Double by Delegates.notNull()
    var height: Double by Delegates.notNull()
    constructor(url: String, width: Double = 0.0, height: Double = 0.0) {
        this.url = url
        this.width = width
        this.height = height
    }
}
