/*
 * Converts a venue JSON object to a Venue and back with Jackson's streaming API, in the
 * LoganSquare JsonMapper form. _parse steps through the object's keys, and parseField sets the
 * matching Venue property through its setter. _serialize writes the properties and leaves out null
 * strings and lists. The instance methods parse and serialize only delegate to the static ones.
 */
package com.jalrafen.coffee_automatization.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import java.io.IOException;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unsafe")
public final class Venue$$JsonObjectMapper extends JsonMapper<Venue> {
  @Override
  public Venue parse(JsonParser jsonParser) throws IOException {
    return _parse(jsonParser);
  }

  public static Venue _parse(JsonParser jsonParser) throws IOException {
    Venue instance = new Venue();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Non-object input, such as JSON null, yields null rather than an empty Venue.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Moves past the object or array value of an unknown key, so the next nextToken lands on a
      // key; for values already read it does nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  /**
   * A lat, lon or distance that cannot be read as a number becomes 0.0, and an absent key leaves
   * the field at its default; distance goes through setDistance even though the field is public.
   */
  public static void parseField(Venue instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("address".equals(fieldName)) {
      instance.setAddress(jsonParser.getValueAsString(null));
    } else if ("distance".equals(fieldName)){
      instance.setDistance(jsonParser.getValueAsDouble());
    } else if ("extra_info".equals(fieldName)){
      instance.setExtraInfo(jsonParser.getValueAsString(null));
    } else if ("id".equals(fieldName)){
      instance.setId(jsonParser.getValueAsString(null));
    } else if ("lat".equals(fieldName)){
      instance.setLat(jsonParser.getValueAsDouble());
    } else if ("lon".equals(fieldName)){
      instance.setLon(jsonParser.getValueAsDouble());
    } else if ("phone".equals(fieldName)){
      instance.setPhone(jsonParser.getValueAsString(null));
    } else if ("schedule".equals(fieldName)){
      instance.setSchedule(jsonParser.getValueAsString(null));
    } else if ("time_breaks".equals(fieldName)){
      // A null or non-array value sets timeBreaks to null, and Venue.getTimeBreaks then returns an
      // empty list in its place.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<String> collection1 = new ArrayList<String>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          String value1;
          value1 = jsonParser.getValueAsString(null);
          collection1.add(value1);
        }
        instance.setTimeBreaks(collection1);
      } else{
        instance.setTimeBreaks(null);
      }
    } else if ("title".equals(fieldName)){
      instance.setTitle(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(Venue object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    _serialize(object, jsonGenerator, writeStartAndEnd);
  }

  /**
   * distance, lat and lon are always written, 0.0 included.
   */
  public static void _serialize(Venue object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.getAddress() != null) {
      jsonGenerator.writeStringField("address", object.getAddress());
    }
    jsonGenerator.writeNumberField("distance", object.getDistance());
    if (object.getExtraInfo() != null) {
      jsonGenerator.writeStringField("extra_info", object.getExtraInfo());
    }
    if (object.getId() != null) {
      jsonGenerator.writeStringField("id", object.getId());
    }
    jsonGenerator.writeNumberField("lat", object.getLat());
    jsonGenerator.writeNumberField("lon", object.getLon());
    if (object.getPhone() != null) {
      jsonGenerator.writeStringField("phone", object.getPhone());
    }
    if (object.getSchedule() != null) {
      jsonGenerator.writeStringField("schedule", object.getSchedule());
    }
    // getTimeBreaks never returns null, so time_breaks is always written, as [] when there are no
    // breaks; null entries are dropped.
    final List<String> lslocaltime_breaks = object.getTimeBreaks();
    if (lslocaltime_breaks != null) {
      jsonGenerator.writeFieldName("time_breaks");
      jsonGenerator.writeStartArray();
      for (String element1 : lslocaltime_breaks) {
        if (element1 != null) {
          jsonGenerator.writeString(element1);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (object.getTitle() != null) {
      jsonGenerator.writeStringField("title", object.getTitle());
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
