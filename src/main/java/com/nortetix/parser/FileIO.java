/*
 * Opens named files as streams; AndroidFileIO backs it with app-private storage, and callers close
 * the streams.
 */
package com.nortetix.parser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface FileIO {
	public InputStream readFile(String fileName) throws IOException;
	public OutputStream writeFile(String fileName) throws IOException;
}
