/*
 * Renders a plain-text table as one string: a title line, a header row, a dash separator, then one
 * row per data entry, or one blank row when the data is empty. Column widths come from the headers
 * and cells, with cell-driven widths capped at 50 characters.
 */
package com.ibm.appscan.cli.common.utils;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class ConsoleUtil {
	private static final String NEW_LINE = "\n";
	private static final String MARGIN_SPACE = " ";
	private static final String HORIZONTAL_SEPARATOR_CHAR = "-";
	private static final int MAX_COL_WIDTH = 50;

	public static String generateTable(String title, Object[] headers,
		List<Object[]> data) {
		int[] colWidths = new int[headers.length];

		// Determine the column width based on the width of the headers
		for (int h = 0; h < headers.length; h++) {
			// Headers must be Strings. The width starts at the header length even beyond 50,
			// though the format later cuts the printed text at 50.
			colWidths[h] = ((String) headers[h]).length();
		}

		// Determine the width based on the contents
		for (Object[] row : data) {
			// Cells must be Strings or null, and null cells leave the width unchanged.
			for (int c = 0; c < row.length; c++) {
				String cell = (String) row[c];
				if (cell != null && colWidths[c] < cell.length()) {
					if (cell.length() < MAX_COL_WIDTH) {
						colWidths[c] = cell.length();
					} else {
						colWidths[c] = MAX_COL_WIDTH;
					}
				}
			}
		}

		StringBuilder formatBuilder = new StringBuilder();
		StringBuilder rowBuilder = new StringBuilder();
		for (int s = 0; s < headers.length; s++) {
			if (s > 0) {
				rowBuilder.append(MARGIN_SPACE);
				formatBuilder.append(MARGIN_SPACE);
			}

			// For example, a width of 12 gives "%-12.50s", which pads to 12 characters and cuts at
			// 50.
			formatBuilder.append("%-" + colWidths[s] + "." + MAX_COL_WIDTH
				+ "s");
			// Dashes stop at 50 per column even when a long header makes the column wider.
			for (int i = 0; i < colWidths[s]; i++) {
				if (i < MAX_COL_WIDTH) {
					rowBuilder.append(HORIZONTAL_SEPARATOR_CHAR);
				}
			}

			if (s == headers.length - 1)
				formatBuilder.append(NEW_LINE);
		}

		String format = formatBuilder.toString();
		String rowSeparator = rowBuilder.toString();
		StringBuilder table = new StringBuilder();
		table.append(NEW_LINE + (title == null ? "" : title) + NEW_LINE);
		table.append(String.format(format, headers));
		table.append(rowSeparator + NEW_LINE);

		if (data.size() != 0) {
			for (Iterator<Object[]> iter = data.iterator(); iter.hasNext();) {
				Object[] dataRow = iter.next();
				// truncate the string if it exceeds the maximum
				for (int d = 0; d < dataRow.length; d++) {
					if (dataRow[d] == null)
						continue;
					String old = dataRow[d].toString();
					// A 60-character cell becomes its first 47 characters plus "...", exactly 50.
					// This writes into the caller's row array.
					if (old.length() > MAX_COL_WIDTH) {
						dataRow[d] = old.substring(0,
							Math.min(old.length(), MAX_COL_WIDTH - 3)) + "...";
					}
				}
				// Copying to headers.length pads short rows with nulls, which print as "null", and
				// drops extra cells, so the format gets one argument per column.
				table.append(String.format(format, Arrays.copyOf(dataRow, headers.length)));
			}
		} else {
			// add an empty row
			table.append(String.format(format, new Object[headers.length]));
		}
		return table.toString();
	}
}
