package com.brilefen.wallet.rx;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a one-argument method of an object registered with RxBus as the receiver of the events
 * sent under code.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscribe {
    /**
     * The default -1 only matches events sent under code -1.
     */
    int code() default -1;

    /**
     * The default runs the receiver on the sender's thread, which may not be the main thread.
     */
    ThreadMode threadMode() default ThreadMode.CURRENT_THREAD;
}
