/*
 * Subclasses the AndroidX FileProvider unchanged, giving the app a provider class of its own.
 */
package com.dorrevex.printerzips.controller.util;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
