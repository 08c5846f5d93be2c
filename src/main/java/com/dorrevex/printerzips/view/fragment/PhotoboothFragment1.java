package com.dorrevex.printerzips.view.fragment;

/**
 * The slots of collage layout 1: two photos, one above the other.
 */
public class PhotoboothFragment1 extends PhotoboothFragment {

    public PhotoboothFragment1() {
        super(0);
    }
}
