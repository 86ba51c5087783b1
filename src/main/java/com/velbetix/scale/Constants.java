package com.velbetix.scale;

public class Constants {

	static String trainInputFile =
			"D:\\Documents\\Research\\battery\\Data\\POC\\DATA\\lable_encoder_out\\lable_encoded.txt";
	
	static String outputFileAfterFirstCenter =
			"D:\\Documents\\Research\\battery\\Data\\POC\\DATA\\scaler_out\\outputFileAfterFirstCenter.txt";
	
	static String outputFileAfterSecondCenter =
			"D:\\Documents\\Research\\battery\\Data\\POC\\DATA\\scaler_out\\outputFileAfterSecondCenter.txt";
	
	static String outputFileAfterUnitVariance = 
			"D:\\Documents\\Research\\battery\\Data\\POC\\DATA\\scaler_out\\outputFileAfterUnitVariance.txt";
	
	static String finalAfterThirdCenter = 
			"D:\\Documents\\Research\\battery\\Data\\POC\\DATA\\scaler_out\\FinalAfterThirdCenter.txt";
	
	static String testInputFile =
			"C:/Users/sample.user/workspace/Battery/src/testInput.txt";
	
	 static String testOutput =
			"C:/Users/sample.user/workspace/Battery/src/testOutput.txt";
	 
	 public static final String SAVE_STATES_PATH =
			"D:\\Documents\\Research\\battery\\Data\\POC\\DATA\\scaler\\scler.txt";


}
