/*
 * Fetches map files and map version info from the configured server over HTTP, and opens
 * downloaded maps from local storage. downloadMap saves the response body under the customer id
 * plus the server-supplied file name, and returns the version parsed from that name. openLocalMap
 * later finds the file by an exact name built from the same prefix, the version and the .slm
 * suffix, and reads it as gzip. Failures in downloadMap leave it as the original checked
 * exceptions, not wrapped.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import com.dorvofen.location.LocationException;

public class MapDownloader {
	/**
	 * Read once when the class loads, so later changes to the settings' serverUrl are not seen
	 * here.
	 */
	private static final String baseUrl;

	static {
		baseUrl = PositioningSettings.getInstance().serverUrl;
	}

	/**
	 * Requires writeDirectory to be an existing directory. Returns the version number parsed from
	 * the saved file name, or -1 if that part is not numeric.
	 */
	public static Integer downloadMap(final String mapId, final String customerId, final String userId, final File writeDirectory) {
		try {
			if (!writeDirectory.isDirectory()) {
				throw new LocationException("Error in write directory!");
			}
			final String url = MapDownloader.baseUrl + "/getmap?&mapid=" + mapId + "&custid=" + customerId + "&userid=" + userId + "&sdkversion=" + PositioningSettings.getInstance().version;
			final HttpResponse response = new DefaultHttpClient().execute(new HttpGet(url));
			final InputStream dataStream = response.getEntity().getContent();
			final String fileName = getContentDispositionFileName(response);
			// A missing attachment file name is taken as rejected credentials; the stream is
			// closed before the throw.
			if (fileName == null) {
				dataStream.close();
				throw new LocationException("Wrong CustomerID/UserID!");
			}
			// only the last path element of the server's file name is used
			final String localMapName = customerId + new File(fileName).getName();
			final byte[] byteBuffer = new byte[1024];
			// Example: customerId C1 and server name mall_3.slm give C1mall_3.slm inside
			// writeDirectory.
			final File localMapFile = new File(writeDirectory.getAbsolutePath() + File.separator + localMapName);
			final FileOutputStream outputStream = new FileOutputStream(localMapFile);
			int length;
			int downloadedBytes = 0;
			// Copies the body in 1024-byte chunks and counts the bytes, so the total can be
			// checked against Content-Length.
			while ((length = dataStream.read(byteBuffer)) > 0) {
				outputStream.write(byteBuffer, 0, length);
				downloadedBytes += length;
			}
			outputStream.close();
			dataStream.close();
			// Checked only after the whole body is written. A response without Content-Length
			// gives -1, which no byte count matches, so such a download is also deleted and
			// rejected.
			final long downloadLength = getContentLength(response);
			if (downloadedBytes != downloadLength) {
				localMapFile.delete();
				throw new LocationException("The download was interrupted!");
			}
			// C1mall_3.slm yields 3.
			return parseVersionFromName(localMapName);
		}
		catch (Throwable e) {
			// Every exception, checked or not, leaves the method as itself; the throw keyword only
			// satisfies the compiler, since sneakyThrow never returns.
			throw MapDownloader.<RuntimeException>sneakyThrow(e);
		}
	}

	/**
	 * Asks the server for the highest version of a map. The first body line must start with
	 * maxVersion=, so maxVersion=7 returns 7; any other line, an empty body or any exception
	 * returns -1.
	 */
	protected int getMapVersion(final String mapId, final String customerId, final String userId) {
		final String url = MapDownloader.baseUrl + "/getmapinfo?&mapid=" + mapId + "&custid=" + customerId + "&userid=" + userId + "&sdkversion=" + PositioningSettings.getInstance().version.toString();
		try {
			final HttpClient client = new DefaultHttpClient();
			final HttpGet httpGet = new HttpGet(url);
			final HttpResponse response = client.execute(httpGet);
			final InputStream dataStream = response.getEntity().getContent();
			final BufferedReader reader = new BufferedReader(new InputStreamReader(dataStream));
			final String txt = reader.readLine();
			reader.close();
			if (txt.indexOf("maxVersion=") != 0) {
				return -1;
			}
			return Integer.valueOf(txt.substring("maxVersion=".length()));
		}
		catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * Opens the gzip-compressed file named mapId + "_" + version + ".slm", where mapId carries the
	 * customer prefix of the saved name. The caller closes the stream.
	 */
	public static InputStream openLocalMap(final String mapId, final Integer version, final File applicationDataDirectory) throws LocationException, IOException {
		if (mapId == null || version == null) {
			throw new LocationException("Local map could not be opened!");
		}
		File targetFile = null;
		// Needs an exact name match: for mapId C1mall and version 3, only C1mall_3.slm qualifies.
		for (final File df : applicationDataDirectory.listFiles()) {
			final String fileName = df.getName();
			if (fileName.equals(mapId + "_" + version + ".slm")) {
				targetFile = df;
			}
		}
		if (targetFile == null) {
			throw new LocationException("Could not find local file!");
		}
		final InputStream targetStream = new GZIPInputStream(new FileInputStream(targetFile));
		return targetStream;
	}

	/**
	 * Returns the filename parameter of the first Content-Disposition header whose first element
	 * is attachment; for example, attachment; filename=mall_3.slm gives mall_3.slm. The header
	 * name match is case-sensitive, and null means no header fits.
	 */
	private static String getContentDispositionFileName(final HttpResponse response) {
		final Header[] headers = response.getAllHeaders();
		for (int i = 0; i < headers.length; ++i) {
			if (headers[i].getName().equals("Content-Disposition")) {
				final HeaderElement[] elements = headers[i].getElements();
				if (elements.length > 0) {
					final HeaderElement dHeaderElement = elements[0];
					if (dHeaderElement.getName().equalsIgnoreCase("attachment")) {
						final NameValuePair attach = dHeaderElement.getParameterByName("filename");
						if (attach != null) {
							return attach.getValue();
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Value of the first Content-Length header, matched case-sensitively, or -1 if there is none;
	 * a non-numeric value throws NumberFormatException.
	 */
	private static long getContentLength(final HttpResponse response) {
		final Header[] headers = response.getAllHeaders();
		for (int i = 0; i < headers.length; ++i) {
			if (headers[i].getName().equals("Content-Length")) {
				return Long.valueOf(headers[i].getValue());
			}
		}
		return -1L;
	}

	/**
	 * Takes the second-to-last part after splitting on underscores and dots, so C1mall_3.slm
	 * splits into C1mall, 3 and slm and yields 3. A part that does not parse as an int leaves -1.
	 */
	protected static int parseVersionFromName(final String fileName) {
		int version = -1;
		try {
			final String[] nameParts = fileName.split("[_\\.]");
			final String versionString = nameParts[nameParts.length - 2];
			version = Integer.valueOf(versionString);
		}
		catch (NumberFormatException ex) {}
		return version;
	}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
		throw (T) thrown;
	}
}
