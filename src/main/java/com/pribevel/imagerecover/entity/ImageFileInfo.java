package com.pribevel.imagerecover.entity;

import com.pribevel.imagerecover.util.ImageSuffix;

/**
 * The format of a file and whether it counts as an image for the scan.
 */
public class ImageFileInfo {

    private ImageSuffix imageSuffix;
    private boolean image;

    public ImageSuffix getImageSuffix() {
        return imageSuffix;
    }

    public void setImageSuffix(ImageSuffix imageSuffix) {
        this.imageSuffix = imageSuffix;
    }

    public boolean isImage() {
        return image;
    }

    public void setImage(boolean image) {
        this.image = image;
    }
}
