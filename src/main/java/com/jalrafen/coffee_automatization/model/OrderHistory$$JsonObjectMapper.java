/*
 * Maps OrderHistory to and from JSON whose keys differ from the field names, such as order_id to
 * orderID, total_sum to total and delivery_sum to deliveryPrice. _parse loops over an object's
 * fields and hands each value to parseField. The items array is built by calling
 * OrderHistoryItem's mapper once per element, which in turn uses OrderHistoryModifier's mapper for
 * modifiers. _serialize writes the same keys in alphabetical order, nesting each item through
 * OrderHistoryItem's _serialize.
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
public final class OrderHistory$$JsonObjectMapper extends JsonMapper<OrderHistory> {
  @Override
  public OrderHistory parse(JsonParser jsonParser) throws IOException {
    return _parse(jsonParser);
  }

  public static OrderHistory _parse(JsonParser jsonParser) throws IOException {
    OrderHistory instance = new OrderHistory();
    // Advances a parser that has not read anything yet. A nested call arrives already on its
    // element's first token.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Non-object input returns null after skipping any array. A JSON null element in a list is one
    // example.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips an object or array value that parseField did not consume. This is how an address
      // sent as an object is passed over, once parseField has stored null for it.
      jsonParser.skipChildren();
    }
    return instance;
  }

  public static void parseField(OrderHistory instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("address".equals(fieldName)) {
      // An object or JSON null here yields null, while a plain string is kept.
      instance.setAddress(jsonParser.getValueAsString(null));
    } else if ("delivery_sum".equals(fieldName)){
      instance.setDeliveryPrice(jsonParser.getValueAsDouble());
    } else if ("delivery_time".equals(fieldName)){
      // Copied as is. The mapper does no conversion between seconds and milliseconds.
      instance.setDeliveryTime(jsonParser.getValueAsLong());
    } else if ("delivery_type".equals(fieldName)){
      instance.setDeliveryType(jsonParser.getValueAsInt());
    } else if ("items".equals(fieldName)){
      // Any non-array value, including null, calls setItems(null). OrderHistory.getItems later
      // turns that into an empty list.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<OrderHistoryItem> collection1 = new ArrayList<OrderHistoryItem>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          OrderHistoryItem value1;
          // A null element parses to null and is kept, so the list size matches the JSON array.
          value1 = OrderHistoryItem$$JsonObjectMapper._parse(jsonParser);
          collection1.add(value1);
        }
        instance.setItems(collection1);
      } else{
        instance.setItems(null);
      }
    } else if ("number".equals(fieldName)){
      instance.setNumber(jsonParser.getValueAsString(null));
    } else if ("order_id".equals(fieldName)){
      instance.setOrderID(jsonParser.getValueAsString(null));
    } else if ("payment_type".equals(fieldName)){
      instance.setPaymentType(jsonParser.getValueAsInt());
    } else if ("status".equals(fieldName)){
      instance.setStatus(jsonParser.getValueAsInt());
    } else if ("total_sum".equals(fieldName)){
      instance.setTotal(jsonParser.getValueAsDouble());
    } else if ("venue_id".equals(fieldName)){
      instance.setVenueID(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(OrderHistory object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    _serialize(object, jsonGenerator, writeStartAndEnd);
  }

  public static void _serialize(OrderHistory object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.getAddress() != null) {
      jsonGenerator.writeStringField("address", object.getAddress());
    }
    // Primitive fields are always written. An order never given a delivery sum, for example,
    // writes delivery_sum as 0.0.
    jsonGenerator.writeNumberField("delivery_sum", object.getDeliveryPrice());
    jsonGenerator.writeNumberField("delivery_time", object.getDeliveryTime());
    jsonGenerator.writeNumberField("delivery_type", object.getDeliveryType());
    // getItems never returns null, so "items" is always written, as [] when empty.
    final List<OrderHistoryItem> lslocalitems = object.getItems();
    if (lslocalitems != null) {
      jsonGenerator.writeFieldName("items");
      jsonGenerator.writeStartArray();
      for (OrderHistoryItem element1 : lslocalitems) {
        // Null elements are dropped, so a list parsed with null entries comes back shorter.
        if (element1 != null) {
          OrderHistoryItem$$JsonObjectMapper._serialize(element1, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (object.getNumber() != null) {
      jsonGenerator.writeStringField("number", object.getNumber());
    }
    if (object.getOrderID() != null) {
      jsonGenerator.writeStringField("order_id", object.getOrderID());
    }
    jsonGenerator.writeNumberField("payment_type", object.getPaymentType());
    jsonGenerator.writeNumberField("status", object.getStatus());
    jsonGenerator.writeNumberField("total_sum", object.getTotal());
    if (object.getVenueID() != null) {
      jsonGenerator.writeStringField("venue_id", object.getVenueID());
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
