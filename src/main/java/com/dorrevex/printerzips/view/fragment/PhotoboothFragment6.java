package com.dorrevex.printerzips.view.fragment;

/**
 * The slots of collage layout 6: four photos in a strip.
 */
public class PhotoboothFragment6 extends PhotoboothFragment {

    public PhotoboothFragment6() {
        super(5);
    }
}
