/*
 * Declares a public class in the util package that has no fields or methods.
 */
package com.renvenex.util;

public class smartWatchFuncs {
}
