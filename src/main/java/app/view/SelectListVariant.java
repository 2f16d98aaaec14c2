package app.view;

/**
 * Deprecated enum with two constants, SELECTLIST and THUMBNAIL_SMALL.
 */
@Deprecated
public enum SelectListVariant {
    SELECTLIST,
    THUMBNAIL_SMALL
}
