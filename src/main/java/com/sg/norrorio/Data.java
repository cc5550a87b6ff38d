/*
 * Loads a text resource into memory once, split into lines, and answers lookups by row. Each row
 * holds two space-separated file tokens followed by eight "x,y,w,h" rectangle tokens. Data is a
 * process-wide singleton: the first getData call must pass a stream, and later calls return the
 * same instance and ignore their argument.
 */
package com.sg.norrorio;

import android.graphics.RectF;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class Data {
	private String[] allDataLines;
	
	private static Data dataSingleton = null;
	
	private Data(InputStream dataFile) {
		String fileStr = "";
		
		try {
			// available() sizes the buffer, a single read fills it, and the bytes are decoded as
			// UTF-8 and split into lines.
			int fileSize = dataFile.available();
			byte[] buffer = new byte[fileSize];
			
			dataFile.read(buffer);
			fileStr = new String(buffer, "UTF-8");
		} catch (IOException e) {
			Log.v("IOException", e.getMessage());
		}
		
		allDataLines = fileStr.split("\n", 0);
	}
	
	
	public static Data getData(InputStream dataFile) {
		if (dataSingleton == null) {
			if (dataFile == null)
				throw new IllegalArgumentException();
			else
				dataSingleton = new Data(dataFile);
		}
		return dataSingleton;
	}
	
	public String getFileName(int rowIndex, int fileIndex) {
		if (rowIndex >= allDataLines.length)
			throw new IllegalArgumentException();
		
		String[] tokens = allDataLines[rowIndex].split(" ", 0);
		
		if (fileIndex != 0 && fileIndex != 1)
			throw new IllegalArgumentException();	
		else {
			// Returns token 0 or 1 without its last four characters.
			return tokens[fileIndex].substring(0, tokens[fileIndex].length() - 4);
		}
	}
	
	public RectF getRect(int rowIndex, int rectIndex) {
		if (rowIndex >= allDataLines.length)
			throw new IllegalArgumentException();
		
		if (rectIndex > 7 || rectIndex < 0)
			throw new IllegalArgumentException();
		else {
			String[] tokens = allDataLines[rowIndex].split(" ", 0);
			// rectIndex 0..7 selects tokens 2..9. The last two numbers are width and height, so
			// "10,20,30,40" gives RectF(10, 20, 40, 60).
			String[] coord = tokens[rectIndex + 2].split(",", 0);
		
			int x0 = Integer.parseInt(coord[0]);
			int y0 = Integer.parseInt(coord[1]);
		
			int deltaX = Integer.parseInt(coord[2]);
			int deltaY = Integer.parseInt(coord[3]);
		
			return new RectF(x0, y0, x0 + deltaX, y0 + deltaY);
		}
	}
}
