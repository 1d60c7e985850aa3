/*
 * Reads a text file line by line in the given charset and returns all its lines as a list, or null
 * if opening or reading fails.
 */
package com.ixsania.mi.utils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {

	/**
	 * The file's lines, or null when it can't be read.
	 */
	public static List<String> readFileToList(String path, String charset) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					new FileInputStream(path), charset));
			List<String> lines = new ArrayList<String>();
			String line;
			// readLine strips line terminators, so each entry is a line without its ending; an
			// empty file gives an empty list, not null.
			while ((line = reader.readLine()) != null) {
				lines.add(line);
			}
			reader.close();
			return lines;
		} catch (Exception e) {
			return null;
		}
	}
}
