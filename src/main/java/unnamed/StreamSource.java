package unnamed;

import java.io.InputStream;

/**
 * A data source backed by an input stream.
 */
public final class StreamSource {
    /**
     * The InputStream to read from.
     */
    InputStream stream;

    /**
     * Constructs a new source from a stream.
     * @param stream The stream to construct the new source from.
     */
    public StreamSource(final InputStream stream) {
        // The stream is only kept; nothing here opens, reads or closes it.
        this.stream = stream;
    }
}
