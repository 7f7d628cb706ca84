/*
 * Exposes HjPdfViewer to the JS side under ByJs names, and most methods delegate directly. The
 * three listener setters turn a UTSCallback into a Kotlin function and cache it in callback.fnJS,
 * so the same callback object reuses one function across calls.
 */
package uts.sdk.modules.hjPdfViewer

import android.content.Context
import android.view.View
import io.dcloud.uts.UTSCallback

class HjPdfViewerByJs : HjPdfViewer() {

	public open fun createViewByJs(context: Context): View {
		return createView(context)
	}

	public open fun loadPdfByJs(url: String) {
		loadPdf(url)
	}

	public open fun jumpToPageByJs(pageIndex: Number) {
		jumpToPage(pageIndex)
	}

	public open fun getCurrentPageByJs(): Number {
		return getCurrentPage()
	}

	public open fun getPageCountByJs(): Number {
		return getPageCount()
	}

	public open fun clearCacheByJs() {
		clearCache()
	}

	public open fun setOnLoadCompleteByJs(callback: UTSCallback) {
		// An existing fnJS is reused as is and cast to (Number) -> Unit; otherwise a function that
		// forwards totalPages to the callback is stored there first.
		setOnLoadComplete((if (callback.fnJS != null) callback.fnJS else run {
			callback.fnJS =  fun(totalPages: Number): Unit {
				callback(totalPages)
			}
			callback.fnJS
		}) as (Number) -> Unit)
	}

	public open fun setOnPageChangeByJs(callback: UTSCallback) {
		setOnPageChange((if (callback.fnJS != null) callback.fnJS else run {
			callback.fnJS =  fun(currentPage: Number, totalPages: Number): Unit {
				callback(currentPage, totalPages)
			}
			callback.fnJS
		}) as (Number, Number) -> Unit)
	}

	public open fun setOnErrorByJs(callback: UTSCallback) {
		setOnError((if (callback.fnJS != null) callback.fnJS else run {
			callback.fnJS =  fun(error: String): Unit {
				callback(error)
			}
			callback.fnJS
		}) as (String) -> Unit)
	}
}
