/*
 * Lists the viewer's five stages, each fixed to an integer from IDLE 0 to ERROR 4.
 */
package uts.sdk.modules.hjPdfViewer

import io.dcloud.uts.UTSEnumInt

enum class PdfViewerState__1(override val value: Int) : UTSEnumInt {
  /**
   * 初始状态
   */
  IDLE(0),
  /**
   * 加载中
   */
  LOADING(1),
  /**
   * 渲染中
   */
  RENDERING(2),
  /**
   * 成功
   */
  SUCCESS(3),
  /**
   * 错误
   */
  ERROR(4),
}
