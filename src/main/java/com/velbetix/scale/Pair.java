/*
 * Per-column scaling statistics: the three subtracted means in pass order, plus the standard
 * deviation.
 */
package com.velbetix.scale;

public class Pair {

  public double[] mean = new double[3];
  public double standardDev;
  
  public Pair(double m1, double m2, double m3, double s) {
	  mean[0] = m1;
	  mean[1] = m2;
	  mean[2] = m3;
	  standardDev = s;
  }
}
