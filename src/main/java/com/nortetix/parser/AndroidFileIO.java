/*
 * Implements FileIO over the context's private files. A read throws an IOException when the file
 * is absent, a write replaces an existing file, and the caller must close each stream.
 */
package com.nortetix.parser;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes the app's private files.
 */
public class AndroidFileIO implements FileIO {
	Context context;

	public AndroidFileIO(Context c){
		context = c;
	}
	@Override
	public InputStream readFile(String fileName) throws IOException {
		return context.openFileInput(fileName);
	}
	@Override
	public OutputStream writeFile(String fileName) throws IOException {
		return context.openFileOutput(fileName, Context.MODE_PRIVATE);
	}
}
