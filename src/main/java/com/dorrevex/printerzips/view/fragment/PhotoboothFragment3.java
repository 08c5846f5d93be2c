package com.dorrevex.printerzips.view.fragment;

/**
 * The slots of collage layout 3: four photos, two by two.
 */
public class PhotoboothFragment3 extends PhotoboothFragment {

    public PhotoboothFragment3() {
        super(2);
    }
}
