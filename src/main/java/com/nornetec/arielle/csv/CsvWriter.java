package com.nornetec.arielle.csv;

import com.nornetec.arielle.monitoring.MonitoringData;
import com.nornetec.arielle.monitoring.Series;
import com.nornetec.arielle.monitoring.SeriesKey;
import com.nornetec.arielle.monitoring.SeriesKeyUtil;
import com.nornetec.arielle.monitoring.keys.UndefinedKey;
import com.nornetec.arielle.util.StringUtils;
import com.google.common.base.Charsets;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * Writes monitoring data as CSV, for example with 
 * 	<code>
 * 	CsvWriter writer = new CsvWriter(outputStream, monitoringData);
 *  writer.write();
 *  </code>
 *  </pre>
 */
public class CsvWriter
{

	public final MonitoringData data;

	public final OutputStream output;

	private String separator;


	public CsvWriter(OutputStream output, MonitoringData data)
	{
		this.output = output;
		this.data = data;
		this.separator = CsvConstants.SEPARATOR;
	}


	public void write() throws IOException
	{
		writeHeader();
		writeData(0);
	}


	/**
	 * @param skipRows
	 *            :Example if 2 then the first two rows of data are removed
	 * @throws IOException
	 */
	public void writeData(int skipRows) throws IOException
	{
		// Rows run to the longest series; shorter series give null values, written as empty
		// columns.
		int maxSampleCount = 0;
		for (Series s : data.getSeriesMap().values())
		{
			maxSampleCount = Math.max(s.getSamples().size(), maxSampleCount);
		}

		// Rows before skipRows are not written; a skipRows at or above the row count writes
		// nothing.
		for (int sampleIndex = skipRows; sampleIndex < maxSampleCount; sampleIndex++)
		{
			List<String> quotedRowStrings = new ArrayList<String>(data.getSeriesMap().size());
			for (Series s : data.getSeriesMap().values())
			{
				quotedRowStrings.add(addQuotesIfNeeded(s.getValue(sampleIndex)));
			}
			// Trailing empty columns are dropped, so {"1","",""} writes "1"; an all-empty row
			// still writes one empty column.
			String line = StringUtils.join(separator, quotedRowStrings, 0, countIncludingAllNonEmpty(quotedRowStrings))
					+ CsvConstants.LINEFEED;
			write(line);
		}
	}


	public void writeHeader() throws IOException
	{
		keySanityCheck();

		List<String> quotedHeaderStrings = new ArrayList<String>();

		for (Series s : data.getSeriesMap().values())
		{
			quotedHeaderStrings.add(addQuotesIfNeeded(s.getKey().getName()));
		}

		// The header joins every column even when data rows trim trailing empties, so rows may
		// have fewer columns than the header.
		String header = StringUtils.join(separator, quotedHeaderStrings) + CsvConstants.LINEFEED;
		write(header);
	}


	/**
	 * Counts the values up to and including the last non-empty one, at least 1.
	 */
	public static int countIncludingAllNonEmpty(List<String> quotedRowStrings)
	{
		// Scans from the end, e.g. {"a","","b",""} returns 3.
		for (int count = quotedRowStrings.size(); count > 0; count--)
		{
			String value = quotedRowStrings.get(count - 1);
			if (value != null && value.length() > 0)
			{
				return count;
			}
		}
		return 1;
	}


	public static String addQuotes(String value)
	{
		if (value.contains("\""))
		{
			value = escapeDoubleQuotes(value);
		}

		return "\"" + value + "\"";
	}


	/**
	 * Adds surrounding quotes only if the value contains embedded quotes, a
	 * comma, a semi-colon or a tab.
	 * 
	 * @param value
	 *            to protect
	 * @return protected value, if it was necessary
	 */
	public static String addQuotesIfNeeded(String value)
	{
		if (value == null)
		{
			return "";
		}
		else if (value.contains("\"") || value.contains(";") || value.contains(",") || value.contains("\t"))
		{
			return "\"" + escapeDoubleQuotes(value) + "\"";
		}

		return value;
	}


	/**
	 * Replaces each double quote with two double quotes
	 */
	public static String escapeDoubleQuotes(String val)
	{
		return val.replace("\"", "\"\"");
	}


	private void keySanityCheck()
	{
		for (Series series : data.getSeriesMap().values())
		{
			if (series.getKey().getClass() != UndefinedKey.class)
			{
				SeriesKey parsed = SeriesKeyUtil.parseByName(series.getKey().getName());
				if (parsed != null && parsed.equals(series.getKey()) == false)
				{
					// The key name does not parse back to the same key
				}
			}
		}
	}


	private void write(String data) throws IOException
	{
		byte[] bytes = data.getBytes(CsvConstants.ENCODING);
		output.write(bytes, 0, bytes.length);
		// Flushes after every line, so each header and row reaches the stream as soon as it is
		// written.
		output.flush();
	}


	public void setSeparator(String separator)
	{
		this.separator = separator;
	}


	public static byte[] toBytes(MonitoringData data) throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		CsvWriter writer = new CsvWriter(baos, data);
		writer.write();
		try
		{
			baos.flush();
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
		return baos.toByteArray();
	}


	public static String toString(MonitoringData data) throws IOException
	{
		return new String(toBytes(data), Charsets.UTF_8);
	}


	/**
	 * Converts (hacks, really) linefeeds to java linefeeds. For use in unit
	 * tests.
	 */
	public static String toStringJavaLineFeeds(MonitoringData data) throws IOException
	{
		String str = toString(data);
		// The replaceAll doubles backslashes, but CR LF contains none, so every CR LF is simply
		// replaced by "\n".
		str = str.replace(CsvConstants.LINEFEED.replaceAll("\\\\", "\\\\\\\\"), "\n");
		return str;
	}

}
