/*
 * Parses the bots.xml asset with a SAX parser, wrapped in a ParserAdapter so that this handler
 * receives startElement calls. Each bot element appends one Bot, and a missing attribute is stored
 * as null.
 */
package com.nortetix.parser;

import android.content.Context;

import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.ParserAdapter;

/**
 * SAX handler that builds one Bot per "bot" element of bots.xml, from its attributes.
 */
public class BotParser extends DefaultHandler{
	public ArrayList<Bot> bots;

	public BotParser(){
		bots = new ArrayList<Bot>();
	}
	@Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
		if (localName.equalsIgnoreCase("bot")) {
			Bot bot = new Bot();
			bot.name = attributes.getValue("name");
			bot.avatar = attributes.getValue("avatar");
			bots.add(bot);
		}
    }
	/**
	 * Appends to bots rather than replacing it, so calling this twice on one instance lists every
	 * bot twice. synchronized keeps two loads from interleaving on the shared list.
	 */
	public synchronized void loadBots(Context c) throws Exception{
		SAXParserFactory spf = SAXParserFactory.newInstance();
        SAXParser sp = spf.newSAXParser();
        ParserAdapter pa = new ParserAdapter(sp.getParser());

        pa.setContentHandler(this);
        InputSource is = new InputSource(c.getResources().getAssets().open("bots.xml"));
		// The finally block closes the asset stream even when parsing throws.
		try{
			pa.parse(is);
		}finally{
			is.getByteStream().close();
		}
	}
}
