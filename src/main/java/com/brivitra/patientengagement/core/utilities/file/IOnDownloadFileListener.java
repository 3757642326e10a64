package com.brivitra.patientengagement.core.utilities.file;

/**
 * Hears how a request to save a file on the device ended.
 */
public interface IOnDownloadFileListener {

    /** The user was asked where to save the file. */
    void onSuccess();

    /** The file could not be saved. */
    void onFailure();

    /** The user declined the warning shown before saving. */
    void onNoClicked();
}
