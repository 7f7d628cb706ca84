/*
 * Downloads a PDF on a background thread into the app cache directory and names the file by the
 * MD5 hex of its URL, so a repeat request for the same URL is served from disk. Each download call
 * bumps a shared counter. All callbacks go through callOnMainThread, which runs them on the main
 * looper only while no newer download has started. Data is streamed into a timestamped temp file
 * and then renamed to the cache name.
 */
package uts.sdk.modules.hjPdfViewer

import android.content.Context
import android.os.Handler
import android.os.Looper
import io.dcloud.uts.console
import io.dcloud.uts.numberEquals
import io.dcloud.uts.plus
import io.dcloud.uts.toString
import java.io.File
import java.io.FileOutputStream
import java.security.MessageDigest
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * PDF 下载器
 * 支持下载进度，缓存管理，后台用 OkHttp 下载
 */
class PdfDownloader (private val context: Context) {
    
    /**
     * Shared by all downloads; a connect that stalls past 30 seconds, or a read or write past 60,
     * throws and reaches onError.
     */
    private final val httpClient: OkHttpClient = OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS)           // 连接超时30秒
        .readTimeout(60, TimeUnit.SECONDS)              // 读取超时60秒
        .writeTimeout(60, TimeUnit.SECONDS)
        .build()
    
    /**
     * The value each download captures here becomes its id, and callbacks compare against the
     * current value to detect that they are stale.
     */
    private var downloadId : Number = 0
    
    // 主线程Handler，用于回调
    private final val mainHandler : Handler = Handler(Looper.getMainLooper())
    
    /**
     * 下载 PDF 文件
     * @param url PDF 文件地址
     * @param onProgress 下载进度回调 (downloaded: Long, total: Long)
     * @param onSuccess 下载成功回调，返回本地文件路径
     * @param onError 下载失败回调
     */
    fun download (url: String, onProgress: ((Long, Long) -> Unit)?, onSuccess: (String) -> Unit, onError: (String) -> Unit) {
        // This is bumped on the caller's thread before the worker starts, so calling download
        // again at once silences every later callback of the earlier call.
        downloadId = downloadId + 1
        val id : Number = downloadId
        
        // 在子线程执行下载
        Thread {
            try {
                // 检查缓存
                val cacheFile = getCacheFile(url)
                // A zero-length file counts as a miss and is downloaded again.
                if (cacheFile.exists() && cacheFile.length() > 0) {
                    console.log("[PdfDownloader] 命中缓存: ${cacheFile.absolutePath}")
                    callOnMainThread(id) {
                        onSuccess(cacheFile.absolutePath)
                    }
                    return@Thread
                }
                
                console.log("[PdfDownloader] 开始下载: $url")
                
                // 创建请求
                val request = Request.Builder().url(url).get().build()
                
                // 执行下载
                val response = httpClient.newCall(request).execute()
                
                if (!response.isSuccessful) {
                    response.close()
                    throw Exception("HTTP Error: ${response.code()}")
                }
                
                val body = response.body() ?: throw Exception("Response body is null")
                // When the server sends no length this is -1, so onProgress gets -1 as total and
                // the log prints 0KB, since -1 / 1024 is 0.
                val totalBytes = body.contentLength()
                
                console.log("[PdfDownloader] 文件大小: ${totalBytes / 1024}KB")
                
                // 使用带时间戳的临时文件
                val tempFileName = "${cacheFile.name}.${System.currentTimeMillis()}.tmp"
                // A separate name keeps a half-written file from passing the cache check, and the
                // millisecond stamp keeps two downloads of one URL from sharing a temp file.
                val tempFile = File(context.cacheDir, tempFileName)
                val outputStream = FileOutputStream(tempFile)
                val inputStream = body.byteStream()
                
                var downloadedBytes : Long = 0
                val buffer = ByteArray(8192)
                var bytesRead: Int
                
                // Each pass reads up to 8192 bytes and posts one progress callback, so a 1 MB body
                // posts at least 128 times.
                while ((inputStream.read(buffer).also { bytesRead = it }) != -1) {
                    outputStream.write(buffer, 0, bytesRead)
                    downloadedBytes += bytesRead
                    
                    // 进度回调
                    if (onProgress != null) {
                        callOnMainThread(id) {
                            onProgress(downloadedBytes, totalBytes)
                        }
                    }
                }
                
                outputStream.flush()
                outputStream.close()
                inputStream.close()
                response.close()
                
                // 重命名
                var resultPath = ""
                // If renameTo fails, an existing non-empty cache file is reused and this copy is
                // deleted. Otherwise the temp path is returned, which later cache checks will not
                // find.
                if (tempFile.renameTo(cacheFile)) {
                    resultPath = cacheFile.absolutePath
                    console.log("[PdfDownloader] 下载成功: $resultPath")
                } else {
                    if (cacheFile.exists() && cacheFile.length() > 0) {
                        resultPath = cacheFile.absolutePath
                        console.log("[PdfDownloader] 使用已存在的缓存文件: $resultPath")
                        tempFile.delete()
                    } else {
                        resultPath = tempFile.absolutePath
                        console.warn("[PdfDownloader] 重命名失败，使用临时文件: $resultPath")
                    }
                }
                callOnMainThread(id) {
                    onSuccess(resultPath)
                }
                
            } catch (e: Throwable) {
                val message = if (e is Exception) {
                    e.message ?: "Unknown error"
                } else {
                    "Unknown error"
                }
                
                console.error("[PdfDownloader] 下载失败: $message")
                callOnMainThread(id) {
                    onError(message)
                }
            }
        }.start()
    }
    
    /**
     * 检查是否为最新的下载任务
     */
    fun isLatestDownload (id: Number): Boolean {
        // This is true only for the id of the most recently started download.
        return numberEquals(id, downloadId)
    }
    
    /**
     * 获取缓存文件路径
     */
    private fun getCacheFile (url: String): File {
        val fileName = md5(url) + ".pdf"
        return File(context.cacheDir, fileName)
    }
    
    /**
     * MD5 哈希
     */
    private fun md5 (input: String): String {
        try {
            val md = MessageDigest.getInstance("MD5")
            val digest = md.digest(input.toByteArray())
            val sb = StringBuilder()
            for (b in digest) {
                // Masking gives 0–255, so byte -1 becomes "ff", and single digits are padded, so
                // 10 becomes "0a", giving 32 characters in all.
                val hex = (b.toInt() and 0xFF).toString(16)
                if (hex.length == 1) {
                    sb.append("0")
                }
                sb.append(hex)
            }
            return sb.toString()
        } catch (e: Throwable) {
            // The fallback is the decimal String.hashCode, which can carry a leading minus sign.
            return input.hashCode().toString()
        }
    }
    
    /**
     * 统一的回调调度方法 - 确保所有回调都在主线程执行
     */
    private fun callOnMainThread (downloadId: Number, callback: () -> Unit) {
        mainHandler.post {
            // The comparison happens when the post runs, not when it is queued, so already-queued
            // callbacks are dropped too.
            if (numberEquals(this.downloadId, downloadId)) {
                callback()
            } else {
                console.log("[PdfDownloader] 忽略过期下载回调: ${downloadId.toString(10)}")
            }
        }
    }
    
    /**
     * 清理缓存文件
     */
    fun clearCache () {
        try {
            val cacheDir = context.getCacheDir()
            val files = cacheDir.listFiles()
            if (files != null) {
                for (file in files) {
                    val fileName = file.getName()
                    // Matching is by extension alone, so any .pdf or .tmp in the cache directory
                    // is deleted, including the temp file of a running download.
                    if (fileName.endsWith(".pdf") || fileName.endsWith(".tmp")) {
                        file.delete()
                        console.log("[PdfDownloader] 清理缓存: $fileName")
                    }
                }
            }
        } catch (e: Throwable) {
            val message = if (e is Exception) {
                e.message ?: "Unknown error"
            } else {
                "Unknown error"
            }
            console.error("[PdfDownloader] 清理缓存失败: $message")
        }
    }
}
