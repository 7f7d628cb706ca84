package uts.sdk.modules.hjPdfViewer

import android.content.Context

/**
 * 供 JavaScript 调用的 UTS 类
 */
open class PdfViewerViewByJs(context: Context): PdfViewerView(context) {
	
	// ==================== JavaScript 可调用的接口 ====================
	
	
	/**
	 * 加载 PDF（供 JS 调用）
	 */
	open fun loadPdfByJs(url: String) {
		// Every method here passes straight through to PdfViewerView, so any state checks and null
		// assertions there apply unchanged to JavaScript callers.
		this.loadPdf(url)
	}
	
	/**
	 * 跳转页面（供 JS 调用）
	 */
	open fun jumpToPageByJs(pageIndex: Int) {
		this.jumpToPage(pageIndex)
	}
	
	/**
	 * 获取页码（供 JS 调用）
	 */
	open fun getCurrentPageByJs(): Int {
		// This can fail if called before the view is initialised. After initViews, the underlying
		// pdfView is never null.
		return this.getCurrentPage()
	}
	
	/**
	 * 获取总页数（供 JS 调用）
	 */
	open fun getPageCountByJs(): Int {
		return this.getPageCount()
	}
	
	/**
	 * 清除缓存（供 JS 调用）
	 */
	open fun clearCacheByJs() {
		this.clearCache()
	}
	
	/**
	 * 删除当前文件（供 JS 调用）
	 */
	open fun deleteCurrentFileByJs() {
		this.deleteCurrentFile()
	}
}
