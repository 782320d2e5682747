/*
 * Converts VenueProduct to and from JSON, passing its nested parts to their own mappers on the
 * same parser or generator. Each "items" element goes through Product's _parse or _serialize, and
 * "venue" goes through VenueInfo's. parse reads the outer object key by key through parseField.
 * serialize writes "items" and then "venue", each only when it is non-null.
 */
package com.jalrafen.coffee_automatization.model.unified;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.jalrafen.coffee_automatization.model.Product;
import com.jalrafen.coffee_automatization.model.Product$$JsonObjectMapper;
import java.io.IOException;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unsafe")
public final class VenueProduct$$JsonObjectMapper extends JsonMapper<VenueProduct> {
  @Override
  public VenueProduct parse(JsonParser jsonParser) throws IOException {
    return _parse(jsonParser);
  }

  public static VenueProduct _parse(JsonParser jsonParser) throws IOException {
    VenueProduct instance = new VenueProduct();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  public static void parseField(VenueProduct instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("items".equals(fieldName)) {
      // A non-array "items" value, such as null, sets items to null and replaces the empty list
      // the constructor created.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<Product> collection1 = new ArrayList<Product>();
        // Each nextToken moves onto the next element, which Product's _parse then reads. The loop
        // stops at the array's closing bracket.
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          Product value1;
          value1 = Product$$JsonObjectMapper._parse(jsonParser);
          collection1.add(value1);
        }
        instance.setItems(collection1);
      } else{
        // Leaving items null makes serialize omit the key.
        instance.setItems(null);
      }
    } else if ("venue".equals(fieldName)){
      // VenueInfo's _parse returns null for a non-object value, so venueInfo can end up null.
      instance.setVenueInfo(VenueInfo$$JsonObjectMapper._parse(jsonParser));
    }
  }

  @Override
  public void serialize(VenueProduct object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    _serialize(object, jsonGenerator, writeStartAndEnd);
  }

  public static void _serialize(VenueProduct object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    final List<Product> lslocalitems = object.getItems();
    // A null list omits "items", while an empty list writes "items": [].
    if (lslocalitems != null) {
      jsonGenerator.writeFieldName("items");
      jsonGenerator.writeStartArray();
      for (Product element1 : lslocalitems) {
        // Null elements are skipped, so a list [p1, null, p2] is written as an array of two
        // objects.
        if (element1 != null) {
          // true makes Product's mapper write the braces of each array element itself.
          Product$$JsonObjectMapper._serialize(element1, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (object.getVenueInfo() != null) {
      jsonGenerator.writeFieldName("venue");
      VenueInfo$$JsonObjectMapper._serialize(object.getVenueInfo(), jsonGenerator, true);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
