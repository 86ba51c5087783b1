/*
 * Standardizes a 28-column comma-separated training file and replays the same transform on a
 * single test row. scale reads the file twice to get per-column means and population standard
 * deviations. It then writes a mean-centered copy, re-centers if the centered means are not near
 * zero, divides by the deviations, and re-centers once more if needed. All four statistics per
 * column go into the static scaleStatistics. main runs scale on the training file and saves those
 * statistics as JSON; scaleTest takes such a map and uses the stored means to decide which
 * optional re-centering steps to repeat.
 */
package com.velbetix.scale;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.HashMap;

public class Scale {
  
  /**
   * Filled by scale and read by main; it must exist before scale runs, since scale puts into its
   * map without a null check.
   */
  private static ScaleStatistics scaleStatistics;

  public static void main(String[] args) {
	String file = Constants.trainInputFile;
	scaleStatistics = new ScaleStatistics();

	// scale returns either the path of the final scaled file or an error message, and both are
	// printed.
	String scaledDataFile = scale(file);
    System.out.println(scaledDataFile);
    // The map is filled only after scale finishes every pass, so an empty map means scale failed
    // and no statistics file is written.
    if(scaleStatistics!=null && !scaleStatistics.hm.isEmpty()) {
    	// Gson writes the object's hm field, mapping each column index to its three means and
    	// standard deviation.
    	String scaleStatsJson = new Gson().toJson(scaleStatistics);
        saveStates(scaleStatsJson);
    }
  }

  /**
   * Overwrites the statistics file with the given JSON; a write failure is only printed, so the
   * caller gets no signal.
   */
  private static void saveStates(String scaleStatsJson) {
      FileWriter fileWriter = null;
      BufferedWriter bufferedWriter = null;
      try {
        fileWriter = new FileWriter(Constants.SAVE_STATES_PATH);
        bufferedWriter = new BufferedWriter(fileWriter);
        bufferedWriter.write(scaleStatsJson);
      } catch (IOException e) {
        e.printStackTrace();
      } finally {
        // Closing the buffered writer flushes the JSON; without it the text could stay in the
        // buffer and never reach the file.
        try {
          if (bufferedWriter != null) {
            bufferedWriter.close();
          }
          if (fileWriter != null) {
            fileWriter.close();
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
  }

  /**
   * Requires every line to have at least 28 comma-separated numeric fields; extra fields are
   * ignored, and fewer throw an ArrayIndexOutOfBoundsException that is not caught here. Returns
   * the final scaled file's path, or an error message on any I/O or parse error, in which case the
   * statistics map stays unfilled.
   */
  public static String scale(String filename) {

	// Number of columns scaled; every array and parse loop uses it.
	int count = 28;
    double[] mean1 = new double[count];
    double[] mean2 = new double[count];
    double[] mean3 = new double[count];
    double[] stdDev = new double[count];
    double[] zero = new double[count];
    
    // rows is counted only in the first pass and reused as the divisor for all three means, since
    // each later file has one line per input line.
    int rows = 0;
    try {
      FileInputStream fs = new FileInputStream(filename);
      BufferedReader br = new BufferedReader(new InputStreamReader(fs));
      String st = "";
      // Parsing follows the default locale's number format, so fields must match that locale's
      // decimal style.
      NumberFormat f = NumberFormat.getInstance();

      while ((st = br.readLine()) != null) {
        rows++;
        String[] sample = st.split(",");  
        for(int i=0; i<count; i++){
        	mean1[i] += f.parse(sample[i]).doubleValue();
        }
      }
      fs.close();
      br.close();
      // Example: a column holding 2 and 4 gives mean1 = 6 / 2 = 3.
      for(int i=0; i<count; i++){
    	  mean1[i] /= rows;
      }
      
      // Second read of the raw file sums squared deviations from mean1 to get the variance.
      FileInputStream fs1 = new FileInputStream(filename);
      BufferedReader br1 = new BufferedReader(new InputStreamReader(fs1));
      st = "";
      while ((st = br1.readLine()) != null) {
          
          String[] sample = st.split(",");
          for(int i=0; i<count; i++){
        	  double value = f.parse(sample[i]).doubleValue();
        	  stdDev[i] += (value - mean1[i]) * (value - mean1[i]);
          }          
        }
      br1.close();
      // Divides by rows, not rows - 1: values 2 and 4 give (1 + 1) / 2 = 1, so stdDev = 1.
      for(int i=0; i<count; i++){
    	  stdDev[i] /= rows;
    	  stdDev[i] = java.lang.Math.sqrt(stdDev[i]);
    	  // A constant column would otherwise force division by zero later; 1.0 leaves its
    	  // centered values unchanged.
    	  if(stdDev[i] == 0.0) {
    		  stdDev[i] = 1.0;
    	  }
      }
    } catch (IOException e) {
      e.printStackTrace();
      return "Something went wrong. Please try again.";
    } catch (ParseException e) {
      e.printStackTrace();
      return "Something went wrong. Please try again.";
    }
    
    // Writes each raw row minus mean1 to the first-centered file, one CRLF-terminated line per
    // input line.
    try {
        FileInputStream fs = new FileInputStream(filename);
        BufferedReader br = new BufferedReader(new InputStreamReader(fs));
        FileOutputStream fo = new FileOutputStream(Constants.outputFileAfterFirstCenter);
        NumberFormat f = NumberFormat.getInstance();
        String st = "";
        String output = "";

        while ((st = br.readLine()) != null) {    
            String[] sample = st.split(",");
            double[] data = new double[count];
            output = "";
            for(int i=0; i<count; i++){
            	data[i] = f.parse(sample[i]).doubleValue();
            	data[i] -= mean1[i];
            }
            for(int i =0 ; i<count; i++){
            	if(i==count-1){
            		output += String.valueOf(data[i]) + "\r\n";
            	}
            	else{
            		output += String.valueOf(data[i]) + ",";
            	}
            }
            byte[] dataAsBytes = output.getBytes();
            fo.write(dataAsBytes);
         }    
         br.close();
         fo.close();
      } catch (IOException e) {
     e.printStackTrace();
     return "Something went wrong. Please try again.";
    } catch (ParseException e) {
      e.printStackTrace();
      return "Something went wrong. Please try again.";
    }
    
    // Measures the mean of the centered data, which is zero in exact arithmetic but can keep a
    // floating-point residue.
    try {
        FileInputStream fs = new FileInputStream(Constants.outputFileAfterFirstCenter);
        BufferedReader br = new BufferedReader(new InputStreamReader(fs));
        String st = "";
        NumberFormat f = NumberFormat.getInstance();
        while ((st = br.readLine()) != null) {
          String[] sample = st.split(",");
          
          for(int i=0; i<count; i++){
        	  mean2[i] += f.parse(sample[i]).doubleValue();
          }
        }
        br.close();
        for(int i=0; i<count; i++){
      	  mean2[i] /= rows;
        }
        // Against the zero array this tests each |mean2| <= e^-8, about 3.35e-4; any column above
        // that triggers a second centering of every column.
        if(!closeToZero(mean2, zero)){
        	System.out.println("MEAN WAS TOO LARGE FOR TRAIN SAMPLES");
        	//center once more with the second mean
        	FileInputStream fs1 = new FileInputStream(Constants.outputFileAfterFirstCenter);
            BufferedReader br1 = new BufferedReader(new InputStreamReader(fs1));
            FileOutputStream fo = new FileOutputStream(Constants.outputFileAfterSecondCenter);
            
            String str = ""; 
            String output = "";

            while ((str = br1.readLine()) != null) {    
                String[] sample = str.split(",");
                double[] data = new double[count];
                output = "";
                for(int i=0; i<count; i++){
                	data[i] = f.parse(sample[i]).doubleValue();
                	data[i] -= mean2[i];
                }
                for(int i =0 ; i<count; i++){
                	if(i==count-1){
                		output += String.valueOf(data[i]) + "\r\n";
                	}
                	else{
                		output += String.valueOf(data[i]) + ",";
                	}
                }
                byte[] dataAsBytes = output.getBytes();
                fo.write(dataAsBytes);
            }
            
            br1.close();
            fo.close();
            //operate on this file
        	FileInputStream fs2 = new FileInputStream(Constants.outputFileAfterSecondCenter);
            BufferedReader br2 = new BufferedReader(new InputStreamReader(fs2));
            FileOutputStream fo1 = new FileOutputStream(Constants.outputFileAfterUnitVariance);
            
            str = ""; 
            output = "";

            while ((str = br2.readLine()) != null) {    
                String[] sample = str.split(",");
                double[] data = new double[count];
                output = "";
                for(int i=0; i<count; i++){
                	data[i] = f.parse(sample[i]).doubleValue();
                	data[i] /= stdDev[i];
                }
                for(int i =0 ; i<count; i++){
                	if(i==count-1){
                		output += String.valueOf(data[i]) + "\r\n";
                	}
                	else{
                		output += String.valueOf(data[i]) + ",";
                	}
                }
                byte[] dataAsBytes = output.getBytes();
                fo1.write(dataAsBytes);
            }
            
            br2.close();
            fo1.close();
            
            // The second-centered file is only an intermediate once the unit-variance file exists;
            // a failed delete is just reported.
            File f1 = new File(Constants.outputFileAfterSecondCenter); 
            if(f1.delete()){ 
            	System.out.println("Deleted outputFileAfterSecondCenter.txt successfully."); 
            } else{ 
            	System.out.println("Error in deleting outputFileAfterSecondCenter.txt ."); 
            }
        }
      
        else{
        	// The means were close enough, so the first-centered data is divided by stdDev
        	// directly.
        	FileInputStream fs1 = new FileInputStream(Constants.outputFileAfterFirstCenter);
            BufferedReader br1 = new BufferedReader(new InputStreamReader(fs1));
            FileOutputStream fo = new FileOutputStream(Constants.outputFileAfterUnitVariance);
            
            String str = ""; 
            String output = "";

            while ((str = br1.readLine()) != null) {    
                String[] sample = str.split(",");
                double[] data = new double[count];
                output = "";
                for(int i=0; i<count; i++){
                	data[i] = f.parse(sample[i]).doubleValue();
                	data[i] /= stdDev[i];
                }
                for(int i =0 ; i<count; i++){
                	if(i==count-1){
                		output += String.valueOf(data[i]) + "\r\n";
                	}
                	else{
                		output += String.valueOf(data[i]) + ",";
                	}
                }
                byte[] dataAsBytes = output.getBytes();
                fo.write(dataAsBytes);
            }
            
            br1.close();
            fo.close();
        }
        // Runs after either branch, so only the unit-variance file, plus possibly the
        // third-centered one, remains after scale.
        File f1 = new File(Constants.outputFileAfterFirstCenter); 
        if(f1.delete()){ 
        	System.out.println("Deleted outputFileAfterFirstCenter.txt successfully."); 
        } else{ 
        	System.out.println("Error in deleting outputFileAfterFirstCenter.txt ."); 
        }
      } catch (IOException e) {
        e.printStackTrace();
        return "Something went wrong. Please try again.";
      } catch (ParseException e) {
        e.printStackTrace();
        return "Something went wrong. Please try again.";
      }
    
    // Checks the mean of the unit-variance data against the same tolerance; dividing by a stdDev
    // below 1 can enlarge a small residue.
    try {
        FileInputStream fs = new FileInputStream(Constants.outputFileAfterUnitVariance);
        BufferedReader br = new BufferedReader(new InputStreamReader(fs));
        String st = "";
        NumberFormat f = NumberFormat.getInstance();
        while ((st = br.readLine()) != null) {
          String[] sample = st.split(",");
          
          for(int i=0; i<count; i++){
        	  mean3[i] += f.parse(sample[i]).doubleValue();
          }
        }
        
        br.close();
        for(int i=0; i<count; i++){
      	  mean3[i] /= rows;
        }
        if(!closeToZero(mean3, zero)){
        	System.out.println("STANDARD DEVIATION WAS TOO SMALL FOR TRAIN SAMPLES");
        	//center once more with the third mean
        	FileInputStream fs1 = new FileInputStream(Constants.outputFileAfterUnitVariance);
            BufferedReader br1 = new BufferedReader(new InputStreamReader(fs1));
            FileOutputStream fo = new FileOutputStream(Constants.finalAfterThirdCenter);
            
            String str = ""; 
            String output = "";

            while ((str = br1.readLine()) != null) {    
                String[] sample = str.split(",");
                double[] data = new double[count];
                output = "";
                for(int i=0; i<count; i++){
                	data[i] = f.parse(sample[i]).doubleValue();
                	data[i] -= mean3[i];
                }
                for(int i =0 ; i<count; i++){
                	if(i==count-1){
                		output += String.valueOf(data[i]) + "\r\n";
                	}
                	else{
                		output += String.valueOf(data[i]) + ",";
                	}
                }
                byte[] dataAsBytes = output.getBytes();
                fo.write(dataAsBytes);
            }
            
            br1.close();
            fo.close();
        	
            //write information into hm
            for(int i=0; i<count; i++){
            	scaleStatistics.hm.put(i, new Pair(mean1[i], mean2[i], mean3[i], stdDev[i]));
            }
        	// Returns here so the statistics are not stored a second time below.
        	return Constants.finalAfterThirdCenter;
        }
      
      } catch (IOException e) {
        e.printStackTrace();
        return "Something went wrong. Please try again.";
      } catch (ParseException e) {
        e.printStackTrace();
        return "Something went wrong. Please try again.";
      }
    
    // Reached only when mean3 was close to zero, so the unit-variance file is the final output.
    for(int i=0; i<count; i++){
    	scaleStatistics.hm.put(i, new Pair(mean1[i], mean2[i], mean3[i], stdDev[i]));
    }
    return Constants.outputFileAfterUnitVariance;
  }
  
  /**
   * Returns true when every value[i] lies within e^-8 + e^-5 * |zero[i]| of zero[i]; the first
   * miss prints a notice and returns false. With zero[i] = 0 the relative term vanishes, so 0.0003
   * passes and 0.0004 fails. zero must be at least as long as value.
   */
  public static boolean closeToZero(double[] value, double[] zero) {
	int l = value.length;
    double absoluteTolerance = java.lang.Math.pow(java.lang.Math.E, -8);
    for(int i=0; i< l; i++) {
    	double relativeTolerance = java.lang.Math.pow(java.lang.Math.E, -5 )* java.lang.Math.abs(zero[i]);
    	if(!(java.lang.Math.abs(value[i]-zero[i])<= absoluteTolerance + relativeTolerance)) {
    		System.out.println("Not close to zero.");
    		return false;
    	}
    }
	return true;
  }
  
  /**
   * Reads the test file but keeps only its last line, parses every field, and applies the training
   * transform column by column using hm. hm needs an entry for every index below the row's length,
   * or hm.get returns null. Writes the scaled row to outputTestFile and returns that path, or
   * returns an error message.
   */
  public static String scaleTest(File file, String outputTestFile, HashMap<Integer, Pair> hm) {
	  
	  int len = 0;
	  double[] testData = new double[1];
	  try {
	      FileReader fileReader = new FileReader(file);
	      BufferedReader br = new BufferedReader(fileReader);
	      String st = "";
          String str = "";
	      // Each read overwrites str, so afterwards it holds the final line; an empty file leaves
	      // one empty field, which fails to parse and yields the error message.
	      while ((st = br.readLine()) != null) { 
	        str = st;
	      }
	      br.close();
	      String[] sample = str.split(",");
	      // The column count comes from the test row itself, not from hm.
	      len = sample.length;
	      testData = new double[len];
	      NumberFormat f = NumberFormat.getInstance();
	      for(int i=0; i<len; i++) {
	    	  testData[i] = f.parse(sample[i]).doubleValue();
	      }
	      for(int i=0; i<len; i++) {
	    	  System.out.print(testData[i] + " ");
	      }
	    } catch (IOException e) {
	      e.printStackTrace();
	      System.out.println("Error in test data input");
	      return "Something went wrong. Please try again.";
	    } catch (ParseException e) {
		      e.printStackTrace();
		      return "Something went wrong. Please try again.";
	    }
	  

	  // Same order as training: subtract mean1, optionally mean2, divide by stdDev, optionally
	  // subtract mean3.
	  for(int i=0; i<len; i++) {
		  Pair p = hm.get(i);
		  testData[i] -= p.mean[0];
	  }
	  // Sized to hm so closeToZero can index it for every stored column.
	  double[] zero = new double[hm.size()];
	  // Decides from the stored training mean2, not from the test value, so the second centering
	  // happens exactly when training applied it; the tolerance matches the array version.
	  if(!closeToZero(hm, zero,0)) {
		  System.out.println("MEAN WAS TOO LARGE FOR TEST SAMPLE");
		  for(int i=0; i<len; i++) {
			  Pair p = hm.get(i);
			  testData[i] -= p.mean[1];
		  } 
	  }
	  for(int i=0; i<len; i++) {
		  Pair p = hm.get(i);
		  testData[i] /= p.standardDev;
	  }
	  // Likewise, the stored mean3 decides whether training took the third centering.
	  if(!closeToZero(hm, zero,1)){
		  System.out.println("STANDARD DEVIATION WAS TOO SMALL FOR TEST SAMPLE");
		  for(int i=0; i<len; i++) {
			  Pair p = hm.get(i);
			  testData[i] -= p.mean[2];
		  }
	  }
      
       try {
    	   FileWriter fileWriter = new FileWriter(outputTestFile);
           BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
           
           String row = "";
           // Values are joined with commas, and the row gets no line terminator.
           for(int i=0; i< len; i++) {
	          if(i==len-1){
	      		row = row + String.valueOf(testData[i]);
	      	  }
	      	  else{
	      		row += String.valueOf(testData[i]) + ",";
	      	  }
           }
              
               bufferedWriter.write(row);
               bufferedWriter.close();
               fileWriter.close();
               System.out.println("happening");
               return outputTestFile;
      } catch (IOException e) {
               e.printStackTrace();
               System.out.println("Error in writing scaled data to output file.");
      }
	return "Something went wrong. Please try again.";
}
  
  /**
   * Applies the array overload's tolerance to each column's stored statistic: mean[1] when flag is
   * 0, mean[2] otherwise. Keys must run from 0 to size - 1, as scale writes them, and zero must be
   * at least that long.
   */
  public static boolean closeToZero(HashMap<Integer, Pair> hashMap, double[] zero, int flag) {
	int l = hashMap.size();
    double absoluteTolerance = java.lang.Math.pow(java.lang.Math.E, -8);
    for(int i=0; i< l; i++) {
    	double relativeTolerance = java.lang.Math.pow(java.lang.Math.E, -5 )* java.lang.Math.abs(zero[i]);
        Pair p = hashMap.get(i);
        double value = 0;
        if(flag == 0) {
        	value = p.mean[1];
        }
        else {
        	value = p.mean[2];
        }
    	if(!(java.lang.Math.abs(value - zero[i])<= absoluteTolerance + relativeTolerance)) {
    		System.out.println("Not close to zero.");
    		return false;
    	}
    }
	return true;
  }
}
