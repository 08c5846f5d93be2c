package com.dorrevex.printerzips.model.screen;

/**
 * The data of one image to print. SelectPrintAreaActivity keeps a field of this type; the pages
 * themselves travel as PrintPreview.
 */
public class PrintImageData {
}
