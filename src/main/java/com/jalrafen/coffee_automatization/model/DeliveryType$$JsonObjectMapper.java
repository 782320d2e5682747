/*
 * Converts a DeliveryType to and from JSON, reading booleans, ints and longs with Jackson's
 * lenient getValueAs conversions and building slots with Slot$$JsonObjectMapper. The JSON keys
 * default, time_picker_min and time_picker_max map to differently named properties. On output
 * every primitive is written unconditionally and slots is never null, so a serialized type always
 * carries all seven keys.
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
public final class DeliveryType$$JsonObjectMapper extends JsonMapper<DeliveryType> {
  @Override
  public DeliveryType parse(JsonParser jsonParser) throws IOException {
    return _parse(jsonParser);
  }

  public static DeliveryType _parse(JsonParser jsonParser) throws IOException {
    DeliveryType instance = new DeliveryType();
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
      // For slots this matters when the value was an object rather than an array: parseField sets
      // null and skipChildren then skips the whole object.
      jsonParser.skipChildren();
    }
    return instance;
  }

  public static void parseField(DeliveryType instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("default".equals(fieldName)) {
      // getValueAsBoolean accepts true and false, a nonzero integer as true and the text "true";
      // anything else, including null, gives false.
      instance.setDefaultChoice(jsonParser.getValueAsBoolean());
    } else if ("id".equals(fieldName)){
      instance.setId(jsonParser.getValueAsInt());
    } else if ("mode".equals(fieldName)){
      instance.setMode(jsonParser.getValueAsInt());
    } else if ("slots".equals(fieldName)){
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<Slot> collection1 = new ArrayList<Slot>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          Slot value1;
          value1 = Slot$$JsonObjectMapper._parse(jsonParser);
          collection1.add(value1);
        }
        instance.setSlots(collection1);
      } else{
        // A null or non-array slots value sets null, but DeliveryType.getSlots replaces that with
        // an empty list on first use, so code reading slots never sees null.
        instance.setSlots(null);
      }
    } else if ("time_picker_max".equals(fieldName)){
      // A count of seconds from now, read as a long, e.g. 172800 for two days ahead.
      instance.setTimePickerMax(jsonParser.getValueAsLong());
    } else if ("time_picker_min".equals(fieldName)){
      instance.setTimePickerMin(jsonParser.getValueAsLong());
    } else if ("time_required".equals(fieldName)){
      instance.setTimeRequired(jsonParser.getValueAsBoolean());
    }
  }

  @Override
  public void serialize(DeliveryType object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    _serialize(object, jsonGenerator, writeStartAndEnd);
  }

  public static void _serialize(DeliveryType object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    jsonGenerator.writeBooleanField("default", object.isDefaultChoice());
    jsonGenerator.writeNumberField("id", object.getId());
    jsonGenerator.writeNumberField("mode", object.getMode());
    final List<Slot> lslocalslots = object.getSlots();
    // getSlots never returns null, so this check always passes and a type with no slots writes
    // "slots": [].
    if (lslocalslots != null) {
      jsonGenerator.writeFieldName("slots");
      jsonGenerator.writeStartArray();
      for (Slot element1 : lslocalslots) {
        if (element1 != null) {
          Slot$$JsonObjectMapper._serialize(element1, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    jsonGenerator.writeNumberField("time_picker_max", object.getTimePickerMax());
    jsonGenerator.writeNumberField("time_picker_min", object.getTimePickerMin());
    jsonGenerator.writeBooleanField("time_required", object.getTimeRequired());
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
