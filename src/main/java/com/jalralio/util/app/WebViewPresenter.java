package com.jalralio.util.app;

/**
 * WebViewActivity 的 Presenter, 页面的业务都在 Crosswalk 与 CC 组件中
 */
public class WebViewPresenter {
}
