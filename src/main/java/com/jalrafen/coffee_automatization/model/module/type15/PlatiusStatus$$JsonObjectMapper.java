/*
 * Converts a PlatiusStatus to and from a JSON object keyed authorized, barcode_info and
 * payment_code, reading one field at a time from a Jackson parser. The overridden parse and
 * serialize only delegate to the static _parse and _serialize, which other mappers can call
 * directly when this object is nested in theirs. The barcode_info value is passed to the
 * BarCodeInfo mapper in both directions, at the same parser or generator position.
 */
package com.jalrafen.coffee_automatization.model.module.type15;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import java.io.IOException;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;

@SuppressWarnings("unsafe")
public final class PlatiusStatus$$JsonObjectMapper extends JsonMapper<PlatiusStatus> {
  @Override
  public PlatiusStatus parse(JsonParser jsonParser) throws IOException {
    return _parse(jsonParser);
  }

  public static PlatiusStatus _parse(JsonParser jsonParser) throws IOException {
    PlatiusStatus instance = new PlatiusStatus();
    // A fresh parser has no current token yet; when called for a nested value the caller is
    // already on START_OBJECT, so no token is lost.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A value that is not an object, such as null, a string or an array, yields null; skipChildren
    // steps over an array so the caller's next token is correct.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips an object or array value that parseField did not read, so an unknown key such as
      // {"extra":{...}} cannot derail the loop; after a nested _parse the token is END_OBJECT and
      // nothing is skipped.
      jsonParser.skipChildren();
    }
    return instance;
  }

  public static void parseField(PlatiusStatus instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("authorized".equals(fieldName)) {
      // A missing key keeps false; Jackson reads a non-zero number as true.
      instance.setAuthorized(jsonParser.getValueAsBoolean());
    } else if ("barcode_info".equals(fieldName)){
      // A non-object value stores null here, but getBarCodeInfo later replaces it with an empty
      // BarCodeInfo.
      instance.setBarCodeInfo(BarCodeInfo$$JsonObjectMapper._parse(jsonParser));
    } else if ("payment_code".equals(fieldName)){
      instance.setPaymentCode(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(PlatiusStatus object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    _serialize(object, jsonGenerator, writeStartAndEnd);
  }

  public static void _serialize(PlatiusStatus object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    jsonGenerator.writeBooleanField("authorized", object.isAuthorized());
    // getBarCodeInfo creates an empty BarCodeInfo when none is set, so this check always passes
    // and barcode_info is always written.
    if (object.getBarCodeInfo() != null) {
      jsonGenerator.writeFieldName("barcode_info");
      BarCodeInfo$$JsonObjectMapper._serialize(object.getBarCodeInfo(), jsonGenerator, true);
    }
    if (object.getPaymentCode() != null) {
      jsonGenerator.writeStringField("payment_code", object.getPaymentCode());
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
