/*
 * Converts a Payment to and from a JSON object with the keys binding_id, client_id, return_url,
 * type_id and wallet_payment. Parsing walks the object one key at a time and passes each value to
 * parseField. Writing emits the three strings only when they are set, but always writes the type
 * and the wallet amount, so an untouched Payment serializes as type 0 with wallet 0.0.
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

@SuppressWarnings("unsafe")
public final class Payment$$JsonObjectMapper extends JsonMapper<Payment> {
  @Override
  public Payment parse(JsonParser jsonParser) throws IOException {
    return _parse(jsonParser);
  }

  public static Payment _parse(JsonParser jsonParser) throws IOException {
    Payment instance = new Payment();
    // A fresh parser has no current token until the first nextToken, so callers may pass either a
    // new parser or one already on the object's start.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Anything other than an object, such as null, a number or an array, yields null; skipChildren
    // steps over an array so the stream stays aligned for the caller.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // An unmapped key whose value is an object or array is skipped whole here, so the next
      // nextToken lands on a key or on the closing brace.
      jsonParser.skipChildren();
    }
    return instance;
  }

  public static void parseField(Payment instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("binding_id".equals(fieldName)) {
      instance.setBindingID(jsonParser.getValueAsString(null));
    } else if ("client_id".equals(fieldName)){
      instance.setClientID(jsonParser.getValueAsString(null));
    } else if ("return_url".equals(fieldName)){
      instance.setReturnURL(jsonParser.getValueAsString(null));
    } else if ("type_id".equals(fieldName)){
      // getValueAsInt and getValueAsDouble fall back to 0 for values they cannot convert, such as
      // null or a non-numeric string.
      instance.setTypeID(jsonParser.getValueAsInt());
    } else if ("wallet_payment".equals(fieldName)){
      instance.setWallet(jsonParser.getValueAsDouble());
    }
  }

  @Override
  public void serialize(Payment object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    _serialize(object, jsonGenerator, writeStartAndEnd);
  }

  public static void _serialize(Payment object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // With writeStartAndEnd false only the fields are written, for a caller that has already
    // opened the surrounding object.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.getBindingID() != null) {
      jsonGenerator.writeStringField("binding_id", object.getBindingID());
    }
    if (object.getClientID() != null) {
      jsonGenerator.writeStringField("client_id", object.getClientID());
    }
    if (object.getReturnURL() != null) {
      jsonGenerator.writeStringField("return_url", object.getReturnURL());
    }
    jsonGenerator.writeNumberField("type_id", object.getTypeID());
    jsonGenerator.writeNumberField("wallet_payment", object.getWallet());
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
