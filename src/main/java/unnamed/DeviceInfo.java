package unnamed;

import java.io.IOException;
import java.io.OutputStream;

import com.dorvofen.location.JsonOutput;
import com.dorvofen.location.JsonStreamFactory;
import com.dorvofen.location.TextEncoding;

/**
 * Device and map metadata, written as a single JSON object.
 */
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
		// Only the string form of sdkVersion is kept.
		this.sdkVersion = sdkVersion.toString();
		
		// sentTime records construction time until refreshSentTime replaces it.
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
	 * Unboxing sentTime, startTime and mapVersion throws NullPointerException if any of them is
	 * null. The customerId field is written under the key "custId".
	 */
	public void writeTo(OutputStream stream) throws IOException {
		
		JsonOutput writer = new JsonStreamFactory().createOutput(stream, TextEncoding.UTF8);
		
		// The rawText calls put a newline between fields.
		writer.beginObject();
		writer.longField("sentTime", sentTime.longValue());
		writer.rawText("\n");
		writer.longField("startTime", startTime.longValue());
		writer.rawText("\n");
		writer.stringField("userId", userId);
		writer.rawText("\n");
		writer.stringField("custId", customerId);
		writer.rawText("\n");
		writer.stringField("mapId", mapId);
		writer.rawText("\n");
		writer.intField("mapVersion", mapVersion.intValue());
		writer.rawText("\n");
		writer.stringField("mapVersionId", mapVersionId);
		writer.rawText("\n");
		writer.stringField("sdkVersion", sdkVersion);
		writer.rawText("\n");
		writer.stringField("phoneManufacturer", phoneManufacturer);
		writer.rawText("\n");
		writer.stringField("phoneModel", phoneModel);
		writer.rawText("\n");
		writer.stringField("phoneProduct", phoneProduct);
		writer.rawText("\n");
		writer.stringField("phoneFingerprint", phoneFingerprint);
		writer.endObject();
		
		writer.close();
		
	}
	
	public void refreshSentTime() {
		this.sentTime = MathUtils.utcTimeMillis();
	}
}
