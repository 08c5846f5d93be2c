/*
 * Describes one editing option in the editor: a name and two int image ids, one exposed as
 * selected and one as rejected. The class only stores values; it neither checks them nor picks
 * which id to use.
 */
package com.dorrevex.printerzips.model.screen.edit;

public class EditingOptions {

    /**
     * Starts at 0 until set, like the rejected id below.
     */
    private int editingOptionSelectedImageId;
    private String editingOptionName;
    private int editingOptionRejectedImageId;

    public int getEditingOptionSelectedImageId() {
        return editingOptionSelectedImageId;
    }

    public void setEditingOptionSelectedImageId(int editingOptionSelectedImageId) {
        this.editingOptionSelectedImageId = editingOptionSelectedImageId;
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
}
