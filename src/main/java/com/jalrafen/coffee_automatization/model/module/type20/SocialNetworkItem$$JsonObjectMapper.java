/*
 * Reads and writes a SocialNetworkItem as a JSON object with the string keys icon and reference.
 * _parse checks that the value is an object, then hands each field to parseField by key;
 * _serialize writes only the non-null strings. The overridden parse and serialize only forward to
 * these static methods, which the SocialNetworks mapper calls for each array element.
 */
package com.jalrafen.coffee_automatization.model.module.type20;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import java.io.IOException;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;

@SuppressWarnings("unsafe")
public final class SocialNetworkItem$$JsonObjectMapper extends JsonMapper<SocialNetworkItem> {
  @Override
  public SocialNetworkItem parse(JsonParser jsonParser) throws IOException {
    return _parse(jsonParser);
  }

  public static SocialNetworkItem _parse(JsonParser jsonParser) throws IOException {
    SocialNetworkItem instance = new SocialNetworkItem();
    // Moves a fresh parser onto its first token; inside an array the caller is already on
    // START_OBJECT.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A non-object element, such as a string or null, yields null and the enclosing list stores
    // that null.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Steps over an unread nested value under an unknown key so the next iteration reads a field
      // name.
      jsonParser.skipChildren();
    }
    return instance;
  }

  public static void parseField(SocialNetworkItem instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("icon".equals(fieldName)) {
      // Null or nested values become null, because getValueAsString returns the given default for
      // them.
      instance.setIcon(jsonParser.getValueAsString(null));
    } else if ("reference".equals(fieldName)){
      instance.setReference(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(SocialNetworkItem object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    _serialize(object, jsonGenerator, writeStartAndEnd);
  }

  public static void _serialize(SocialNetworkItem object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // A null string is omitted instead of written as JSON null, so {"icon":null} comes back as {}.
    if (object.getIcon() != null) {
      jsonGenerator.writeStringField("icon", object.getIcon());
    }
    if (object.getReference() != null) {
      jsonGenerator.writeStringField("reference", object.getReference());
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
