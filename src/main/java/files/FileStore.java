package files;

import java.io.File;

/**
 * The stored crash-report files.
 */
public final class FileStore {
    /** Deletes the report file at {@code path}. */
    public static void remove(String path) {
        new File(path).delete();
    }
}
