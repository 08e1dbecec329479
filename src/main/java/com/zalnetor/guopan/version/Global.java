/*
 * Shares one activity statically; the tests expect MainActivity there once it has started.
 */
package com.zalnetor.guopan.version;

import android.app.Activity;

public class Global {
    public static Activity main;
}
