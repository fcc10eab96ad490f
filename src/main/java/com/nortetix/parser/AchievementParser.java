/*
 * Reads achievement definitions from the achievements.xml asset with SAX and keeps each
 * achievement's achieved state in a ".achievement" file. loadAchievement must run before
 * loadAchievedAchievements, because saved values are matched to achievements by position: line n
 * of the file sets the nth achievement in XML order. saveAchievedAchievements writes the list back
 * in that same order, one integer per line.
 */
package com.nortetix.parser;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.ParserAdapter;

public class AchievementParser extends DefaultHandler{
	Achievement currentAchievement;
	StringBuffer currentValue = null;
	public ArrayList<Achievement> achievements;
	FileIO files;
	
	public AchievementParser(Context c){
		achievements = new ArrayList<Achievement>();
		files = new AndroidFileIO(c);
	}
	@Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
		currentValue = new StringBuffer();
		// Only achievement elements create entries; any other element just resets the text buffer.
		// Each new entry starts with achieved set to 0.
		if (localName.equalsIgnoreCase("achievement")) {
			currentAchievement = new Achievement();
			currentAchievement.name = attributes.getValue("name");
			currentAchievement.icon = attributes.getValue("icon");
			currentAchievement.iconOff = attributes.getValue("iconOff");
			currentAchievement.description = attributes.getValue("description");
			currentAchievement.achieved = 0;
			achievements.add(currentAchievement);
		}
    }
	@Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
    }
	@Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        currentValue.append(ch, start, length);
    }
	public void loadAchievedAchievements(){
		BufferedReader in = null;
		// An IOException or a non-numeric line ends loading quietly, and any values read before it
		// are kept.
		try{
			in = new BufferedReader(new InputStreamReader(files.readFile(".achievement")));
			String line = in.readLine();
			int i = 0;
			while( line != null){
				// The line index maps to the list index; for example, a third line of "1" sets the
				// third achievement's achieved value to 1.
				achievements.get(i).achieved = Integer.valueOf(line);
				i++;
				line = in.readLine();
			}
		}catch(IOException e){
			
		}catch(NumberFormatException e){
			
		}finally{
			try{
				// If the file could not be opened, in is still null, so the current values (all 0
				// right after a fresh parse) are written out to create the file.
				if(in != null)
					in.close();
				else
					saveAchievedAchievements();
			}catch(IOException e){}
		}
	}
	public void saveAchievedAchievements(){
		BufferedWriter out = null;
		try{
			out = new BufferedWriter(new OutputStreamWriter(files.writeFile(".achievement")));
			for(int i =0; i< achievements.size(); i++){
				out.write( String.valueOf(achievements.get(i).achieved) );
				out.newLine();
			}
		}catch(IOException e){
			
		}finally{
			try{
				if(out != null)
					out.close();
			}catch(IOException e){}
		}
	}
	public synchronized void loadAchievement(Context c) throws Exception{
		SAXParserFactory spf = SAXParserFactory.newInstance();
        SAXParser sp = spf.newSAXParser();
        // ParserAdapter wraps the SAX1 parser so that this handler receives SAX2 content events.
        ParserAdapter pa = new ParserAdapter(sp.getParser());

        pa.setContentHandler(this);
        InputSource is = new InputSource(c.getResources().getAssets().open("achievements.xml"));
		// The finally block closes the asset stream even when parsing throws.
		try{
			pa.parse(is);
		}finally{
			is.getByteStream().close();
		}
	}
}
