package com.brivitra.patientengagement.core.images;

/**
 * An image source given by a URL, so that the loaded image can be cached under that URL.
 */
public interface ICacheableImageDataSource extends IImageDataSource {

    String getImageURL();
}
