/*
 * Declares a class that has no fields or methods.
 */
package com.zalnetor.guopan.version;

public class VersionCompare {
}
