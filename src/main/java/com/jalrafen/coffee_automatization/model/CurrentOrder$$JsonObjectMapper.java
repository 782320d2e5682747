/*
 * Maps an order to and from JSON. parseField dispatches on each key: client and payment go to the
 * Client and Payment mappers' _parse, the three item lists gifts, items and order_gifts are built
 * element by element with CurrentOrderItem$$JsonObjectMapper, and scalars go straight to setters,
 * with some keys renamed on the way (delivery_sum to setDelivery, total_sum to setTotal, order_id
 * to setOrderID). _serialize mirrors this, writing the keys in alphabetical order through the same
 * nested mappers, so renaming a key means changing both sides.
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
public final class CurrentOrder$$JsonObjectMapper extends JsonMapper<CurrentOrder> {
  @Override
  public CurrentOrder parse(JsonParser jsonParser) throws IOException {
    return _parse(jsonParser);
  }

  public static CurrentOrder _parse(JsonParser jsonParser) throws IOException {
    CurrentOrder instance = new CurrentOrder();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // Each pass starts on a field name; the inner nextToken moves to its value, parseField
    // consumes it, and skipChildren then jumps over an object or array whose key parseField did
    // not know. After a nested parse the parser already rests on the closing token, where
    // skipChildren does nothing.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  public static void parseField(CurrentOrder instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("client".equals(fieldName)) {
      instance.setClient(Client$$JsonObjectMapper._parse(jsonParser));
    } else if ("comment".equals(fieldName)){
      instance.setComment(jsonParser.getValueAsString(null));
    } else if ("coordinates".equals(fieldName)){
      // coordinates is read as a plain string here, not through Coordinates$$JsonObjectMapper; an
      // object value gives null and is then skipped by the loop's skipChildren.
      instance.setCoordinates(jsonParser.getValueAsString(null));
    } else if ("delivery_sum".equals(fieldName)){
      // A missing key leaves the field untouched; a JSON null, or text that is not a number, gives
      // 0.0.
      instance.setDelivery(jsonParser.getValueAsDouble());
    } else if ("device_type".equals(fieldName)){
      instance.setDeviceType(jsonParser.getValueAsInt());
    } else if ("gifts".equals(fieldName)){
      // Only an array is walked; a JSON null or any other value passes null to the setter. A null
      // element inside the array comes back from _parse as null and is still added, so [{...},
      // null] gives a list of two.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<CurrentOrderItem> collection1 = new ArrayList<CurrentOrderItem>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          CurrentOrderItem value1;
          value1 = CurrentOrderItem$$JsonObjectMapper._parse(jsonParser);
          collection1.add(value1);
        }
        instance.setGifts(collection1);
      } else{
        instance.setGifts(null);
      }
    } else if ("items".equals(fieldName)){
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<CurrentOrderItem> collection1 = new ArrayList<CurrentOrderItem>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          CurrentOrderItem value1;
          value1 = CurrentOrderItem$$JsonObjectMapper._parse(jsonParser);
          collection1.add(value1);
        }
        instance.setItems(collection1);
      } else{
        instance.setItems(null);
      }
    } else if ("order_gifts".equals(fieldName)){
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<CurrentOrderItem> collection1 = new ArrayList<CurrentOrderItem>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          CurrentOrderItem value1;
          value1 = CurrentOrderItem$$JsonObjectMapper._parse(jsonParser);
          collection1.add(value1);
        }
        instance.setOrderGifts(collection1);
      } else{
        instance.setOrderGifts(null);
      }
    } else if ("order_id".equals(fieldName)){
      instance.setOrderID(jsonParser.getValueAsString(null));
    } else if ("payment".equals(fieldName)){
      instance.setPayment(Payment$$JsonObjectMapper._parse(jsonParser));
    } else if ("total_sum".equals(fieldName)){
      instance.setTotal(jsonParser.getValueAsDouble());
    } else if ("venue_id".equals(fieldName)){
      instance.setVenueID(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(CurrentOrder object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    _serialize(object, jsonGenerator, writeStartAndEnd);
  }

  public static void _serialize(CurrentOrder object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.getClient() != null) {
      jsonGenerator.writeFieldName("client");
      Client$$JsonObjectMapper._serialize(object.getClient(), jsonGenerator, true);
    }
    if (object.getComment() != null) {
      jsonGenerator.writeStringField("comment", object.getComment());
    }
    if (object.getCoordinates() != null) {
      jsonGenerator.writeStringField("coordinates", object.getCoordinates());
    }
    // These two numbers are written every time, even when 0, while the strings, objects and lists
    // around them are left out when null.
    jsonGenerator.writeNumberField("delivery_sum", object.getDelivery());
    jsonGenerator.writeNumberField("device_type", object.getDeviceType());
    final List<CurrentOrderItem> lslocalgifts = object.getGifts();
    if (lslocalgifts != null) {
      jsonGenerator.writeFieldName("gifts");
      jsonGenerator.writeStartArray();
      // Null entries are skipped, so the list [a, null, b] is written as a two-element array and
      // parses back as two items, not three.
      for (CurrentOrderItem element1 : lslocalgifts) {
        if (element1 != null) {
          CurrentOrderItem$$JsonObjectMapper._serialize(element1, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    final List<CurrentOrderItem> lslocalitems = object.getItems();
    if (lslocalitems != null) {
      jsonGenerator.writeFieldName("items");
      jsonGenerator.writeStartArray();
      for (CurrentOrderItem element1 : lslocalitems) {
        if (element1 != null) {
          CurrentOrderItem$$JsonObjectMapper._serialize(element1, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    final List<CurrentOrderItem> lslocalorder_gifts = object.getOrderGifts();
    if (lslocalorder_gifts != null) {
      jsonGenerator.writeFieldName("order_gifts");
      jsonGenerator.writeStartArray();
      for (CurrentOrderItem element1 : lslocalorder_gifts) {
        if (element1 != null) {
          CurrentOrderItem$$JsonObjectMapper._serialize(element1, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (object.getOrderID() != null) {
      jsonGenerator.writeStringField("order_id", object.getOrderID());
    }
    if (object.getPayment() != null) {
      jsonGenerator.writeFieldName("payment");
      // true makes the nested mapper wrap the payment in its own braces after the field name
      // written just above.
      Payment$$JsonObjectMapper._serialize(object.getPayment(), jsonGenerator, true);
    }
    jsonGenerator.writeNumberField("total_sum", object.getTotal());
    if (object.getVenueID() != null) {
      jsonGenerator.writeStringField("venue_id", object.getVenueID());
    }
    // With writeStartAndEnd false the caller owns the braces, so these fields can be merged into
    // an object the caller has already opened.
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
