package unnamed;

import java.io.File;

/**
 * File helpers of the device health report.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * Makes a file readable by other apps (and a folder also searchable), so an app the report is
     * shared with can open it.
     */
    public static void makeShareable(File file) {
        file.setReadable(true, false);
        if (file.isDirectory()) {
            file.setExecutable(true, false);
        }
    }
}
