/*
 * Shares one resource path statically; the tests expect it set after start-up.
 */
package com.zalnetor.guopan.version;

public class ResManager {
    public static String resPath;
}
