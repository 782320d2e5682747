/*
 * Converts GiftResponse to and from JSON with the Jackson streaming API. parse reads the object's
 * fields one by one and hands each one to parseField. serialize writes "text" and "url" only when
 * they are not null. The instance methods just forward to the static ones, so other mappers can
 * call those directly on a parser or generator they share.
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
public final class GiftResponse$$JsonObjectMapper extends JsonMapper<GiftResponse> {
  @Override
  public GiftResponse parse(JsonParser jsonParser) throws IOException {
    return _parse(jsonParser);
  }

  public static GiftResponse _parse(JsonParser jsonParser) throws IOException {
    GiftResponse instance = new GiftResponse();
    // A parser that has not started yet has no current token, so it is moved forward once. A
    // parser that an enclosing mapper has already positioned is left where it is.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Any value that is not an object, such as a JSON null or a string, is skipped and gives null
    // rather than an empty GiftResponse.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // If parseField ignored a nested object or array, this skips the rest of it, so an unknown
      // field like {"extra":{...}} does not throw the loop off.
      jsonParser.skipChildren();
    }
    return instance;
  }

  public static void parseField(GiftResponse instance, String fieldName, JsonParser jsonParser) throws IOException {
    // Unknown names fall through without effect. getValueAsString(null) gives null for a JSON null
    // and for an object or array value.
    if ("text".equals(fieldName)) {
      instance.setText(jsonParser.getValueAsString(null));
    } else if ("url".equals(fieldName)){
      instance.setUrl(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(GiftResponse object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    _serialize(object, jsonGenerator, writeStartAndEnd);
  }

  public static void _serialize(GiftResponse object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // Passing false lets a caller that has already opened an object add these two fields to it.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.getText() != null) {
      jsonGenerator.writeStringField("text", object.getText());
    }
    if (object.getUrl() != null) {
      jsonGenerator.writeStringField("url", object.getUrl());
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
