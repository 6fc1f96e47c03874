package unnamed;

import com.dorvofen.location.IndoorPosition;
import com.dorvofen.location.JsonCharset;
import com.dorvofen.location.JsonWriter;
import com.dorvofen.location.JsonWriterFactory;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.GZIPOutputStream;

/**
 * One wifi upload: a list of scans plus the position and device fields, sent as gzip-compressed
 * JSON.
 */
public final class WifiBatch {
	private ArrayList scans;
	private IndoorPosition location;
	private DeviceInfo config;
	long sentTime;

	public WifiBatch(ArrayList scans, IndoorPosition location, DeviceInfo config) {
		this.scans = scans;
		this.location = location;
		// uploadWifi overwrites this value right before sending, so the server sees the time the
		// batch was sent.
		this.sentTime = MathUtils.utcTimeMillis();
		this.config = config;
	}
	
	/**
	 * The JSON is written through gzip, so os receives compressed bytes. scans must hold only
	 * WifiMeasurement items, or the cast fails.
	 */
	public void writeTo(OutputStream os)
			throws IOException {
		GZIPOutputStream gzipStream = new GZIPOutputStream(os);
		JsonWriter j = new JsonWriterFactory().createWriter(gzipStream, JsonCharset.UTF8);
		j.beginObject();
		j.writeField("sentTime", sentTime);
		j.writeField("uid", config.userId);
		j.writeField("mapId", config.mapId);
		j.writeField("mapVersion", config.mapVersion.intValue());
		j.writeField("custId", config.customerId);
		j.writeField("latitude", location.getLatitude());
		j.writeField("longitude", location.getLongitude());
		j.writeField("floorNr", location.floorNr);
		j.writeField("sdkVersion", new SdkVersion(config.sdkVersion).toString());
		j.beginArray("wifiArray");
		int size = scans.size();
		for (int i = 0; i < size; i++) {
			WifiMeasurement m = (WifiMeasurement) scans.get(i);
			j.beginObject();
			j.writeField("dataTime", m.timeInMillis);
			j.writeField("dataTimeNano", Long.valueOf(m.timeInNanos).longValue());
			j.writeField("bssid", m.bssid.value);
			j.writeField("ssid", m.ssid);
			j.writeField("capabilities", m.capabilities);
			j.writeField("frequency", Integer.valueOf(m.frequency).intValue());
			j.writeField("level", m.level);
			j.endObject();
		}
		j.endArray();
		j.endObject();
		j.close();
	}

	/**
	 * Returns one header line, then one line per scan.
	 */
	public String toString() {
		String params = "sentTime: " + sentTime + ", uid: " + config.userId + ", mapId: " + config.mapId + ", customerId: " + config.customerId + "\n";
		
		for (int i = 0; i < scans.size(); i++) {
			params += ((WifiMeasurement) scans.get(i)).toString() + "\n";
		}
		
		return params;
	}
}
