/*
 * Describes one color choice in the editor: a name, an int color code and two int image ids, one
 * read through the selected accessors and one through the rejected accessors. The class only
 * stores these values, and every int starts at 0.
 */
package com.dorrevex.printerzips.model.screen.edit;

public class Colors {

    private String editingOptionName;
    /**
     * All three int fields are declared together. The capitalised ColorselectedImageId differs in
     * case from the setter's parameter, which is why that setter assigns it without this.
     */
    private int editingOptionRejectedImageId,colorCode,ColorselectedImageId;

    public int getColorselectedImageId() {
        return ColorselectedImageId;
    }

    public void setColorselectedImageId(int colorselectedImageId) {
        ColorselectedImageId = colorselectedImageId;
    }

    public String getEditingOptionName() {
        return editingOptionName;
    }

    public void setEditingOptionName(String editingOptionName) {
        this.editingOptionName = editingOptionName;
    }

    public int getEditingOptionRejectedImageId() {
        return editingOptionRejectedImageId;
    }

    public void setEditingOptionRejectedImageId(int editingOptionRejectedImageId) {
        this.editingOptionRejectedImageId = editingOptionRejectedImageId;
    }

    public int getColorCode() {
        return colorCode;
    }

    public void setColorCode(int colorCode) {
        this.colorCode = colorCode;
    }
}
