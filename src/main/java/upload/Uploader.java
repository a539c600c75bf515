package upload;

/**
 * The crash reporter's single uploader.
 */
public final class Uploader {
    private static final Uploader INSTANCE = new Uploader();

    private Uploader() {
    }

    public static Uploader getInstance() {
        return INSTANCE;
    }
}
