/*
 * Supplies Jackson pretty printers whose object indentation is a line break followed by two spaces
 * per nesting level. The indenter is shared, and a fresh printer is built on each request.
 */
package com.nornetec.arielle.util;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;

import java.io.IOException;

public class JacksonPrettyPrinterUtil {

  public static final DefaultPrettyPrinter.Indenter NICE_INDENTER = new JacksonIndenter();

  private static class JacksonIndenter implements DefaultPrettyPrinter.Indenter {

    private static final char[] SPACES = new char[]{' ', ' '}; // Two spaces

    @Override
    public boolean isInline() {
      // false tells the printer that this indenter writes line breaks.
      return false;
    }

    @Override
    public void writeIndentation(JsonGenerator jsonGenerator, int level) throws IOException,
        JsonGenerationException {
      // At level 2 this writes a newline followed by four spaces.
      jsonGenerator.writeRaw("\n");
      for (int i = 0; i < level; i++) {
        jsonGenerator.writeRaw(SPACES, 0, SPACES.length);
      }
    }
  }

  /**
   * @return Newly constructed pretty printer, always return new instance.
   */
  public static DefaultPrettyPrinter getPrettyPrinter() {
    DefaultPrettyPrinter prettyPrinter = new DefaultPrettyPrinter();
    // Only object indentation is replaced. Arrays keep the printer's default indenter.
    prettyPrinter.indentObjectsWith(JacksonPrettyPrinterUtil.NICE_INDENTER);
    return prettyPrinter;
  }
}
