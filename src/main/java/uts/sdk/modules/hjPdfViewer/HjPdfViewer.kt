/*
 * Wraps a PdfViewerView behind plain methods: createView builds and keeps the view, and every
 * later call forwards to it. Until createView runs, actions and listener registrations are dropped
 * and the page getters return 0, so createView must be called first.
 */
package uts.sdk.modules.hjPdfViewer

import android.content.Context
import android.view.View

open class HjPdfViewer() {
	private var pdfView: PdfViewerView? = null 

	public open fun createView(context: Context): View {
		pdfView = PdfViewerView(context)
		return pdfView!!
	}

	public open fun loadPdf(url: String) {
		if (pdfView != null) {
			pdfView!!.loadPdf(url)
		}
	}

	public open fun jumpToPage(pageIndex: Number) {
		if (pdfView != null) {
			// The index is passed as an Int, so a fractional value such as 2.7 becomes 2.
			pdfView!!.jumpToPage(pageIndex.toInt())
		}
	}

	public open fun getCurrentPage(): Number {
		return if (pdfView == null) 0 else pdfView!!.getCurrentPage()
	}

	public open fun getPageCount(): Number {
		return if (pdfView == null) 0 else pdfView!!.getPageCount()
	}

	public open fun clearCache() {
		if (pdfView != null) {
			pdfView!!.clearCache()
		}
	}

	public open fun setOnLoadComplete(callback: (Number) -> Unit) {
		if (pdfView != null) {
			pdfView!!.setOnLoadComplete(fun(totalPages: Number): Unit {
				callback(totalPages)
			})
		}
	}

	public open fun setOnPageChange(callback: (Number, Number) -> Unit) {
		if (pdfView != null) {
			pdfView!!.setOnPageChange(fun(currentPage: Number, totalPages: Number): Unit {
				callback(currentPage, totalPages)
			})
		}
	}

	public open fun setOnError(callback: (String) -> Unit) {
		if (pdfView != null) {
			pdfView!!.setOnError(fun(error: String): Unit {
				callback(error)
			})
		}
	}
}
