/*
 * Downloads configuration images into the app's files directory under config_images and checks
 * each one against its MD5. Each image is stored in a file named after its lowercased MD5, and a
 * file that already hashes to that MD5 is returned without any network call. Otherwise the image
 * is written to a ".part" file, checked, and renamed over the final name only once it matches.
 * fetch does the HTTP GET and fileMd5 hashes a file for both checks.
 */
package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import com.ixnotec.s4lib.HashUtil;
import com.valsaro.pr.mytmobile.AccessApplication;
import com.valsaro.pr.mytmobile.miscellaneous.ImageReference;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

/**
 * Downloads the images of the app configuration into the app's files (one file per MD5) and checks
 * each against its MD5; an image already kept with the right MD5 is not fetched again.
 */
public final class ImageDownloader {
    private static final String IMAGE_DIR = "config_images";
    /**
     * In milliseconds, used for both the connect timeout and the socket read timeout.
     */
    private static final int TIMEOUT = 10000;

    private ImageDownloader() {
    }

    /** The kept image, or null when the image cannot be fetched or does not match the MD5. */
    public static ImageReference downloadImage(String url, String md5) {
        // An empty MD5 is refused as well, since no file could be matched or named by it.
        if (url == null || md5 == null || md5.length() == 0) {
            DebugLog.logWarning(ImageDownloader.class.getSimpleName() + ".downloadImage(): URL or MD5 missing.");
            return null;
        }
        try {
            File dir = new File(AccessApplication.getAppContext().getFilesDir(), IMAGE_DIR);
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("Cannot create " + dir);
            }
            // The name is lowercased with a fixed locale, so "AB12" and "ab12" map to the same
            // file on every device locale.
            File image = new File(dir, md5.toLowerCase(Locale.US));
            if (image.isFile() && md5.equalsIgnoreCase(fileMd5(image))) {
                return new ImageReference(url, image.getAbsolutePath());
            }

            // Writing to a side file means a half-fetched or wrong image never sits under the
            // final name.
            File download = new File(dir, image.getName() + ".part");
            fetch(url, download);
            // The comparison ignores case, so an upper-case expected MD5 still matches.
            if (!md5.equalsIgnoreCase(fileMd5(download))) {
                download.delete();
                DebugLog.logWarning(ImageDownloader.class.getSimpleName() + ".downloadImage(): MD5 mismatch for " + url);
                return null;
            }
            // Removes any file already under the final name, for example one whose MD5 did not
            // match above, so the verified download can take the name.
            image.delete();
            if (!download.renameTo(image)) {
                throw new IOException("Cannot rename " + download);
            }
            return new ImageReference(url, image.getAbsolutePath());
        } catch (Exception e) {
            DebugLog.logException(e, ImageDownloader.class.getSimpleName() + ".downloadImage(): Failed for " + url);
            return null;
        }
    }

    private static void fetch(String url, File target) throws IOException {
        HttpClient httpClient = new DefaultHttpClient();
        try {
            httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TIMEOUT);
            httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, TIMEOUT);
            HttpResponse response = httpClient.execute(new HttpGet(url));
            int statusCode = response.getStatusLine().getStatusCode();
            HttpEntity entity = response.getEntity();
            // Only 2xx responses that carry a body are written; for example, a 404 throws here and
            // downloadImage returns null.
            if (statusCode < 200 || statusCode > 299 || entity == null) {
                throw new IOException("Image request failed with status " + statusCode);
            }
            InputStream in = entity.getContent();
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            // Runs whether the request succeeded or threw, so each call's client releases its
            // connections.
            httpClient.getConnectionManager().shutdown();
        }
    }

    private static String fileMd5(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            return HashUtil.hash(in);
        } finally {
            in.close();
        }
    }
}
