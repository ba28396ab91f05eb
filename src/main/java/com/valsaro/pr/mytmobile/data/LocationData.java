/*
 * Holds one location snapshot as a plain serializable value: accuracy, address, postal code,
 * provider, coordinates kept as text, and two expected-coverage integers. Each field is written
 * only by its setter and read back unchanged by its getter, with no validation or derived values.
 */
package com.valsaro.pr.mytmobile.data;

import java.io.Serializable;

public class LocationData implements Serializable
{
    // static member(s)
    private static final long serialVersionUID = 500L;

    // member(s)
    private double mAccuracy;
    private String mAddress;
    /**
     * Both coverage values are plain ints with no range check, and they read as 0 until their
     * setters are called.
     */
    private int mExpectedCoverage2g;
    private int mExpectedCoverage4g;
    /**
     * Latitude and longitude are kept as strings, not numbers, so any arithmetic on them needs
     * parsing first.
     */
    private String mLatitude;
    private String mLongitude;
    private String mProvider;

    private String mZip;

    /**
     * Getters
     */
    public double getAccuracy()
    {
        return mAccuracy;
    }

    public String getAddress()
    {
        return mAddress;
    }

    public int getExpectedCoverage2g()
    {
        return mExpectedCoverage2g;
    }

    public int getExpectedCoverage4g()
    {
        return mExpectedCoverage4g;
    }

    public String getLatitude()
    {
        return mLatitude;
    }

    public String getLongitude()
    {
        return mLongitude;
    }

    public String getProvider()
    {
        return mProvider;
    }

    public String getZip()
    {
        return mZip;
    }

    /**
     * Setters
     */
    public void setAccuracy(double accuracy)
    {
        mAccuracy = accuracy;
    }

    public void setAddress(String address)
    {
        mAddress = address;
    }

    public void setExpectedCoverage2g(int expectedCoverage2g)
    {
        mExpectedCoverage2g = expectedCoverage2g;
    }

    public void setExpectedCoverage4g(int expectedCoverage4g)
    {
        mExpectedCoverage4g = expectedCoverage4g;
    }

    public void setLatitude(String latitude)
    {
        mLatitude = latitude;
    }

    public void setLongitude(String longitude)
    {
        mLongitude = longitude;
    }

    public void setProvider(String provider)
    {
        mProvider = provider;
    }

    public void setZip(String zip)
    {
        mZip = zip;
    }
}
