package com.nornetec.arielle.csv;

import com.nornetec.arielle.monitoring.MonitoringData;
import com.nornetec.arielle.monitoring.SeriesKey;
import com.nornetec.arielle.monitoring.SeriesKeyUtil;
import com.nornetec.arielle.util.StringUtils;
import com.google.common.collect.ImmutableList;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CsvReader
{

	private static final Logger logger = LoggerFactory.getLogger(CsvReader.class);

	private final BufferedReader bufferedReader;

	private int lineNumber;

	private String[] header;


	public CsvReader(InputStream in)
	{
		try
		{
			this.bufferedReader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		}
		catch (UnsupportedEncodingException e)
		{
			throw new RuntimeException("Error reading CSV.", e);
		}
	}

	public CsvReader(File file) throws FileNotFoundException
	{
		try
		{
			InputStreamReader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
			this.bufferedReader = new BufferedReader(reader);
		}
		catch (UnsupportedEncodingException e)
		{
			throw new RuntimeException("Error reading CSV.", e);
		}
	}


	/**
	 * Consumes the header line first, then returns all remaining lines as records; the reader is
	 * closed afterwards, so each instance parses only once.
	 */
	public Iterable<String[]> parseRecords() throws IOException
	{
		parseColumnsHeader();

		List<String[]> recordList = new ArrayList<String[]>();
		String[] record;
		while ((record = parseRecord()) != null)
		{
			recordList.add(record);
		}
		close();
		return recordList;
	}


	/**
	 * A limit of zero or less reads every record; otherwise at most limit records become samples,
	 * numbered from zero.
	 */
	public MonitoringData parseMonitoringData(int limit) throws IOException
	{
		parseColumnsHeader();

		// Extra columns beyond the header are dropped, and a short record leaves the remaining
		// series without a sample at that index.
		MonitoringData monitoringData = new MonitoringData(getSeriesKeys());
		ImmutableList<SeriesKey> seriesKeys = getSeriesKeys();

		String[] record;

		// parseRecord runs before the limit test, so one record past the limit is read and
		// discarded before stopping.
		for (int sampleIndex = 0; ((record = parseRecord()) != null) && (limit <= 0 || sampleIndex < limit); sampleIndex++)
		{
			for (int i = 0; i < Math.min(seriesKeys.size(), record.length); i++)
			{
				SeriesKey seriesKey = seriesKeys.get(i);
				monitoringData.addSample(sampleIndex, seriesKey, record[i]);
			}
		}

		close();

		return monitoringData;
	}


	public ImmutableList<SeriesKey> parseSeriesKeys() throws IOException
	{
		parseColumnsHeader();
		close();
		return getSeriesKeys();
	}


	private void close()
	{
		try
		{
			bufferedReader.close();
		}
		catch (IOException e)
		{
			logger.error("Closing readers", e);
		}
	}


	private void parseColumnsHeader() throws IOException
	{
		// Header errors are reported as line 0; record line numbers also start at 0, so the first
		// data line is also reported as 0.
		header = split(readLine(), 0);
	}


	private String[] parseRecord() throws IOException
	{
		String[] record;

		String line;
		if ((line = readLine()) != null)
		{
			record = split(line, lineNumber);
			lineNumber++;
		}
		else
		{
			record = null;
		}
		return record;
	}


	/**
	 * Splits the String and removes surrounding quotes from the data items.
	 * 
	 * @param s
	 *            text to split
	 * @return list of data items in the text
	 */
	static String[] split(String s, int lineNumber)
	{
		// An empty line, or end of input, gives a zero-length array, so parseRecords keeps blank
		// lines as empty records.
		if (StringUtils.isEmptyOrNull(s))
		{
			return new String[] {};
		}

		// Split on separators that are not inside quotes
		String[] parts = s.split(CsvConstants.SEPARATOR_CHAR + "(?=([^\"]*\"[^\"]*\")*[^\"]*$)", -1);

		for (int i = 0; i < parts.length; i++)
		{
			parts[i] = removeQuotes(parts[i], lineNumber);
		}

		return parts;
	}


	public String readLine() throws IOException
	{
		return bufferedReader.readLine();
	}


	/**
	 * Handles dubious CSV that has none, all or some columns quoted. <br/>
	 * Removes the surrounding quotes of a column and unescapes doubled quotes
	 * inside it. Returns null for a null or empty column.
	 */
	public static String removeQuotes(String piece, int lineNumber)
	{
		// Empty columns become null, so "1;;3" yields {"1", null, "3"}.
		if (piece == null || piece.length() == 0)
		{
			return null;
		}

		// If the column starts with quote
		if (piece.charAt(0) == CsvConstants.QUOTE_CHAR)
		{
			// The column must end with quote
			if (piece.charAt(piece.length() - 1) != CsvConstants.QUOTE_CHAR)
			{
				throw new IllegalArgumentException("Ending quote missing on a column on line " + lineNumber);
			}

			// Remove surrounding quotes
			piece = piece.substring(1, piece.length() - 1);

			// If the data does not contain embedded quotes
			if (!piece.contains(CsvConstants.QUOTE))
			{
				return piece;
			}

			// Split on escaped (doubled) quotes
			String[] parts = piece.split(CsvConstants.QUOTE_ESCAPED, -1);
			for (String part : parts)
			{
				// A single quote left over was not escaped
				if (part.contains(CsvConstants.QUOTE))
				{
					throw new IllegalArgumentException("Quote incorrectly quoted on a column on line " + lineNumber);
				}
			}

			// Restore unescaped quotes
			piece = StringUtils.join(CsvConstants.QUOTE, parts);
			return piece;
		}
		// If the column does not start with a quote
		else
		{
			if (piece.contains(CsvConstants.QUOTE))
			{
				throw new IllegalArgumentException("Data contains quotes but whole column entry is not quoted on line "
						+ lineNumber);
			}
			return piece;
		}
	}


	private SeriesKey getSeriesKey(String header)
	{
		return SeriesKeyUtil.parseByName(header);
	}


	/**
	 * parseColumnsHeader must run first; until then header is null and this throws
	 * NullPointerException.
	 */
	public ImmutableList<SeriesKey> getSeriesKeys()
	{
		ImmutableList.Builder<SeriesKey> builder = ImmutableList.<SeriesKey>builder();
		for (String headerPart : header)
		{
			builder.add(getSeriesKey(headerPart));
		}
		return builder.build();
	}


}
