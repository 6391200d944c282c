/*
 * Declares a public class with no fields or methods.
 */
package com.dalnorel.util;

public class BitMapUtils {
}
