/*
 * Maps the key 8 to a new HashSet copied from InstrumentationContext's excluded-package array; no
 * other key is filled in.
 */
package com.blueware.agent.compile;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

final class ExcludedPackagesByType extends HashMap<Integer, Set<String>>
{
  ExcludedPackagesByType()
  {
    put(Integer.valueOf(8), new HashSet(Arrays.asList(InstrumentationContext.getExcludedPackages())));
  }
}
