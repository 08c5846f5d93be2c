/*
 * Declares an empty public utility class with no fields or methods.
 */
package com.alexvasilkov.gestures.utils;

public class UIUtil {

}
