/*
 * Converts LoyaltyHistoryData to and from JSON through Jackson's streaming parser and generator,
 * under LoganSquare's JsonMapper contract. parse and serialize only hand off to the static _parse
 * and _serialize, so other mappers can call those directly, as this one does with the history item
 * mapper for each array element. _parse walks the object's keys and passes each value to
 * parseField, which sets balance and the history list.
 */
package com.jalrafen.coffee_automatization.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class LoyaltyHistoryData$$JsonObjectMapper extends JsonMapper<LoyaltyHistoryData> {
  @Override
  public LoyaltyHistoryData parse(JsonParser jsonParser) throws IOException {
    return _parse(jsonParser);
  }

  public static LoyaltyHistoryData _parse(JsonParser jsonParser) throws IOException {
    LoyaltyHistoryData instance = new LoyaltyHistoryData();
    // A fresh parser has no current token yet, so it is advanced once; a parser already on an
    // object, as inside the history array, is left where it is.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Any non-object value, such as a JSON null, is skipped whole and yields null, which the
    // history loop then drops.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips whatever nested object or array a field held that parseField did not consume, such
      // as an unknown key with an object value; scalars are unaffected.
      jsonParser.skipChildren();
    }
    return instance;
  }

  public static void parseField(LoyaltyHistoryData instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("balance".equals(fieldName)) {
      instance.setBalance((float) jsonParser.getValueAsDouble());
    } else if ("history".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<LoyaltyHistoryItem> collection1 = new ArrayList<LoyaltyHistoryItem>();
        // An empty array ends at once and gives an empty list, not null.
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          LoyaltyHistoryItem item1 = LoyaltyHistoryItem$$JsonObjectMapper._parse(jsonParser);
          if (item1 != null) {
            collection1.add(item1);
          }
        }
        instance.setHistoryItems(collection1);
      } else {
        // A null or non-array history value sets the list to null.
        instance.setHistoryItems(null);
      }
    }
  }

  @Override
  public void serialize(LoyaltyHistoryData object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    _serialize(object, jsonGenerator, writeStartAndEnd);
  }

  public static void _serialize(LoyaltyHistoryData object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // Passing false lets a caller write these fields into an object it has already opened.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    // balance is always written, while history is written only when the list is non-null, and its
    // null elements are left out.
    jsonGenerator.writeNumberField("balance", object.getBalance());

    List<LoyaltyHistoryItem> lparam1 = object.getHistoryItems();
    if (lparam1 != null) {
      jsonGenerator.writeFieldName("history");
      jsonGenerator.writeStartArray();
      for (LoyaltyHistoryItem object1 : lparam1) {
        if (object1 != null) {
          LoyaltyHistoryItem$$JsonObjectMapper._serialize(object1, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
