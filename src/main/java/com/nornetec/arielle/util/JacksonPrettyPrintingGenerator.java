/*
 * Serializes values as pretty-printed JSON through one JsonGenerator, created at construction over
 * the output stream and given an indenting printer. Each writeValue call goes through that same
 * generator. The deprecated constructor writes into an in-memory buffer, and toByteArray and
 * toString read that buffer back, which works only when the stream is a ByteArrayOutputStream.
 */
package com.nornetec.arielle.util;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Charsets;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class JacksonPrettyPrintingGenerator {

  private final ObjectMapper mapper;
  private final OutputStream outputStream;
  /**
   * Not final because it is assigned in the helper below rather than directly in the constructors.
   */
  private JsonGenerator jsonGenerator;

  
  public JacksonPrettyPrintingGenerator(ObjectMapper mapper, OutputStream outputStream) {
    this.mapper = mapper;
    this.outputStream = outputStream;
    // Must run before setPrettyPrinter, since the generator stays null until it is created here.
    initWithStringWriter();
    jsonGenerator.setPrettyPrinter(JacksonPrettyPrinterUtil.getPrettyPrinter());
  }

  
  @Deprecated // Use constructor with OutputStream
  public JacksonPrettyPrintingGenerator(ObjectMapper mapper) {
    this.mapper = mapper;
    this.outputStream = new ByteArrayOutputStream();
    initWithStringWriter();
    jsonGenerator.setPrettyPrinter(JacksonPrettyPrinterUtil.getPrettyPrinter());
  }

  private void initWithStringWriter() {
    try {
      // A generator built on an OutputStream writes UTF-8, which matches the decoding in toString.
      jsonGenerator = mapper.getFactory().createGenerator(outputStream);
    } catch (IOException e) {
      throw new RuntimeException("Creating Jackson JsonGenerator failed", e);
    }
  }

  public void writeValue(Object data) {
    try {
      mapper.writeValue(jsonGenerator, data);
    } catch (JsonGenerationException e) {
      throw new RuntimeException("Jackson writeValue failed", e);
    } catch (JsonMappingException e) {
      throw new RuntimeException("Jackson writeValue failed", e);
    } catch (IOException e) {
      throw new RuntimeException("Jackson writeValue failed", e);
    }
  }

  @Deprecated // Does not work when using other than ByteArrayOutputStream
  public byte[] toByteArray() {
    // Throws ClassCastException when the stream given to the constructor is not a
    // ByteArrayOutputStream.
    ByteArrayOutputStream bos = (ByteArrayOutputStream) outputStream;
    return bos.toByteArray();
  }

  @Override
  @Deprecated // Does not work when using other than ByteArrayOutputStream
  public String toString() {
    ByteArrayOutputStream bos = (ByteArrayOutputStream) outputStream;
    return new String(bos.toByteArray(), Charsets.UTF_8);
  }
}
