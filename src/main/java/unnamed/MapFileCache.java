/*
 * Caches downloaded map files ending in ".slm" in the app's private file directory. The
 * constructor deletes every cached map file when the SDK version stored in preferences is missing
 * or differs from the running one, and then stores the current version. fetchMap compares the
 * server's map version (-1 when offline) with the highest local version and downloads only when
 * the server's is newer. It then deletes older files of the same map and returns the version to
 * use. Checked exceptions from that path leave fetchMap unchecked.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dorvofen.location.LocationException;

public final class MapFileCache extends MapDownloader {
    Context context;
    
    public MapFileCache(Context context) {
        this.context = context;
        UserIdStore store = UserIdStore.getInstance(this.context);
        SdkVersion storedVersion = null;
        if (store.prefs.contains("SLSdkVersion")) {
            String v = store.prefs.getString("SLSdkVersion", null);
            if (v != null) {
                storedVersion = new SdkVersion(v);
            }
        }
        SdkVersion jarVersion = PositioningSettings.getInstance().version;
        // With no stored version, as on a first run, every cached map is deleted as well.
        if (storedVersion == null || jarVersion.compareTo(storedVersion) != 0) {
            String[] files = this.context.fileList();

            for(int i = 0; i < files.length; ++i) {
                if (files[i].endsWith(".slm")) {
                    this.context.deleteFile(files[i]);
                }
            }

            SharedPreferences.Editor editor = store.prefs.edit();
            editor.putString("SLSdkVersion", jarVersion.toString());
            // commit writes the preferences synchronously, so the new version is stored before the
            // constructor returns.
            editor.commit();
        }
        

    }

    public final Integer fetchMap(String mapId, String customerId, String userId) {
        try {
            int remoteVersion = this.getMapVersion(mapId, customerId, userId);
            int localVersion = this.latestLocalVersion(customerId + mapId);
            // For example, remote 3 and local 2 cause a download. Remote -1 (offline) never does.
            // With no local file the local version is -1, so any remote version of 0 or more
            // triggers a download.
            boolean needDownload = remoteVersion >= 0 && remoteVersion > localVersion;
            Integer downloadedVersion = null;
            if (needDownload) {
                if (!this.isNetworkAvailable()) {
                    throw new LocationException("Not Connected to internet!");
                }

                downloadedVersion = Integer.valueOf(downloadMap(mapId, customerId, userId, this.context.getFilesDir()));
            }

            // Without a download this returns the newest local version, or -1 when none exists.
            if (downloadedVersion == null) {
                downloadedVersion = Integer.valueOf(this.latestLocalVersion(customerId + mapId));
            }

            // Recomputed after a download so that every older file of this map is deleted.
            localVersion = this.latestLocalVersion(customerId + mapId);
            String[] files = this.context.fileList();

            // For example, with files for versions 2 and 3 of this map, only version 3 is kept.
            for(int i = 0; i < files.length; ++i) {
                if (isFileOf(files[i], customerId + mapId) && parseVersionFromName(files[i]) < localVersion) {
                    this.context.deleteFile(files[i]);
                }
            }

            return downloadedVersion;
        } catch (Throwable t) {
            // sneakyThrow never returns. The throw here only satisfies the compiler, and the
            // original Throwable reaches the caller unwrapped.
            throw MapFileCache.<RuntimeException>sneakyThrow(t);
        }
    }

    /**
     * A map is saved as customerId + mapId + "_" + version + ".slm", so a file belongs to the map
     * named customerId + mapId only when its whole name has that form.
     */
    private static boolean isFileOf(String fileName, String mapName) {
        return fileName.endsWith(".slm") && fileName.equals(mapName + "_" + parseVersionFromName(fileName) + ".slm");
    }

    /** The highest version among the files of mapName. */
    private int latestLocalVersion(String mapName) {
        String[] files = this.context.fileList();
        // -1 means no local file, so any version of 0 or more from the server counts as newer.
        int version = -1;

        for(int i = 0; i < files.length; ++i) {
            if (isFileOf(files[i], mapName)) {
                int currentVersion = parseVersionFromName(files[i]);
                if (currentVersion > version) {
                    version = currentVersion;
                }
            }
        }

        return version;
    }

    @Override
    protected final int getMapVersion(String mapId, String customerId, String userId) {
        // An offline device reports -1, which fetchMap treats as "nothing to download".
        return !this.isNetworkAvailable()?-1:super.getMapVersion(mapId, customerId, userId);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when no network is active.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the throw passes any Throwable through unchanged.
        throw (T) thrown;
    }
}
