/*
 * Holds the identity of a user, customer, map and device together with two timestamps, and
 * serializes them as one JSON object. The constructor stamps sentTime with MathUtils.utcTimeMillis
 * and stores the SDK version as text. startTime is taken as given. writeTo emits every field, and
 * refreshSentTime restamps sentTime so the same object can be written again with a new send time.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonEncoding;

public final class DeviceInfo {

	String customerId;
	String userId;
	String mapId;
	String sdkVersion;
	Integer mapVersion;
	String mapVersionId;
	Long sentTime;
	
	private String phoneManufacturer;
	private String phoneModel;
	private String phoneProduct;
	private String phoneFingerprint;
	
	private Long startTime;
	
	public DeviceInfo(String userId, 
				  String custId,
				  String mapId,
				  Integer mapVersion,
				  String mapVersionId,
				  SdkVersion sdkVersion,
				  String phoneManufacturer,
				  String phoneModel,
				  String phoneProduct,
				  String phoneFingerprint,
				  Long startTime) {
		
		this.userId = userId;
		this.customerId = custId;
		this.mapId = mapId;
		this.mapVersion = mapVersion;
		this.mapVersionId = mapVersionId;
		// sdkVersion is turned into text once, here, so it must be non-null or construction throws
		// a NullPointerException.
		this.sdkVersion = sdkVersion.toString();
		
		// sentTime comes from the clock at construction, independent of the startTime argument;
		// refreshSentTime is the only other place it changes.
		this.sentTime = MathUtils.utcTimeMillis();
		
		this.phoneManufacturer = phoneManufacturer;
		this.phoneModel = phoneModel;
		this.phoneProduct = phoneProduct;
		this.phoneFingerprint = phoneFingerprint;
		
		this.startTime = startTime;
		
	}
	
	@Override
	public String toString() {
		
		return "DeviceInfo [userId=" + userId + ", customerId=" + customerId + ", mapId=" + mapId
				+ ", mapVersion=" + mapVersion + ", mapVersionId=" + mapVersionId + ", sdkVersion=" + sdkVersion
				+ ", sentTime=" + sentTime + ", phoneManufacturer=" + phoneManufacturer + ", phoneModel=" + phoneModel
				+ ", phoneProduct=" + phoneProduct + ", phoneFingerprint=" + phoneFingerprint + ", startTime=" + startTime
				+ "]";
	}
	
	/**
	 * sentTime, startTime and mapVersion are unboxed, so a null in any of them throws a
	 * NullPointerException. The string fields are written through writeStringField, so a null one
	 * comes out as JSON null. customerId goes out under the key custId.
	 */
	public void writeTo(OutputStream stream) throws IOException {
		
		JsonGenerator writer = new JsonFactory().createGenerator(stream, JsonEncoding.UTF8);
		
		writer.writeStartObject();
		writer.writeNumberField("sentTime", sentTime.longValue());
		// Each raw newline puts the next field on its own line; none follows phoneFingerprint, so
		// the closing brace stays on the last field's line.
		writer.writeRaw("\n");
		writer.writeNumberField("startTime", startTime.longValue());
		writer.writeRaw("\n");
		writer.writeStringField("userId", userId);
		writer.writeRaw("\n");
		writer.writeStringField("custId", customerId);
		writer.writeRaw("\n");
		writer.writeStringField("mapId", mapId);
		writer.writeRaw("\n");
		writer.writeNumberField("mapVersion", mapVersion.intValue());
		writer.writeRaw("\n");
		writer.writeStringField("mapVersionId", mapVersionId);
		writer.writeRaw("\n");
		writer.writeStringField("sdkVersion", sdkVersion);
		writer.writeRaw("\n");
		writer.writeStringField("phoneManufacturer", phoneManufacturer);
		writer.writeRaw("\n");
		writer.writeStringField("phoneModel", phoneModel);
		writer.writeRaw("\n");
		writer.writeStringField("phoneProduct", phoneProduct);
		writer.writeRaw("\n");
		writer.writeStringField("phoneFingerprint", phoneFingerprint);
		writer.writeEndObject();
		
		// Under Jackson's default auto-close setting, closing the generator also closes the
		// caller's stream, so the stream cannot be written to afterwards.
		writer.close();
		
	}
	
	/**
	 * Only sentTime is updated; startTime and all identity fields keep their constructor values.
	 */
	public void refreshSentTime() {
		this.sentTime = MathUtils.utcTimeMillis();
	}
}
