/*
 * Converts the /api/check_order JSON object to a Validation and back, using Jackson's streaming
 * parser and generator in the LoganSquare JsonMapper form. _parse walks the object's keys and
 * hands each one to parseField, which calls the matching Validation setter. Nested lists and
 * objects go to the mappers of ValidateItem, CurrentOrderItem, ValidatePromo and SelectableGift.
 * _serialize writes the fields back and leaves out nulls. The instance methods parse and serialize
 * only delegate to the static forms, so other mappers can call those directly while inside a
 * stream.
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
public final class Validation$$JsonObjectMapper extends JsonMapper<Validation> {
  @Override
  public Validation parse(JsonParser jsonParser) throws IOException {
    return _parse(jsonParser);
  }

  public static Validation _parse(JsonParser jsonParser) throws IOException {
    Validation instance = new Validation();
    // A parser that has not been advanced yet has no current token, so it is moved onto the first
    // one; a parser handed over by an enclosing mapper already sits on the value.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Any non-object value, such as JSON null, gives null instead of a Validation; skipChildren
    // moves past an array so the surrounding stream stays in step.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // Each pass reads a key, steps onto its value and lets parseField consume it, so keys may come
    // in any order and unknown keys are ignored.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips the body of a value parseField did not read, e.g. an unknown key holding an object;
      // after a consumed array or object the parser rests on its end token and this does nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  /**
   * The getValueAs calls fall back to Jackson's defaults when a value cannot be converted: null
   * for strings, 0 for numbers and false for booleans, while a numeric string such as "12.5" still
   * gives 12.5.
   */
  public static void parseField(Validation instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("delivery_text".equals(fieldName)) {
      instance.setDeliveryString(jsonParser.getValueAsString(null));
    } else if ("delivery_sum".equals(fieldName)){
      instance.setDeliverySum(jsonParser.getValueAsDouble());
    } else if ("errors".equals(fieldName)){
      // Anything other than an array, JSON null included, sets the list to null, which
      // Validation's getter later turns into an empty list; a null entry inside the array is kept
      // as null.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<String> collection1 = new ArrayList<String>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          String value1;
          value1 = jsonParser.getValueAsString(null);
          collection1.add(value1);
        }
        instance.setErrors(collection1);
      } else{
        instance.setErrors(null);
      }
    } else if ("full_points".equals(fieldName)){
      instance.setFullPoints(jsonParser.getValueAsInt());
    } else if ("items".equals(fieldName)){
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<ValidateItem> collection1 = new ArrayList<ValidateItem>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          ValidateItem value1;
          // ValidateItem's mapper returns null for a non-object entry, and that null is added to
          // the list.
          value1 = ValidateItem$$JsonObjectMapper._parse(jsonParser);
          collection1.add(value1);
        }
        instance.setItems(collection1);
      } else{
        instance.setItems(null);
      }
    } else if ("max_wallet_payment".equals(fieldName)){
      instance.setMaxWalletPayment(jsonParser.getValueAsDouble());
    } else if ("new_order_gifts".equals(fieldName)){
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<CurrentOrderItem> collection1 = new ArrayList<CurrentOrderItem>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          CurrentOrderItem value1;
          value1 = CurrentOrderItem$$JsonObjectMapper._parse(jsonParser);
          collection1.add(value1);
        }
        instance.setNewOrderGifts(collection1);
      } else{
        instance.setNewOrderGifts(null);
      }
    } else if ("promos".equals(fieldName)){
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<ValidatePromo> collection1 = new ArrayList<ValidatePromo>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          ValidatePromo value1;
          value1 = ValidatePromo$$JsonObjectMapper._parse(jsonParser);
          collection1.add(value1);
        }
        instance.setPromos(collection1);
      } else{
        instance.setPromos(null);
      }
    } else if ("selectable_gifts".equals(fieldName)){
      // A single object rather than an array; it becomes null when the value is not an object.
      instance.setSelectableGifts(SelectableGift$$JsonObjectMapper._parse(jsonParser));
    } else if ("total_sum".equals(fieldName)){
      // The JSON key total_sum fills the sum field.
      instance.setSum(jsonParser.getValueAsDouble());
    } else if ("valid".equals(fieldName)){
      instance.setValid(jsonParser.getValueAsBoolean());
    } else if ("wallet_balance".equals(fieldName)){
      instance.setWalletBalance(jsonParser.getValueAsDouble());
    }
  }

  @Override
  public void serialize(Validation object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    _serialize(object, jsonGenerator, writeStartAndEnd);
  }

  /**
   * With writeStartAndEnd false only the fields are written, for a caller that has already opened
   * the object. Null strings, lists and gifts are left out, while the numbers and valid are always
   * written, so 0 and false appear in the output.
   */
  public static void _serialize(Validation object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.getDeliveryString() != null) {
      jsonGenerator.writeStringField("delivery_text", object.getDeliveryString());
    }
    jsonGenerator.writeNumberField("delivery_sum", object.getDeliverySum());
    // getErrors, getItems and getPromos put an empty list in place of null, so these three arrays
    // are always written, as [] when empty, while new_order_gifts is left out when null.
    final List<String> lslocalerrors = object.getErrors();
    if (lslocalerrors != null) {
      jsonGenerator.writeFieldName("errors");
      jsonGenerator.writeStartArray();
      // Null entries are dropped, so a list parsed from ["a", null] is written back as ["a"].
      for (String element1 : lslocalerrors) {
        if (element1 != null) {
          jsonGenerator.writeString(element1);
        }
      }
      jsonGenerator.writeEndArray();
    }
    jsonGenerator.writeNumberField("full_points", object.getFullPoints());
    final List<ValidateItem> lslocalitems = object.getItems();
    if (lslocalitems != null) {
      jsonGenerator.writeFieldName("items");
      jsonGenerator.writeStartArray();
      for (ValidateItem element1 : lslocalitems) {
        if (element1 != null) {
          ValidateItem$$JsonObjectMapper._serialize(element1, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    jsonGenerator.writeNumberField("max_wallet_payment", object.getMaxWalletPayment());
    final List<CurrentOrderItem> lslocalnew_order_gifts = object.getNewOrderGifts();
    if (lslocalnew_order_gifts != null) {
      jsonGenerator.writeFieldName("new_order_gifts");
      jsonGenerator.writeStartArray();
      for (CurrentOrderItem element1 : lslocalnew_order_gifts) {
        if (element1 != null) {
          CurrentOrderItem$$JsonObjectMapper._serialize(element1, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    final List<ValidatePromo> lslocalpromos = object.getPromos();
    if (lslocalpromos != null) {
      jsonGenerator.writeFieldName("promos");
      jsonGenerator.writeStartArray();
      for (ValidatePromo element1 : lslocalpromos) {
        if (element1 != null) {
          ValidatePromo$$JsonObjectMapper._serialize(element1, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    // getSelectableGifts is a plain field read, so the check and the write both see the same
    // object.
    if (object.getSelectableGifts() != null) {
      jsonGenerator.writeFieldName("selectable_gifts");
      SelectableGift$$JsonObjectMapper._serialize(object.getSelectableGifts(), jsonGenerator, true);
    }
    jsonGenerator.writeNumberField("total_sum", object.getSum());
    jsonGenerator.writeBooleanField("valid", object.isValid());
    jsonGenerator.writeNumberField("wallet_balance", object.getWalletBalance());
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
