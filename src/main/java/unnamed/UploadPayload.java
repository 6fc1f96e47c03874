/*
 * Bundles position samples with user, map, customer and SDK identifiers and a creation timestamp,
 * and writes them as gzip-compressed UTF-8 JSON. The top-level fields come first, then
 * navStateArray with one object per sample. One constructor takes a ready list, such as a batch
 * from NavStateQueue; the other wraps a single sample in a new list. toString gives a plain-text
 * view for logs.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.GZIPOutputStream;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonEncoding;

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
		
		// The list is kept as passed, so changes the caller makes to it before writeTo appear in
		// the output.
		this.states = states;
		this.sentTime = MathUtils.utcTimeMillis();
		this.uid = uid;
		this.mapId = mapId;
		this.mapVersionId = mapVersionId;
		this.custId = custId;
		// sdkVersion must be non-null; it is converted to text once, here.
		this.sdkVersion = sdkVersion.toString();
	}
	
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
		
		// The gzip stream wraps the caller's stream. The gzip trailer is written only when the
		// generator's close reaches it through Jackson's default auto-close, so stopping before
		// close leaves a truncated archive and closes nothing.
		JsonGenerator writer = new JsonFactory().createGenerator(new GZIPOutputStream(stream), JsonEncoding.UTF8);
		
		writer.writeStartObject();
		writer.writeNumberField("sentTime", sentTime);
		writer.writeStringField("uid", uid);
		writer.writeStringField("mapId", mapId);
		writer.writeStringField("mapVersionId", mapVersionId);
		writer.writeStringField("custId", custId);
		writer.writeStringField("sdkVersion", sdkVersion);
		writer.writeArrayFieldStart("navStateArray");
		
		PositionSample state;
		// n is read once, so the list must not change during the write. Every element must be a
		// PositionSample, or the cast throws a ClassCastException.
		for (int i=0, n=states.size(); i<n; i++) {
			
			state = (PositionSample) states.get(i);
			
			writer.writeStartObject();
			writer.writeNumberField("dataTime", state.dataTime);
			writer.writeNumberField("latitude", state.latitude);
			writer.writeNumberField("longitude", state.longitude);
			writer.writeNumberField("floorNr", state.floorNr);
			writer.writeNumberField("uncertaintyRadius", state.uncertaintyRadius);
			writer.writeNumberField("heading", state.heading);
			writer.writeNumberField("steps", state.steps);
			writer.writeEndObject();
		}
		
		writer.writeEndArray();
		writer.writeEndObject();
		writer.close();
	}
	
	public String toString() {
		// Leaves out mapVersionId and sdkVersion, and puts one line per sample after the header.
		// For example, two samples give three lines.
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
