/*
 * Reads a JSON object from a Jackson parser into a map of transformations keyed by floor number.
 * The parser must be at the start of an object. mapId and communityId must be present but are not
 * kept. "transMap" holds an array of transformation objects, and unknown fields are skipped. A
 * "MicelloTransformationList" field restarts reading with fresh values inside its nested object,
 * so fields of the outer object after it are not read. Loop counts are capped at 1000 so that
 * input which never closes fails with MapParseException.
 */
package unnamed;

import com.dorvofen.location.MapParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.dorvofen.location.MissingFieldException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class MicelloMap {
    public final Map transformations;
    
    private MicelloMap(Map transformations) {
        this.transformations = transformations;
    }

    public static MicelloMap parse(JsonParser p) throws MapParseException, IOException {
        parsing:
        while (true) {
            String mapId = null;
            Integer communityId = null;
            Map transformations = new HashMap();
            int i = 0;
            
            while (p.nextToken() != JsonToken.END_OBJECT) {
                // Caps the fields read per object at 1000.
                if (i++ >= 1000) {
                    throw new MapParseException("Hit the iteration threshold, parsing failed.");
                }
                String field = p.getCurrentName();
                p.nextToken();
                if (field.equals("mapId")) {
                    mapId = p.getText();
                } else if (field.equals("communityId")) {
                    communityId = p.getIntValue();
                } else if (field.equals("transMap")) {
                    int j = 0;

                    while (p.nextToken() != JsonToken.END_ARRAY) {
                        if (j++ >= 1000) {
                            throw new MapParseException("Hit the iteration threshold, parsing failed.");
                        }
                        
                        MicelloTransformation mt = MicelloTransformation.parse(p);
                        // A later transformation with the same floor number replaces the earlier
                        // one.
                        transformations.put(mt.slFloorNr, mt);
                    }
                } else if (field.equals("MicelloTransformationList")) {
                    // Start over on the fields of the nested object
                    continue parsing;
                } else {
                    if (field != null) {
                        System.out.println("Unrecognized field '" + field + "'!");
                    }
                    // skipChildren passes over the whole nested object or array of an unknown
                    // field. For a scalar value it does nothing.
                    if (p.getCurrentToken() != null) {
                        p.skipChildren();

                    }
                }
            }
            if (mapId == null) {
                throw new MissingFieldException("mapId field is missing");
            }
            if (communityId == null) {
                throw new MissingFieldException("communityId field is missing");
            }
            
            return new MicelloMap(transformations);
        }
    }
}
