/*
 * Background Runnable that loads a map for an IndoorLocationManager. The cache fetches the map for
 * mapId and the key, giving a version. The task then opens the stored file named by apiKey
 * followed by mapId, parses it into MapData and initializes the owner with that data and the
 * origin. Every outcome goes back through the owner's mainHandler, as a success notifier or one of
 * three error notifiers chosen by exception type, and the map stream is closed in finally.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.client.ClientProtocolException;

import com.dorvofen.location.IndoorLocationManager;
import com.dorvofen.location.LocationException;
import com.dorvofen.location.SLCoordinate2D;

public final class MapDownloadTask implements Runnable {
	
	private String mapId;
	private String apiKey;
	private SLCoordinate2D origin;
	
	final IndoorLocationManager owner;
	
	public MapDownloadTask(IndoorLocationManager owner, final String mapId, final String apiKey, final SLCoordinate2D origin) {
		this.owner = owner;
		this.mapId = mapId;
		this.apiKey = apiKey;
		this.origin = origin;
	}
	
	public void run() {
		
		InputStream fis = null;
		
		try {
			MapFileCache cache = new MapFileCache(IndoorLocationManager.getContext(this.owner));
			// mapVersion is stored on owner before the file is opened, because openLocalMap needs it.
			owner.mapVersion = cache.fetchMap(this.mapId, this.apiKey, IndoorLocationManager.getApiKey(IndoorLocationManager.getContext(this.owner)));
			
			fis = MapFileCache.openLocalMap(this.apiKey + this.mapId, owner.mapVersion, cache.context.getFilesDir());
			MapData mapData = NavigationManager.parseMapModel(new StreamSource(fis));
			
			this.owner.initialize(mapData, this.origin);
			
			// Posted only after initialize returns, so finishLoading runs on the main thread once
			// the owner already holds the parsed map.
			this.owner.mainHandler.post(new MapDownloadNotifier(this));
		} catch (LocationException e) {
			this.owner.mainHandler.post(new LoadErrorNotifier(this, e));
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			this.owner.mainHandler.post(new ClientProtocolErrorNotifier(this, e));
			e.printStackTrace();
		} catch (IOException e) {
			this.owner.mainHandler.post(new IOErrorNotifier(this, e));
			e.printStackTrace();
		} finally {
			// fis is still null when fetching or opening failed, so only a stream that was
			// actually opened is closed.
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
			
	}
}
