/*
 * Keeps a list of question ids in the ".quizzesInnactive" file, one id per line, loaded and saved
 * in list order.
 */
package com.nortetix.parser;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class InactiveQuestionsParser {
	public ArrayList<Integer> inactiveQuestionID;
	FileIO files;
	
	public InactiveQuestionsParser(Context c){
		inactiveQuestionID = new ArrayList<Integer>();
		files = new AndroidFileIO(c);
	}
	
	public void loadInactiveQuestions(){
		BufferedReader in = null;
		try{
			in = new BufferedReader(new InputStreamReader(files.readFile(".quizzesInnactive")));
			String line = in.readLine();
			while( line != null){
				// Loading appends to the list, so a second load without clearing it duplicates the
				// ids.
				inactiveQuestionID.add(Integer.valueOf(line) );
				line = in.readLine();
			}
		}catch(IOException e){
			
		}catch(NumberFormatException e){
			
		}finally{
			// If the file cannot be opened, an empty file is written; a non-numeric line stops
			// loading but keeps the ids read before it.
			try{
				if(in != null)
					in.close();
				else
					saveInactiveQuestions();
			}catch(IOException e){}
		}
	}
	public void saveInactiveQuestions(){
		BufferedWriter out = null;
		try{
			out = new BufferedWriter(new OutputStreamWriter(files.writeFile(".quizzesInnactive")));
			for(int i =0; i< inactiveQuestionID.size(); i++){
				out.write( String.valueOf(inactiveQuestionID.get(i)) );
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

}
