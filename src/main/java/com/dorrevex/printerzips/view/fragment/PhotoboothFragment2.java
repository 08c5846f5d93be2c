package com.dorrevex.printerzips.view.fragment;

/**
 * The slots of collage layout 2: three photos, one above another.
 */
public class PhotoboothFragment2 extends PhotoboothFragment {

    public PhotoboothFragment2() {
        super(1);
    }
}
