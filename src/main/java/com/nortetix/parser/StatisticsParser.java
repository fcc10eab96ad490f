/*
 * Loads and saves a Statistics record in the ".quizzes" file as eleven lines in a fixed order,
 * from points through level. loadStatistics and saveStatistics must keep the same order, because
 * each line's position alone decides which field it fills.
 */
package com.nortetix.parser;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class StatisticsParser {
	FileIO files;
	Context con;
	public Statistics s;
	
	public StatisticsParser(Context c){
		files = new AndroidFileIO(c);
		s = new Statistics();
	}
	public void loadStatistics(){
		BufferedReader in = null;
		// A non-numeric line stops loading, and the fields from that line onward keep their
		// current values.
		try{
			in = new BufferedReader(new InputStreamReader(files.readFile(".quizzes")));
			String line = in.readLine();
			int i  = 0;
			while( line != null){	
				// The line index selects the field; for example, index 3 with "12.5" becomes
				// averageTime. Lines after index 10 are read and ignored.
				if(i == 0)
					s.points = Long.valueOf(line);
				else if(i == 1)
					s.correctAnswer = Integer.valueOf(line);
				else if(i == 2)
					s.incorrectAnswer = Integer.valueOf(line);
				else if(i == 3)
					s.averageTime = Double.valueOf(line);
				else if(i == 4)
					s.longestStrike = Integer.valueOf(line);
				else if(i == 5)
					s.longestWrongStrike = Integer.valueOf(line);
				else if(i == 6)
					s.highScoreTen = Integer.valueOf(line);
				else if(i == 7)
					s.highScoreTwenty = Integer.valueOf(line);
				else if(i == 8)
					s.highScoreFifty = Integer.valueOf(line);
				else if(i == 9)
					s.highScoreErrors = Integer.valueOf(line);
				else if(i == 10)
					s.level = Integer.valueOf(line);
				line = in.readLine();
				i++;
			}
		}catch(IOException e){
			
		}catch(NumberFormatException e){
			
		}finally{
			try{
				// If the file cannot be opened, in stays null and the current values of s are
				// written out to create the file.
				if(in != null)
					in.close();
				else
					saveStatistics();
			}catch(IOException e){}
		}
	}
	public void saveStatistics(){
		BufferedWriter out = null;
		try{
			out = new BufferedWriter(new OutputStreamWriter(files.writeFile(".quizzes")));
			// points is written as a long and averageTime as a double, matching the Long and
			// Double parsing on load.
			out.write(String.valueOf(s.points));
			out.newLine();
			out.write(String.valueOf(s.correctAnswer));
			out.newLine();
			out.write(String.valueOf(s.incorrectAnswer));
			out.newLine();
			out.write(String.valueOf(s.averageTime));
			out.newLine();
			out.write(String.valueOf(s.longestStrike));
			out.newLine();
			out.write(String.valueOf(s.longestWrongStrike));
			out.newLine();
			out.write(String.valueOf(s.highScoreTen));
			out.newLine();
			out.write(String.valueOf(s.highScoreTwenty));
			out.newLine();
			out.write(String.valueOf(s.highScoreFifty));
			out.newLine();
			out.write(String.valueOf(s.highScoreErrors));
			out.newLine();
			out.write(String.valueOf(s.level));
			out.newLine();

		}catch(IOException e){
			
		}finally{
			try{
				if(out != null)
					out.close();
			}catch(IOException e){}
		}
	}
}
