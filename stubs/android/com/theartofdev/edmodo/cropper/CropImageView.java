// Stand-in for Android-Image-Cropper (not served): the callers use only its crop shapes.
package com.theartofdev.edmodo.cropper;

public final class CropImageView {
    private CropImageView() {
    }

    public enum CropShape {
        RECTANGLE,
        OVAL
    }
}
