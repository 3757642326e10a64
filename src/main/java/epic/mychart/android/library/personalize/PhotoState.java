package epic.mychart.android.library.personalize;

/**
 * Whether a person being personalized currently has a photo.
 */
enum PhotoState {
    NO_PHOTO,
    PHOTO_SET
}
