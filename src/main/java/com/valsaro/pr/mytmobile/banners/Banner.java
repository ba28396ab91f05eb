/*
 * Holds one promotional banner: its image comes either from a downloaded or stored file described
 * by an image reference or from an Android resource id, together with a target URI and an optional
 * description. The two static factories pick which image source is set, and getDrawable resolves
 * the image from that source when it is called.
 */
package com.valsaro.pr.mytmobile.banners;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.valsaro.pr.mytmobile.miscellaneous.ImageReference;

import java.io.Serializable;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

public class Banner implements Serializable {

  private static final long serialVersionUID = 1l;

  private int mImageRes; // android resource id, used if mImageRef is null
  private ImageReference mImageRef; // used if image could be downloaded or loaded from filesystem
  private String mUri; // target uri of the banner
  private String mDescription; // banner description, optional

  private Banner(int imageRes, ImageReference imageRef, String uri) {
    mImageRes = imageRes;
    mImageRef = imageRef;
    mUri = uri;
  }

  public String getDescription() {
    return mDescription;
  }

  /**
   * Prefers the file path of the image reference and falls back to the resource id; any exception
   * while loading is logged and yields null, so callers must handle a missing image.
   */
  public Drawable getDrawable(Context context) {
    Drawable drawable = null;
    try {
      if (mImageRef != null) {
        DebugLog.debug(String.format("Banner.getDrawable(): Trying to get image '%s' at '%s'", mImageRef.getUrl(), mImageRef.getPath()));
        drawable = Drawable.createFromPath(mImageRef.getPath());
      } else {
        DebugLog.debug(String.format("Banner.getDrawable(): Image reference is not defined, getting image with resource ID: %d", mImageRes));
        drawable = context.getResources().getDrawable(mImageRes);
      }
    } catch (Exception e) {
      DebugLog.log(e, getClass().getSimpleName() + ".getDrawable() failed;");
    }
    return drawable;
  }

  public String getImageUrl() {
    return mImageRef != null ? mImageRef.getUrl() : null;
  }

  public String getUri() {
    return mUri;
  }

  public void setDescription(String description) {
    mDescription = description;
  }

  public static Banner createDynamicImageBanner(ImageReference imgRef, String uri) {
    // The -1 resource id is not looked up as long as imgRef is non-null, because getDrawable
    // checks the reference first.
    return new Banner(-1, imgRef, uri);
  }

  public static Banner createStaticImageBanner(int imageRes, String uri) {
    return new Banner(imageRes, null, uri);
  }
}
