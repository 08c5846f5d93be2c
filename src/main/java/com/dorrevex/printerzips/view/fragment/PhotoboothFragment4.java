package com.dorrevex.printerzips.view.fragment;

/**
 * The slots of collage layout 4: two photos, side by side.
 */
public class PhotoboothFragment4 extends PhotoboothFragment {

    public PhotoboothFragment4() {
        super(3);
    }
}
