/*
 * Lets Velocity load templates from Android raw resources, where a template name is the decimal
 * resource id. commonInit must run first: it reads the Resources object from a runtime property
 * that must be set before init. Resources never count as modified, so Velocity does not reload a
 * template once it is cached.
 */
package com.valsaro.pr.mytmobile.diagnostics.report;

import android.content.res.Resources;

import java.io.InputStream;
import java.util.regex.Pattern;

import org.apache.commons.collections.ExtendedProperties;
import org.apache.velocity.runtime.RuntimeServices;
import org.apache.velocity.runtime.resource.Resource;
import org.apache.velocity.runtime.resource.loader.FileResourceLoader;

/**
 * Loads Android raw resources for Velocity. Resource names are numeric resource IDs.
 * 
 */
public class VelocityResourceLoader extends FileResourceLoader
{
  /**
   * Key under which the Resources instance must be stored as a Velocity runtime property before
   * the engine is initialized.
   */
  public static final String PROPERTY_RESOURCES = "android.content.res.Resources";
  private Resources resources;
  private final Pattern digits = Pattern.compile("\\d+");

  @Override
  public void commonInit(final RuntimeServices rs, @SuppressWarnings("rawtypes") final ExtendedProperties configuration)
  {
   super.commonInit(rs, configuration);
   resources = (Resources) rs.getProperty(PROPERTY_RESOURCES);
  }

  @Override
  public long getLastModified(final Resource resource)
  {
   return 0;
  }

  @Override
  public InputStream getResourceStream(final String name)
  {
   // A name such as "123" opens raw resource id 123, and a name that is not numeric throws
   // NumberFormatException.
   int resourceId = Integer.parseInt(name);
   return resources.openRawResource(resourceId);
  }

  @Override
  public boolean isSourceModified(final Resource resource)
  {
   return false;
  }

  @Override
  public boolean resourceExists(final String name)
  {
   // Only names made entirely of digits are claimed, so "123" matches while "page.vm" or "" do
   // not.
   return digits.matcher(name).matches();
  }

}
