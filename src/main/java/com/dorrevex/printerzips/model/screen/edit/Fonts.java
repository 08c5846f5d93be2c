/*
 * Holds a single font string for the editor and does nothing else.
 */
package com.dorrevex.printerzips.model.screen.edit;

public class Fonts {
    private String fontString;

    public String getFontString() {
        return fontString;
    }

    public void setFontString(String fontString) {
        this.fontString = fontString;
    }
}
