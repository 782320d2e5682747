/*
 * Reads and writes VenueInfo's three strings (title, address, pic) as a JSON object for
 * LoganSquare. VenueProduct's mapper calls the static _parse and _serialize for its "venue" key,
 * on the same parser or generator.
 */
package com.jalrafen.coffee_automatization.model.unified;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import java.io.IOException;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;

@SuppressWarnings("unsafe")
public final class VenueInfo$$JsonObjectMapper extends JsonMapper<VenueInfo> {
  @Override
  public VenueInfo parse(JsonParser jsonParser) throws IOException {
    return _parse(jsonParser);
  }

  public static VenueInfo _parse(JsonParser jsonParser) throws IOException {
    VenueInfo instance = new VenueInfo();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Non-object input, for example "venue": null, gives null instead of an empty VenueInfo.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // Runs until this object's closing brace. Each key is followed by a step onto its value, and
    // skipChildren then passes over any nested value that parseField ignored.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  public static void parseField(VenueInfo instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("address".equals(fieldName)) {
      // getValueAsString(null) returns null for a JSON null, an object or an array, so such fields
      // stay null.
      instance.setAddress(jsonParser.getValueAsString(null));
    } else if ("pic".equals(fieldName)){
      instance.setPic(jsonParser.getValueAsString(null));
    } else if ("title".equals(fieldName)){
      instance.setTitle(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(VenueInfo object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    _serialize(object, jsonGenerator, writeStartAndEnd);
  }

  public static void _serialize(VenueInfo object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Null strings are left out rather than written as JSON null, so missing fields stay missing
    // after a round trip.
    if (object.getAddress() != null) {
      jsonGenerator.writeStringField("address", object.getAddress());
    }
    if (object.getPic() != null) {
      jsonGenerator.writeStringField("pic", object.getPic());
    }
    if (object.getTitle() != null) {
      jsonGenerator.writeStringField("title", object.getTitle());
    }
    // With writeStartAndEnd false, the caller must open and close the object itself.
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
