/*
 * Builds Question objects from the quizz.xml asset with a SAX handler that acts on closing tags.
 * characters gathers the text since the latest opening tag. A closing Question starts a new
 * question with that text, each closing choice adds an answer to it, and a closing image sets the
 * picture and only then adds the question to the list.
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

public class QuestionsParser extends DefaultHandler{
	StringBuffer currentValue = null;
	
	public Question question;
	public Answer answer;
	public ArrayList<Question> questions;
	public int choiceOffset = 0;
	public int nextQuestionId = 0;
	
	public QuestionsParser(){
		questions = new ArrayList<Question>();
	}
	@Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
		// The buffer restarts at each opening tag, so a closing tag sees only the text that came
		// after the most recent opening tag.
		currentValue = new StringBuffer();
    }
	@Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
		if (localName.equalsIgnoreCase("Question")){
			question = new Question();
			this.question.questionText = currentValue.toString();
			// Resetting the offset for each question makes the first choice after each Question
			// the correct answer: for choices "A", "B" and "C", only "A" gets isTrue set to true.
			choiceOffset = 0;
			// IDs count from 0 per Question element, and nextQuestionId is never reset, so a second
			// parse continues the numbering.
			this.question.id = nextQuestionId;
			nextQuestionId++;
		}else if (localName.equalsIgnoreCase("choice")){
			this.answer = new Answer();
			if(choiceOffset == 0){
				this.answer.isTrue = true;
			}else
				this.answer.isTrue = false;
			this.answer.answerText = currentValue.toString();
			choiceOffset++;
			this.question.answers.add(answer);
		}else if (localName.equalsIgnoreCase("image")){
			this.question.questionImage = currentValue.toString();
			// A question that is not followed by an image element is never added to questions.
			this.questions.add(question);
		}
    }
	@Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        currentValue.append(ch, start, length);
    }
	public synchronized void parseQuestion(Context c) throws Exception{
		SAXParserFactory spf = SAXParserFactory.newInstance();
        SAXParser sp = spf.newSAXParser();
        ParserAdapter pa = new ParserAdapter(sp.getParser());

        pa.setContentHandler(this);
        InputSource is = new InputSource(c.getResources().getAssets().open("quizz.xml"));
		// The asset stream is closed in the finally block even when parsing fails.
		try{
			pa.parse(is);
		}finally{
			is.getByteStream().close();
		}
	}
}
