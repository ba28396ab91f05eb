package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * File helpers: the device health report's sharing, and the stores' object files.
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

    /**
     * An object stream over the file. When the stream header cannot be read (an empty or cut-off
     * file), the file is closed before the error is thrown.
     */
    public static ObjectInputStream openObjectInput(File file) throws IOException {
        FileInputStream fileInput = new FileInputStream(file);
        try {
            return new ObjectInputStream(fileInput);
        } catch (IOException e) {
            fileInput.close();
            throw e;
        }
    }
}
