/*
 * Wi-Fi scan results together with the position and device and map identity, written as one
 * gzip-compressed UTF-8 JSON object with a "wifiArray" holding one entry per measurement. sentTime
 * starts at creation and is overwritten by Uploader just before sending.
 */
package unnamed;

import com.dorvofen.location.IndoorPosition;
import com.fasterxml.jackson.core.JsonEncoding;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonFactory;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.GZIPOutputStream;

public final class WifiBatch {
	private ArrayList scans;
	private IndoorPosition location;
	private DeviceInfo deviceInfo;
	long sentTime;

	public WifiBatch(ArrayList scans, IndoorPosition location, DeviceInfo deviceInfo) {
		this.scans = scans;
		this.location = location;
		this.sentTime = MathUtils.utcTimeMillis();
		this.deviceInfo = deviceInfo;
	}
	
	public void writeTo(OutputStream os)
			throws IOException {
		// The gzip trailer is written only when the stream is closed. j.close() does that because
		// Jackson closes the target stream by default, which also closes os.
		GZIPOutputStream gzipStream = new GZIPOutputStream(os);
		JsonGenerator j = new JsonFactory().createGenerator(gzipStream, JsonEncoding.UTF8);
		j.writeStartObject();
		j.writeNumberField("sentTime", sentTime);
		j.writeStringField("uid", deviceInfo.userId);
		j.writeStringField("mapId", deviceInfo.mapId);
		j.writeNumberField("mapVersion", deviceInfo.mapVersion.intValue());
		j.writeStringField("custId", deviceInfo.customerId);
		j.writeNumberField("latitude", location.getLatitude());
		j.writeNumberField("longitude", location.getLongitude());
		j.writeNumberField("floorNr", location.floorNr);
		// The stored SDK version string is parsed and formatted again through SdkVersion before it
		// is sent.
		j.writeStringField("sdkVersion", new SdkVersion(deviceInfo.sdkVersion).toString());
		j.writeArrayFieldStart("wifiArray");
		int size = scans.size();
		// Each element of scans is cast to WifiMeasurement, so any other type throws
		// ClassCastException.
		for (int i = 0; i < size; i++) {
			WifiMeasurement m = (WifiMeasurement) scans.get(i);
			j.writeStartObject();
			j.writeNumberField("dataTime", m.timeInMillis);
			j.writeNumberField("dataTimeNano", m.timeInNanos);
			j.writeStringField("bssid", m.bssid.value);
			j.writeStringField("ssid", m.ssid);
			j.writeStringField("capabilities", m.capabilities);
			j.writeNumberField("frequency", m.frequency);
			j.writeNumberField("level", m.level);
			j.writeEndObject();
		}
		j.writeEndArray();
		j.writeEndObject();
		j.close();
	}

	/**
	 * One header line, then one line per scan.
	 */
	public String toString() {
		String params = "sentTime: " + sentTime + ", uid: " + deviceInfo.userId + ", mapId: " + deviceInfo.mapId + ", customerId: " + deviceInfo.customerId + "\n";
		
		for (int i = 0; i < scans.size(); i++) {
			params += ((WifiMeasurement) scans.get(i)).toString() + "\n";
		}
		
		return params;
	}
}
