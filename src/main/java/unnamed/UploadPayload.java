package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.GZIPOutputStream;

import com.dorvofen.location.JsonOutput;
import com.dorvofen.location.JsonStreamFactory;
import com.dorvofen.location.TextEncoding;

/**
 * A batch of samples plus identifying fields, written as gzip-compressed JSON.
 */
public final class UploadPayload {
	
	private ArrayList states;
	private String uid;
	private String mapId;
	private String custId;
	private String mapVersionId;
	private String sdkVersion;
	
	long sentTime;
	
	public UploadPayload(ArrayList states,
						 String uid,
						 String mapId,
						 String custId,
						 String mapVersionId,
						 SdkVersion sdkVersion) {
		
		// The list is kept by reference, so later changes to it show up in writeTo.
		this.states = states;
		this.sentTime = MathUtils.utcTimeMillis();
		this.uid = uid;
		this.mapId = mapId;
		this.mapVersionId = mapVersionId;
		this.custId = custId;
		this.sdkVersion = sdkVersion.toString();
	}
	
	/**
	 * Wraps a single sample in a new one-element list.
	 */
	public UploadPayload(PositionSample sample,
						String uid,
						String mapId,
						String custId,
						String mapVersionId,
						SdkVersion sdkVersion) {
		
		states = new ArrayList();
		states.add(sample);
		sentTime = MathUtils.utcTimeMillis();
		this.uid = uid;
		this.mapId = mapId;
		this.mapVersionId = mapVersionId;
		this.custId = custId;
		this.sdkVersion = sdkVersion.toString();
	}
	
	public void writeTo(OutputStream stream) throws IOException {
		
		// Nothing here calls finish on the GZIPOutputStream, so the gzip trailer is written only
		// if writer.close() closes the stream it wraps.
		JsonOutput writer = new JsonStreamFactory().createOutput(new GZIPOutputStream(stream), TextEncoding.UTF8);
		
		writer.beginObject();
		writer.longField("sentTime", sentTime);
		writer.stringField("uid", uid);
		writer.stringField("mapId", mapId);
		writer.stringField("mapVersionId", mapVersionId);
		writer.stringField("custId", custId);
		writer.stringField("sdkVersion", sdkVersion);
		// One object per sample, in list order.
		writer.beginArrayField("navStateArray");
		
		PositionSample state;
		for (int i=0, n=states.size(); i<n; i++) {
			
			state = (PositionSample) states.get(i);
			
			writer.beginObject();
			writer.longField("dataTime", state.dataTime);
			writer.doubleField("latitude", state.latitude);
			writer.doubleField("longitude", state.longitude);
			writer.intField("floorNr", state.floorNr);
			writer.doubleField("uncertaintyRadius", state.uncertaintyRadius);
			writer.doubleField("heading", state.heading);
			writer.intField("steps", state.steps);
			writer.endObject();
		}
		
		writer.endArray();
		writer.endObject();
		writer.close();
	}
	
	/**
	 * mapVersionId and sdkVersion are not included in this text.
	 */
	public String toString() {
		String out = "sentTime: " + sentTime
					+ ", uid: " + uid
					+ ", mapId: " + mapId
					+ ", custId: " + custId + "\n";
		
		PositionSample state;
		for (int i=0; i<states.size(); i++) {
			state = (PositionSample) states.get(i);
			out += state.toString() + "\n";
		}
		
		return out;
		
	}

}
