/*
 * Hosts a PdfViewerView as a uni-app component and relays its load, page-change and error
 * callbacks as the events load, pageChange and error. NVLoad builds the view on the uni activity
 * and registers the listeners before returning it, so every later load reports through these
 * events. The pdfUrl prop loads a document when the view finishes loading and on each later
 * change, skipping empty strings. autoClean makes NVBeforeUnload delete the current file. The JS
 * methods forward to the view and report 0 for page queries before it exists.
 */
package uts.sdk.modules.hjPdfViewer

import android.view.View
import com.taobao.weex.annotation.JSMethod
import com.taobao.weex.ui.component.WXComponentProp
import io.dcloud.feature.uniapp.UniSDKInstance
import io.dcloud.feature.uniapp.ui.action.AbsComponentData
import io.dcloud.feature.uniapp.ui.component.AbsVContainer
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts._uO
import io.dcloud.uts.component.UTSComponent
import io.dcloud.uts.console

open class HjPdfViewerComponent(
    instance: UniSDKInstance,
    parent: AbsVContainer<*>,
    componentData: AbsComponentData<*>?
) : UTSComponent<View>(instance, parent, componentData) {
    
    var pdfView: PdfViewerView? = null
    var pdfUrl: String = ""
    var autoClean: Boolean = false

    override fun NVLoad(): View {
        pdfView = PdfViewerView(UTSAndroid.getUniActivity()!!)
        pdfView!!.setOnLoadComplete(fun(totalPages: Number) {
            `$emit`("load", _uO(
                "totalPages" to totalPages
            ))
        });
        pdfView!!.setOnPageChange(fun(currentPage: Number, totalPages: Number) {
            `$emit`("pageChange", _uO(
                "currentPage" to currentPage,
                "totalPages" to totalPages
            ))
        });
        pdfView!!.setOnError(fun(error: String) {
            `$emit`("error", _uO(
                "error" to error
            ))
        });
        return pdfView!!
    }

    override fun NVLoaded() {
        // This covers a pdfUrl set before the view existed, which the watcher could not load at
        // that time.
        if (this.pdfUrl != "" && pdfView != null) {
            pdfView!!.loadPdf(this.pdfUrl)
        }
    }

    override fun NVLayouted() {

    }

    override fun NVBeforeUnload() {
        if (this.autoClean && pdfView != null) {
            pdfView!!.deleteCurrentFile();
        }
    }

    @JSMethod(uiThread = false)
    open fun loadPdf(url: String) {
        pdfView?.loadPdf(url)
    }

    @JSMethod(uiThread = false)
    open fun jumpToPage(pageIndex: Number) {
        // Fractional indices are truncated by toInt, so 3.9 goes to page index 3.
        pdfView?.jumpToPage(pageIndex.toInt())
    }

    @JSMethod(uiThread = false)
    open fun getCurrentPage(): Number {
        return if (pdfView != null) pdfView!!.getCurrentPage() else 0
    }

    @JSMethod(uiThread = false)
    open fun getPageCount(): Number {
        return if (pdfView != null) pdfView!!.getPageCount() else 0
    }

    @JSMethod(uiThread = false)
    open fun clearCache() {
        pdfView?.clearCache()
    }

    override fun `$init`() {
        `$watch`("pdfUrl", fun (newValue: String) {
            console.log("pdfurl--", newValue)
            if (newValue != "" && pdfView != null) {
                pdfView!!.loadPdf(newValue)
            }
        })
    }

    @WXComponentProp(name = "pdfUrl")
    fun componentSetPdfUrl(value: String) {
        pdfUrl = value
        `$componentWatchDispatch`("pdfUrl", value)
    }

    @WXComponentProp(name = "autoClean")
    fun componentSetAutoClean(value: Boolean) {
        autoClean = value
        `$componentWatchDispatch`("autoClean", value)
    }

}

typealias Component = HjPdfViewerComponent
