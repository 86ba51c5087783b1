/*
 * Holds the relative file paths used by the scaling code: the training input, each intermediate
 * and final scaled output, the test input and output, and the saved statistics file.
 */
package com.velbetix.scale;

public class Constants {

	static String trainInputFile =
			"data/lable_encoded.txt";
	
	static String outputFileAfterFirstCenter =
			"data/outputFileAfterFirstCenter.txt";
	
	static String outputFileAfterSecondCenter =
			"data/outputFileAfterSecondCenter.txt";
	
	static String outputFileAfterUnitVariance = 
			"data/outputFileAfterUnitVariance.txt";
	
	static String finalAfterThirdCenter = 
			"data/FinalAfterThirdCenter.txt";
	
	static String testInputFile =
			"data/testInput.txt";
	
	 static String testOutput =
			"data/testOutput.txt";
	 
	 public static final String SAVE_STATES_PATH =
			"data/scler.txt";


}
