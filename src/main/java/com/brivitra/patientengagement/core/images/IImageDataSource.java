package com.brivitra.patientengagement.core.images;

/**
 * Where an image comes from (a URL, a local file, a person's photo); handed back to the listener
 * with the loaded image.
 */
public interface IImageDataSource {
}
