package com.nornetec.arielle.csv;

import com.google.common.base.Charsets;

import java.nio.charset.Charset;

public class CsvConstants
{


	/**
	 * Column separator used in the CSV data format.
	 */
	public final static String SEPARATOR = ";";

	/**
	 * Records end with CR LF, which the writer always emits; the reader's readLine also accepts
	 * bare LF or CR.
	 */
	public final static String LINEFEED = "\r\n";

	public final static char[] LINEFEED_CHARS = LINEFEED.toCharArray();

	public static final char[] SEPARATOR_CHARS = SEPARATOR.toCharArray();

	public static final char SEPARATOR_CHAR = SEPARATOR.charAt(0);

	public static final String QUOTE = "\"";

	/**
	 * A quote inside a quoted column is written twice, so a"b becomes "a""b".
	 */
	public static final String QUOTE_ESCAPED = QUOTE + QUOTE;

	public static final char QUOTE_CHAR = QUOTE.charAt(0);


	/**
	 * Character encoding of the CSV data.
	 */
	public final static Charset ENCODING = Charsets.UTF_8;

}
