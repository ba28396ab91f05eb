/*
 * Caches icon drawables by key string in insertion order, keeping a reference to the loader it
 * serves.
 */
package com.valsaro.pr.mytmobile.base.util;

import android.graphics.drawable.Drawable;

import java.util.LinkedHashMap;
import java.util.Map;

import unnamed.IconLoader;

public class IconCache extends LinkedHashMap<String, Drawable> {

  private static final long serialVersionUID = -6948915044159479999l;

  final IconLoader owner;

  public IconCache(final IconLoader iconLoader) {
    super();
    owner = iconLoader;
  }

  // drops the eldest icon once the cache holds 50 entries
  @Override
  protected boolean removeEldestEntry(Map.Entry<String, Drawable> eldest) {
    // Checked after each put: the 50th insert evicts the eldest, so at most 49 icons remain.
    return size() >= 50;
  }
}
