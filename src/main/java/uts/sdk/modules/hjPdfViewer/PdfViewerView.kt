/*
 * Shows a remote PDF inside a FrameLayout: a PDFView fills the frame, and a grey overlay on top of
 * it holds a spinner, a progress label and an error label. loadPdf passes the URL to a
 * PdfDownloader and turns its byte counts into a percentage on the label. On success it passes the
 * local file path to renderPdf, which configures and loads the PDFView 100 ms later. currentState
 * moves through LOADING, RENDERING, then SUCCESS or ERROR; the download failure, the PDFView error
 * callback and the render catch all check it, so a late error does not cover a document already
 * shown. errorShowTimer holds a pending 500 ms error display, which a new load, a success or
 * clearCache cancels.
 */
package uts.sdk.modules.hjPdfViewer

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.util.Constants
import com.github.barteksc.pdfviewer.util.FitPolicy

import io.dcloud.uts.clearTimeout
import io.dcloud.uts.console
import io.dcloud.uts.setTimeout

import java.io.File

/**
 * UTS Android PDF 查看器主视图组件
 */
open class PdfViewerView(context: Context) : FrameLayout(context) {
	
	/**
	 * Created in init with the view's context; it receives the download and clearCache calls.
	 */
	private val downloader: PdfDownloader
	// PDF 显示视图
	private var pdfView: PDFView? = null
	
	// 加载动画容器
	private var loadingContainer: FrameLayout? = null
	/**
	 * The overlay widgets are assigned once in initViews, so the non-null assertions used later
	 * hold after construction.
	 */
	private var progressBar: ProgressBar? = null
	private var progressText: TextView? = null
	private var errorText: TextView? = null
	
	// 当前状态
	private var currentState: PdfViewerState__1 = PdfViewerState__1.IDLE
	/**
	 * Compared in loadPdf to skip a repeat load. It is only skipped when the state is SUCCESS, so
	 * the same URL still downloads again while it is loading or after an error.
	 */
	private var currentPdfUrl: String = ""
	/**
	 * Set in renderPdf before the render runs, so deleteCurrentFile can remove the file even if
	 * rendering failed.
	 */
	private var currentPdfFilePath: String = ""
	
	// 错误显示延迟定时器
	private var errorShowTimer: Number? = null
	
	// 事件
	open var onLoadComplete: ((Number) -> Unit)? = null
	/**
	 * Receives the zero-based page index and the page count straight from the PDFView listener.
	 */
	open var onPageChange: ((Number, Number) -> Unit)? = null
	open var onError: ((String) -> Unit)? = null
	
	/**
	 * The downloader is created before initViews, which does not use it.
	 */
	init {
		downloader = PdfDownloader(context)
		initViews()
	}
	
	/**
	 * 初始化视图
	 */
	private fun initViews() {
		// 设置全局最大缩放
		Constants.Pinch.MAXIMUM_ZOOM = 50f
		// 1. pdfView 填满本组件
		pdfView = PDFView(context, null)
		// Added first, so the FrameLayout draws the loading container added next on top of the
		// document.
		addView(
			pdfView!!,
			FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT
			)
		)
		// 2. 加载容器（覆盖在上面）
		loadingContainer = FrameLayout(context)
		loadingContainer!!.setBackgroundColor(Color.parseColor("#F5F5F5"))
		addView(
			loadingContainer!!,
			FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT
			)
		)
		
		// 3. 进度条
		progressBar = ProgressBar(context)
		// For example, on a density of 2.75, 60 dp becomes 165 px.
		val pbParams = FrameLayout.LayoutParams(dp2px(60), dp2px(60))
		pbParams.gravity = android.view.Gravity.CENTER
		loadingContainer!!.addView(progressBar!!, pbParams)
		
		// 4. 进度文字
		progressText = TextView(context)
		progressText!!.setTextColor(Color.parseColor("#666666"))
		progressText!!.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
		progressText!!.setText("加载中...")
		progressText!!.setGravity(android.view.Gravity.CENTER)
		val txtParams = FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.WRAP_CONTENT,
			FrameLayout.LayoutParams.WRAP_CONTENT
		)
		txtParams.gravity = android.view.Gravity.CENTER
		// The label is centred like the spinner, and this margin pushes it down below the 60 dp
		// spinner.
		txtParams.topMargin = dp2px(80)
		loadingContainer!!.addView(progressText!!, txtParams)
		
		// 5. 错误文字
		errorText = TextView(context)
		errorText!!.setTextColor(Color.parseColor("#FF0000"))
		errorText!!.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
		errorText!!.setGravity(android.view.Gravity.CENTER)
		errorText!!.setVisibility(View.GONE)
		
		// Full width, so centred error text wraps across the whole view instead of being clipped.
		val errParams = FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.MATCH_PARENT,
			FrameLayout.LayoutParams.WRAP_CONTENT
		)
		errParams.gravity = android.view.Gravity.CENTER
		loadingContainer!!.addView(errorText!!, errParams)
		
		// 默认隐藏加载层
		loadingContainer!!.setVisibility(View.GONE)
	}
	
	
	// ==================== 主要 API ====================
	
	/**
	 * 加载 PDF
	 */
	open fun loadPdf(url: String) {
		if (url.length == 0) {
			showError("PDF URL 不能为空")
			return
		}
		
		// A repeat call for the URL already shown only logs and returns.
		if (url == currentPdfUrl && currentState === PdfViewerState__1.SUCCESS) {
			console.log("[PdfViewerView] 相同 URL，跳过加载")
			return
		}
		
		// 取消之前的错误定时器
		if (errorShowTimer != null) {
			// Clearing this timer stops an error left over from an earlier load from firing during
			// the new LOADING state and showing an error over it.
			clearTimeout(errorShowTimer!!)
			errorShowTimer = null
		}
		
		currentPdfUrl = url
		showLoading("正在下载 PDF...")
		
		this.downloader.download(
			url = url,
			onProgress = { downloaded, total ->
				val d = downloaded.toLong()
				val t = total.toLong()
				if (t > 0) {
					// The multiplication runs on Long before the division, so the percentage stays
					// whole: 512 of 2048 bytes gives 51200 / 2048 = 25. The t > 0 check skips the
					// update when the total is unknown or zero.
					val progress = (d * 100 / t).toInt()
					this.updateProgress("下载中... " + progress + "%")
				}
			},
			onSuccess = { filePath ->
				// 下载成功，取消错误定时器
				if (this.errorShowTimer != null) {
					clearTimeout(this.errorShowTimer!!)
					this.errorShowTimer = null
				}
				console.log("[PdfViewerView] 下载成功，开始渲染: " + filePath)
				this.renderPdf(filePath)
			},
			onFailure = { error ->
				// 检查是否已经成功
				if (this.currentState === PdfViewerState__1.SUCCESS) {
					console.warn("[PdfViewerView] 忽略成功后的错误回调")
					// Returns only from this lambda, so no error timer is set.
					return@download
				}
				
				// 延迟 500ms 后检查，如果没有成功再显示错误
				this.errorShowTimer = setTimeout({
					// The state is checked again when the timer fires, because a success may have
					// arrived during the 500 ms wait.
					if (this.currentState !== PdfViewerState__1.SUCCESS) {
						console.error("[PdfViewerView] 下载失败: " + error)
						this.showError("加载失败，请退出重试！")
						this.onError?.invoke(error)
					} else {
						console.log("[PdfViewerView] 错误被取消，因为已经成功")
					}
					this.errorShowTimer = null
				}, 500)
			}
		)
	}
	
	/**
	 * 渲染 PDF
	 */
	private fun renderPdf(filePath: String) {
		this.updateProgress("正在渲染...")
		this.currentState = PdfViewerState__1.RENDERING
		this.currentPdfFilePath = filePath
		
		// The file check and the render run 100 ms later on the timer. Any throwable there is
		// shown as a render error, and this path does not check for SUCCESS.
		setTimeout({
			try {
				val file = File(filePath)
				if (!file.exists()) {
					throw Exception("文件不存在: " + filePath)
				}
				this.doRenderPdf(file)
			} catch (e: Throwable) {
				// A Throwable that is not an Exception, or an Exception with a null message, both
				// report "Unknown error".
				val message = if (e is Exception) e.message ?: "Unknown error" else "Unknown error"
				console.error("[PdfViewerView] 渲染异常: " + message)
				this.showError("渲染失败: " + message)
			}
		}, 100)
	}
	
	/**
	 * 执行渲染
	 */
	private fun doRenderPdf(file: File) {
		try {
			this.pdfView!!.fromFile(file)
				// 基础配置
				.enableSwipe(true)
				.swipeHorizontal(false) // 纵向滚动
				.enableDoubletap(true)  // 双击缩放
				// 布局配置
				.defaultPage(0)
				.enableAnnotationRendering(true)
				.enableAntialiasing(true) // 开启抗锯齿
				.spacing(0)             // 页间距 0
				.pageFitPolicy(FitPolicy.WIDTH) // 适应宽度
				.nightMode(false)
				// 监听
				.onLoad({ pageCount ->
					console.log("[PdfViewerView] PDF 加载完成，共 " + pageCount + " 页")
					
					// These limits match the global MAXIMUM_ZOOM of 50 set in initViews. The
					// minimum is 1.1, so the initial zoomTo(1.1f) equals the smallest allowed
					// zoom.
					this.pdfView!!.setMinZoom(1.1f)
					this.pdfView!!.setMidZoom(10f)
					this.pdfView!!.setMaxZoom(50f)
					// 初始缩放 1.1 倍
					this.pdfView!!.zoomTo(1.1f)
					
					
					// 取消错误定时器（如果在延迟期间成功）
					if (this.errorShowTimer != null) {
						clearTimeout(this.errorShowTimer!!)
						this.errorShowTimer = null
					}
					this.hideLoading()
					// SUCCESS is set only after the overlay is hidden, and before listeners are
					// told the page count.
					this.currentState = PdfViewerState__1.SUCCESS
					this.onLoadComplete?.invoke(pageCount)
				})
				.onError({ error ->
					// 检查是否已经成功
					if (this.currentState === PdfViewerState__1.SUCCESS) {
						console.warn("[PdfViewerView] 忽略成功后的错误回调")
						return@onError
					}
					
					val message = if (error is Exception) error.message ?: "Unknown error" else "Unknown error"
					console.error("[PdfViewerView] PDF 渲染错误: " + message)
					this.showError("PDF 渲染失败: " + message)
					this.onError?.invoke(message)
				})
				.onPageChange({ page, pageCount ->
					console.log("[PdfViewerView] 页面切换: " + (page + 1) + "/" + pageCount)
					this.onPageChange?.invoke(page, pageCount)
				})
				.load()
		} catch (e: Throwable) {
			// 检查是否已经成功
			if (this.currentState === PdfViewerState__1.SUCCESS) {
				console.warn("[PdfViewerView] 忽略成功后的异常")
				return
			}
			
			val message = if (e is Exception) e.message ?: "Unknown error" else "Unknown error"
			console.error("[PdfViewerView] 渲染异常: " + message)
			this.showError("渲染失败: " + message)
		}
	}
	
	// ==================== UI 控制 ====================
	
	private fun showLoading(message: String) {
		// Any earlier error label is hidden, and the state goes back to LOADING.
		this.currentState = PdfViewerState__1.LOADING
		this.loadingContainer!!.setVisibility(View.VISIBLE)
		this.progressBar!!.setVisibility(View.VISIBLE)
		this.progressText!!.setVisibility(View.VISIBLE)
		this.progressText!!.setText(message)
		this.errorText!!.setVisibility(View.GONE)
	}
	
	private fun updateProgress(message: String) {
		this.progressText!!.setText(message)
	}
	
	private fun hideLoading() {
		this.loadingContainer!!.setVisibility(View.GONE)
	}
	
	private fun showError(message: String) {
		// The state goes to ERROR and the overlay is shown again with only the error label
		// visible. Because of this state, a later loadPdf of the same URL is not skipped.
		this.currentState = PdfViewerState__1.ERROR
		this.loadingContainer!!.setVisibility(View.VISIBLE)
		this.progressBar!!.setVisibility(View.GONE)
		this.progressText!!.setVisibility(View.GONE)
		this.errorText!!.setVisibility(View.VISIBLE)
		this.errorText!!.setText(message)
	}
	
	// ==================== 控制方法 ====================
	
	open fun jumpToPage(pageIndex: Int) {
		// Calls made before the document has loaded are ignored without any notice.
		if (this.currentState === PdfViewerState__1.SUCCESS) {
			this.pdfView!!.jumpTo(pageIndex, false)
		}
	}
	
	open fun getCurrentPage(): Int {
		// This reads the PDFView directly without checking the state, as getPageCount does.
		return this.pdfView!!.getCurrentPage()
	}
	
	open fun getPageCount(): Int {
		return this.pdfView!!.getPageCount()
	}
	
	open fun clearCache() {
		// A pending delayed error is cancelled as well, so it cannot appear after the cache has
		// been cleared.
		if (this.errorShowTimer != null) {
			clearTimeout(this.errorShowTimer!!)
			this.errorShowTimer = null
		}
		this.downloader.clearCache()
	}
	
	open fun deleteCurrentFile() {
		// The stored path is kept after deletion, so a second call finds no file and does nothing.
		if (this.currentPdfFilePath.length > 0) {
			try {
				val file = File(this.currentPdfFilePath)
				if (file.exists()) {
					file.delete()
					console.log("[PdfViewerView] 已删除当前 PDF: " + this.currentPdfFilePath)
				}
			} catch (e: Throwable) {
				console.error("[PdfViewerView] 删除文件失败: " + (if (e is Exception) e.message ?: "Unknown error" else "Unknown error"))
			}
		}
	}
	
	private fun dp2px(dp: Int): Int {
		val scale = this.getContext().getResources().getDisplayMetrics().density
		// Adding 0.5 before truncating rounds to the nearest pixel.
		return (dp * scale + 0.5).toInt()
	}
}
