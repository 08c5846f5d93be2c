package com.dorrevex.printerzips.view.fragment;

/**
 * The slots of collage layout 5: three photos, a large one above two small ones.
 */
public class PhotoboothFragment5 extends PhotoboothFragment {

    public PhotoboothFragment5() {
        super(4);
    }
}
