/*
 * Declares a public class with no fields or methods.
 */
package com.dorrevex.printerzips.view.activity;

public class ShareSettingActivity {
}
