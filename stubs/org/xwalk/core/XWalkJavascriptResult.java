// Stand-in for Crosswalk (org.xwalk.core), a web renderer not rebuilt here: the answer to a page's alert, confirm or prompt dialog.
package org.xwalk.core;

/**
 * Only cancel exists here, while Crosswalk also offers confirm and confirmWithResult.
 */
public interface XWalkJavascriptResult {
    void cancel();
}
