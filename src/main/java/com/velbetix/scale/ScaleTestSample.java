/*
 * Loads the scaling statistics saved as JSON at SAVE_STATES_PATH, scales the test input file with
 * their hm map through Scale.scaleTest, and prints the message it returns.
 */
package com.velbetix.scale;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class ScaleTestSample {

  public static void main(String[] args) {
	try {
	  FileReader fileReader = new FileReader(Constants.SAVE_STATES_PATH);
	  ScaleStatistics statistics = new Gson().fromJson(fileReader, ScaleStatistics.class);
	  fileReader.close();
	  System.out.println(Scale.scaleTest(new File(Constants.testInputFile), Constants.testOutput, statistics.hm));
	} catch (IOException e) {
	  e.printStackTrace();
	}
  }
}
