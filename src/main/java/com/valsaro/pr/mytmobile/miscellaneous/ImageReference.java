package com.valsaro.pr.mytmobile.miscellaneous;

import java.io.Serializable;

/** A downloaded image: the URL it came from and the local file it is kept in. */
public class ImageReference implements Serializable {

  private static final long serialVersionUID = 1L;

  private final String mUrl;
  private final String mPath;

  public ImageReference(String url, String path) {
    mUrl = url;
    mPath = path;
  }

  public String getUrl() {
    return mUrl;
  }

  public String getPath() {
    return mPath;
  }
}
