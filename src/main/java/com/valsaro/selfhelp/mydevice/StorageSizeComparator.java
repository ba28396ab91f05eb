/*
 * Orders directory size entries largest first and breaks ties by file name, ignoring case, so the
 * detail table lists the biggest folders at the top.
 */
package com.valsaro.selfhelp.mydevice;

import java.io.File;
import java.util.Comparator;
import java.util.Map;

class StorageSizeComparator implements Comparator<Map.Entry<File, Long>> {
    // Comparing two key-value pairs
    @Override
    public int compare(Map.Entry<File, Long> obj1, Map.Entry<File, Long> obj2) {
      Long value1 = obj1.getValue();
      Long value2 = obj2.getValue();
      int result;
      if (value1.compareTo(value2) == 0) {
        File word1 = obj1.getKey();
        File word2 = obj2.getKey();
        result = word1.getName().compareToIgnoreCase(word2.getName());
      } else {
        // Arguments are swapped to make the order descending; for sizes 5 and 3, 3.compareTo(5) is
        // negative, so the 5 comes first.
        result = value2.compareTo(value1);
      }
      return result;
    }
  }
