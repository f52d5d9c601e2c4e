package android.net.http;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/*
 * Replacement for the part of the platform's AndroidHttpClient that the SDK calls, which newer
 * Android versions no longer ship (see README, stubs/).
 */
public final class AndroidHttpClient {
    private AndroidHttpClient() {
    }

    /** The entity's content, unzipped when its Content-Encoding says gzip. */
    public static InputStream getUngzippedContent(HttpEntity entity) throws IOException {
        InputStream content = entity.getContent();
        if (content == null) {
            return null;
        }
        Header encoding = entity.getContentEncoding();
        if (encoding != null && encoding.getValue().toLowerCase().contains("gzip")) {
            return new GZIPInputStream(content);
        }
        return content;
    }
}
