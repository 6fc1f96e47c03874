/*
 * Holds one floor's mapping between the internal floor number and a Micello level: scale, rotation
 * in radians, a geographic offset and an origin. parse reads one JSON object field by field from a
 * parser at the object's start and skips unknown fields. It rejects the object unless all six
 * fields are present, naming the first missing one in the exception.
 */
package unnamed;

import com.dorvofen.location.GeoCoordinate2D;
import com.dorvofen.location.MapParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.dorvofen.location.MissingFieldException;
import com.dorvofen.location.SLCoordinate2D;

import java.io.IOException;

public final class MicelloTransformation {
    public double scale;
    public double rotationRad;
    public GeoCoordinate2D offset;
    public SLCoordinate2D origin;
    /**
     * Key under which MicelloMap.parse stores this transformation.
     */
    int slFloorNr;
    public int micelloLevelId;

    private MicelloTransformation(int slFloorNr, int micelloLevelId, double scale, double rotationRad, GeoCoordinate2D offset, SLCoordinate2D origin) {
        this.slFloorNr = slFloorNr;
        this.micelloLevelId = micelloLevelId;
        this.scale = scale;
        this.rotationRad = rotationRad;
        this.offset = offset;
        this.origin = origin;
    }
    
    public String toString() {
        return "MicelloTransformation{" +
              "scale=" + this.scale +
              ", rotationRad=" + this.rotationRad +
              ", offset=" + this.offset +
              ", origin=" + this.origin +
              ", slFloorNr=" + this.slFloorNr +
              ", micelloLevelId=" + this.micelloLevelId +
              '}';
   }
    
    public static MicelloTransformation parse(JsonParser p) throws MapParseException, IOException {
        // Nullable wrappers record whether a field was seen, so a present value of 0 still counts.
        Double scale = null;
        Double rotation = null;
        GeoCoordinate2D offset = null;
        SLCoordinate2D origin = null;
        Integer slLevel = null;
        Integer micelloLevel = null;
        int i = 0;

        while (p.nextToken() != JsonToken.END_OBJECT) {
            // Caps the number of fields read at 10000 so that a stream which never reaches
            // END_OBJECT fails.
            if (i++ >= 10000) {
                throw new MapParseException("Hit the iteration threshold, parsing failed.");
            }
            String field = p.getCurrentName();
            p.nextToken();
            if (field.equals("slFloorNr")) {
                slLevel = p.getIntValue();
            } else if (field.equals("micelloLevelId")) {
                micelloLevel = p.getIntValue();
            } else if (field.equals("scale")) {
                scale = p.getDoubleValue();
            } else if (field.equals("rotationRad")) {
                rotation = p.getDoubleValue();
            } else if (field.equals("offset")) {
                offset = GeoCoordinate2D.fromJson(p);
            } else if (field.equals("origin")) {
                // The origin is read with the same JSON reader as offset and then wrapped in an
                // SLCoordinate2D.
                origin = new SLCoordinate2D(GeoCoordinate2D.fromJson(p));
            } else {
                if (field != null) {
                    System.out.println("Unrecognized field '" + field + "'!");
                }
                if (p.getCurrentToken() != null) {
                    p.skipChildren();
                }
            }
        }
        // The order of these checks decides which missing field is reported when several are
        // absent.
        if (slLevel == null) {
            throw new MissingFieldException("slFloorNr field is missing");
        }
        if (micelloLevel == null) {
            throw new MissingFieldException("micelloLevelId field is missing");
        }
        if (scale == null) {
            throw new MissingFieldException("scale field is missing");
        }
        if (rotation == null) {
            throw new MissingFieldException("rotationRad field is missing");
        }
        if (offset == null) {
            throw new MissingFieldException("offset field is missing");
        }
        if (origin == null) {
            throw new MissingFieldException("origin field is missing");
        }

        return new MicelloTransformation(slLevel.intValue(), micelloLevel.intValue(), scale.doubleValue(), rotation.doubleValue(), offset, origin);
    }
}
