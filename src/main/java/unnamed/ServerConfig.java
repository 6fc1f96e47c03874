package unnamed;

import java.io.IOException;
import java.io.InputStream;

import com.dorvofen.location.JsonInput;
import com.dorvofen.location.JsonStreamFactory;
import com.dorvofen.location.JsonTokenKind;
import com.dorvofen.location.MissingFieldException;
import com.dorvofen.location.ParseFailureException;

public final class ServerConfig {
	
	long checksum;
	boolean logLocation;
	boolean logWifi;
	int locUpdateInterval;
	int wifiUpdateInterval;

	private ServerConfig(boolean logLocation,
						 boolean logWifi,
						 int locUpdateInterval,
						 int wifiUpdateInterval,
						 long checksum) {
		this.logLocation = logLocation;
		this.logWifi = logWifi;
		this.locUpdateInterval = locUpdateInterval;
		this.wifiUpdateInterval = wifiUpdateInterval;
		this.checksum = checksum;
	}

	/**
	 * Reads one flat JSON object. All five fields are required, and other fields are skipped with
	 * their nested content. More than 1000 fields throws ParseFailureException. When a key
	 * repeats, the last value wins.
	 */
	public static ServerConfig parse(InputStream stream) throws ParseFailureException, IOException {
		
		JsonInput reader = new JsonStreamFactory().createInput(stream);
		
		int iterations = 0;
		
		Boolean logLocation = null;
		Boolean logWifi = null;
		Integer locUpdateInterval = null;
		Integer wifiUpdateInterval = null;
		Long checksum = null;
		
		// This token is the object's opening brace. Each loop turn then starts on a field name.
		reader.nextToken();
		while (reader.nextToken() != JsonTokenKind.END_OBJECT) {
			
			if (iterations++ < 1000) {
				
				String key = reader.fieldName();
				// Moves to the value token before it is read.
				reader.nextToken();
				
				if ("logLocation".equals(key)) {
					logLocation = reader.readBoolean();
				}
				else if ("logWifi".equals(key)) {
					logWifi = reader.readBoolean();
				}
				else if ("locUpdateInterval".equals(key)) {
					locUpdateInterval = reader.readInt();
				}
				else if ("wifiUpdateInterval".equals(key)) {
					wifiUpdateInterval = reader.readInt();
				}
				else if ("checksum".equals(key)) {
					checksum = reader.readLong();
				}
				else if (reader.currentToken() != null) {
					reader.skipChildren();
				}
				
			}
			else {
				throw new ParseFailureException("Hit the iteration threshold, parsing failed.");
			}
			
		}
		
		// Checks run in a fixed order, so only the first missing field is reported.
		if (logLocation == null) {
			throw new MissingFieldException("logLocation field is missing");
		}
		else if (logWifi == null) {
			throw new MissingFieldException("logWifi field is missing");
		}
		else if (locUpdateInterval == null) {
			throw new MissingFieldException("locUpdateInterval field is missing");
		}
		else if (wifiUpdateInterval == null) {
			throw new MissingFieldException("wifiUpdateInterval field is missing");
		}
		else if (checksum == null) {
			throw new MissingFieldException("checksum field is missing");
		}
		
		reader.close();
		
		return new ServerConfig(logLocation.booleanValue(), 
								logWifi.booleanValue(), 
								locUpdateInterval.intValue(), 
								wifiUpdateInterval.intValue(),
								checksum.longValue());
		
	}

}
