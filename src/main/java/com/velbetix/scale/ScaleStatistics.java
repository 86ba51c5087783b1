/*
 * Maps each zero-based column index to its scaling statistics, serialized whole as JSON.
 */
package com.velbetix.scale;

import java.util.HashMap;

public class ScaleStatistics {

  public HashMap<Integer, Pair> hm = new HashMap<Integer, Pair>();
}
