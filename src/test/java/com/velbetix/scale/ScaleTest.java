/*
 * Checks training and test scaling by Scale on files in a JUnit temporary folder. Before each test
 * the input and output paths in Constants point into that folder, but SAVE_STATES_PATH is left
 * alone, so saved statistics are shared across tests. Each test writes synthetic 28-column
 * training rows and runs Scale.main. It then compares the scaled output and the Gson-decoded
 * statistics with means and population standard deviations computed here.
 */
package com.velbetix.scale;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ScaleTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Before
  public void pointConstantsAtFolder() {
	Constants.trainInputFile = path("train.txt");
	Constants.outputFileAfterFirstCenter = path("first.txt");
	Constants.outputFileAfterSecondCenter = path("second.txt");
	Constants.outputFileAfterUnitVariance = path("unit.txt");
	Constants.finalAfterThirdCenter = path("third.txt");
	Constants.testInputFile = path("testInput.txt");
	Constants.testOutput = path("testOutput.txt");
  }

  private String path(String name) {
	return new File(folder.getRoot(), name).getPath();
  }

  // rows of 28 values: column c of row r is (r * (c % 6 + 1)) % 7 + c / 10.0, column 5 constant,
  // column 27 replaced by the given large base plus steps of 0.3 when base is not 0
  private double[][] train(int rows, double base) throws IOException {
	double[][] data = new double[rows][28];
	StringBuilder text = new StringBuilder();
	for (int r = 0; r < rows; r++) {
	  for (int c = 0; c < 28; c++) {
		// Example: row 2, column 3 gives (2 * 4) % 7 + 0.3 = 1.3; the c / 10.0 term offsets each
		// column, and column 5 is 4.0 in every row, so its deviation is zero.
		data[r][c] = c == 5 ? 4.0 : (r * (c % 6 + 1)) % 7 + c / 10.0;
		if (c == 27 && base != 0) {
		  // Near 1e15 doubles are spaced 0.125 apart, so these steps are rounded; data keeps the
		  // rounded values, matching what is written.
		  data[r][c] = base + r * 0.3;
		}
		// Values use Double's string form, comma-separated, with a newline after column 27.
		text.append(data[r][c]).append(c == 27 ? "\n" : ",");
	  }
	}
	Files.write(new File(Constants.trainInputFile).toPath(), text.toString().getBytes());
	Scale.main(new String[0]);
	return data;
  }

  private static ScaleStatistics saved() throws IOException {
	return new Gson().fromJson(new String(Files.readAllBytes(new File(Constants.SAVE_STATES_PATH).toPath())), ScaleStatistics.class);
  }

  private static double mean(double[][] data, int c) {
	double sum = 0;
	for (double[] row : data) {
	  sum += row[c];
	}
	return sum / data.length;
  }

  private static double std(double[][] data, int c) {
	double m = mean(data, c), sum = 0;
	for (double[] row : data) {
	  sum += (row[c] - m) * (row[c] - m);
	}
	// Divides by n, not n - 1, which is the population deviation that the saved standardDev is
	// compared against.
	return Math.sqrt(sum / data.length);
  }

  /**
   * An empty line would make parseDouble throw, so every output line must hold numbers.
   */
  private static double[][] scaledRows(String file) throws IOException {
	List<String> lines = Files.readAllLines(new File(file).toPath());
	double[][] rows = new double[lines.size()][];
	for (int r = 0; r < rows.length; r++) {
	  String[] values = lines.get(r).split(",");
	  rows[r] = new double[values.length];
	  for (int c = 0; c < values.length; c++) {
		rows[r][c] = Double.parseDouble(values[c]);
	  }
	}
	return rows;
  }

  @Test
  public void trainingScalingWritesUnitColumnsAndSavesStatistics() throws IOException {
	double[][] data = train(9, 0);
	double[][] scaled = scaledRows(Constants.outputFileAfterUnitVariance);
	assertEquals(9, scaled.length);
	ScaleStatistics saved = saved();
	assertEquals(28, saved.hm.size());
	for (int c = 0; c < 28; c++) {
	  assertEquals(0.0, mean(scaled, c), 1e-9);
	  // Column 5 scales to all zeros, so its deviation is 0 rather than 1.
	  assertEquals(c == 5 ? 0.0 : 1.0, std(scaled, c), 1e-9);
	  // mean[0] holds the mean removed by the first centring.
	  assertEquals(mean(data, c), saved.hm.get(c).mean[0], 1e-12);
	  // a constant column keeps standard deviation 1.0, so it is not divided by zero
	  assertEquals(c == 5 ? 1.0 : std(data, c), saved.hm.get(c).standardDev, 1e-12);
	}
	// The file from the first centring must not be left behind after training.
	assertEquals(false, new File(Constants.outputFileAfterFirstCenter).exists());
	// a field that is not a number fails the run and keeps the saved statistics
	File input = new File(Constants.trainInputFile);
	// The pattern matches the first field of the first row, so only row 0, column 0 becomes "n/a".
	Files.write(input.toPath(), new String(Files.readAllBytes(input.toPath())).replaceFirst("[^,]*", "n/a").getBytes());
	Scale.main(new String[0]);
	// The value still equals the first run's mean, so the failed run left the saved file
	// unchanged.
	assertEquals(mean(data, 0), saved().hm.get(0).mean[0], 1e-12);
  }

  @Test
  public void veryLargeColumnIsCentredOnceMore() throws IOException {
	train(6, 1e15);
	ScaleStatistics saved = saved();
	// the first centring leaves a mean far from zero, which the second centring removes
	assertEquals(false, Math.abs(saved.hm.get(27).mean[1]) < 1e-3);
	double[][] scaled = scaledRows(Constants.outputFileAfterUnitVariance);
	assertEquals(0.0, mean(scaled, 27), 1e-9);
	assertEquals(false, new File(Constants.outputFileAfterSecondCenter).exists());
  }

  @Test
  public void testSampleIsScaledWithTrainingStatistics() throws IOException {
	double[][] data = train(9, 0);
	String row = "";
	for (int c = 0; c < 28; c++) {
	  row += (c + 1.5) + (c == 27 ? "" : ",");
	}
	// The checks below expect the 28-value row, not the "9,9" line, as the first output line.
	Files.write(new File(Constants.testInputFile).toPath(), ("9,9\n" + row).getBytes());
	ScaleTestSample.main(new String[0]);
	double[] scaled = scaledRows(Constants.testOutput)[0];
	assertEquals(28, scaled.length);
	for (int c = 0; c < 28; c++) {
	  // For column 0 this is (1.5 - mean) / std of the training column, using 1.0 for column 5.
	  assertEquals((c + 1.5 - mean(data, c)) / (c == 5 ? 1.0 : std(data, c)), scaled[c], 1e-9);
	}
  }

  @Test
  public void unreadableTestInputOrOutputFails() throws IOException {
	train(9, 0);
	ScaleStatistics saved = saved();
	String failed = "Something went wrong. Please try again.";
	File input = new File(Constants.testInputFile);
	// The test input has not been written yet, so the call fails on a missing file.
	assertEquals(failed, Scale.scaleTest(input, Constants.testOutput, saved.hm));
	Files.write(input.toPath(), "1,n/a,3".getBytes());
	assertEquals(failed, Scale.scaleTest(input, Constants.testOutput, saved.hm));
	// A field that is not a number leaves no output file.
	assertEquals(false, new File(Constants.testOutput).exists());
	Files.write(input.toPath(), "1,2,3".getBytes());
	// The output path lies in a directory that does not exist, so writing fails even for valid
	// input.
	assertEquals(failed, Scale.scaleTest(input, path("missing/testOutput.txt"), saved.hm));
  }
}
