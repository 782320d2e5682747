/*
 * Converts News between JSON and objects for LoganSquare. _parse checks that the parser is on an
 * object, then sends each field's value to parseField, which picks the setter by exact JSON key
 * and ignores unknown keys. _serialize writes the fields back in alphabetical key order. Strings
 * and the nullable start value are written only when non-null, while ints and booleans are always
 * written. A missing number therefore reads back as 0 and is written out as 0.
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
public final class News$$JsonObjectMapper extends JsonMapper<News> {
  @Override
  public News parse(JsonParser jsonParser) throws IOException {
    return _parse(jsonParser);
  }

  public static News _parse(JsonParser jsonParser) throws IOException {
    News instance = new News();
    // A new parser has no current token, so it advances to the first one. A nested call is already
    // positioned.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A non-object value such as null yields null. skipChildren jumps past an array value so
    // reading can go on after it.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // parseField reads only scalars, so an object or array under any key, known or not, is
      // skipped here to keep the loop on field names.
      jsonParser.skipChildren();
    }
    return instance;
  }

  public static void parseField(News instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("id".equals(fieldName)) {
      // getValueAsString(null) gives null for a JSON null and for object or array values. For
      // numbers or booleans it gives their text, so 42 becomes "42".
      instance.setId(jsonParser.getValueAsString(null));
    } else if ("image_url".equals(fieldName)){
      instance.setImageUrl(jsonParser.getValueAsString(null));
    } else if ("repeat_count".equals(fieldName)){
      // Numbers and numeric strings convert. Anything else, including a missing value, gives 0.
      instance.setRepeatCount(jsonParser.getValueAsInt());
    } else if ("repeat_every".equals(fieldName)){
      instance.setRepeatEvery(jsonParser.getValueAsInt());
    } else if ("showed".equals(fieldName)){
      // A number other than 0, or the string "true", reads as true. Otherwise the result is false.
      instance.setShowed(jsonParser.getValueAsBoolean());
    } else if ("showedInThisSession".equals(fieldName)){
      instance.setShowedInThisSession(jsonParser.getValueAsBoolean());
    } else if ("showedTimes".equals(fieldName)){
      instance.setShowedTimes(jsonParser.getValueAsInt());
    } else if ("start".equals(fieldName)){
      // start keeps null apart from 0: a JSON null becomes a null Long. Any other value goes
      // through getValueAsLong, so a non-numeric value becomes 0.
      instance.setStart(jsonParser.getCurrentToken() == JsonToken.VALUE_NULL ? null : Long.valueOf(jsonParser.getValueAsLong()));
    } else if ("start_count".equals(fieldName)){
      instance.setStartCount(jsonParser.getValueAsInt());
    } else if ("text".equals(fieldName)){
      instance.setText(jsonParser.getValueAsString(null));
    } else if ("title".equals(fieldName)){
      instance.setTitle(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(News object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    _serialize(object, jsonGenerator, writeStartAndEnd);
  }

  public static void _serialize(News object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.getId() != null) {
      jsonGenerator.writeStringField("id", object.getId());
    }
    if (object.getImageUrl() != null) {
      jsonGenerator.writeStringField("image_url", object.getImageUrl());
    }
    // These primitive fields are always written, even when they were never set.
    jsonGenerator.writeNumberField("repeat_count", object.getRepeatCount());
    jsonGenerator.writeNumberField("repeat_every", object.getRepeatEvery());
    jsonGenerator.writeBooleanField("showed", object.isShowed());
    jsonGenerator.writeBooleanField("showedInThisSession", object.isShowedInThisSession());
    jsonGenerator.writeNumberField("showedTimes", object.getShowedTimes());
    // Leaving start out when it is null lets a later parse restore null rather than 0.
    if (object.getStart() != null) {
      jsonGenerator.writeNumberField("start", object.getStart());
    }
    jsonGenerator.writeNumberField("start_count", object.getStartCount());
    if (object.getText() != null) {
      jsonGenerator.writeStringField("text", object.getText());
    }
    if (object.getTitle() != null) {
      jsonGenerator.writeStringField("title", object.getTitle());
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
