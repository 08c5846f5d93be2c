package com.dorrevex.printerzips.controller.common;

/**
 * The progress dialogs of controller.util.UIUtil under the name the sync, gallery and print
 * screens use.
 */
public class UIUtil extends com.dorrevex.printerzips.controller.util.UIUtil {
}
