// Stand-in for AndroidEventBus (org.simple.eventbus), not served by a registry: where a subscriber runs.
package org.simple.eventbus;

public enum ThreadMode {
    /** On the main looper. */
    MAIN,
    /** On the posting thread. */
    POST,
    /** On a worker thread. */
    ASYNC
}
