/*
 * Parses the server's configuration JSON into two logging flags, two update intervals and a
 * checksum. The constructor is private, so parse is the only way to get an instance, and the
 * result has every field set.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonToken;
import com.dorvofen.location.MissingFieldException;
import com.dorvofen.location.MapParseException;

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
	 * their nested content. More than 1000 fields throws MapParseException. When a key
	 * repeats, the last value wins.
	 */
	public static ServerConfig parse(InputStream stream) throws MapParseException, IOException {
		
		JsonParser reader = new JsonFactory().createParser(stream);
		
		int iterations = 0;
		
		Boolean logLocation = null;
		Boolean logWifi = null;
		Integer locUpdateInterval = null;
		Integer wifiUpdateInterval = null;
		Long checksum = null;
		
		// This first token is consumed without checking that it opens an object; from then on each
		// loop pass starts on a field name.
		reader.nextToken();
		while (reader.nextToken() != JsonToken.END_OBJECT) {
			
			// The counter is post-incremented, so fields one to 1000 are read and the 1001st
			// throws before it is read.
			if (iterations++ < 1000) {
				
				String key = reader.currentName();
				// Moves onto the value. The getters below make Jackson throw when the value has a
				// type they cannot convert, such as text for logWifi.
				reader.nextToken();
				
				if ("logLocation".equals(key)) {
					logLocation = reader.getBooleanValue();
				}
				else if ("logWifi".equals(key)) {
					logWifi = reader.getBooleanValue();
				}
				else if ("locUpdateInterval".equals(key)) {
					locUpdateInterval = reader.getIntValue();
				}
				else if ("wifiUpdateInterval".equals(key)) {
					wifiUpdateInterval = reader.getIntValue();
				}
				else if ("checksum".equals(key)) {
					checksum = reader.getLongValue();
				}
				else if (reader.currentToken() != null) {
					// skipChildren jumps over an unknown object or array value in one go and does
					// nothing for a scalar, so the next nextToken lands on the following field
					// name.
					reader.skipChildren();
				}
				
			}
			else {
				throw new MapParseException("Hit the iteration threshold, parsing failed.");
			}
			
		}
		
		// Checks run in a fixed order, so only the first missing field is reported. For example,
		// with both logWifi and checksum absent, the message names logWifi.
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
		
		// With Jackson's default auto-close setting, closing the parser also closes the input
		// stream.
		reader.close();
		
		return new ServerConfig(logLocation.booleanValue(), 
								logWifi.booleanValue(), 
								locUpdateInterval.intValue(), 
								wifiUpdateInterval.intValue(),
								checksum.longValue());
		
	}

}
