/*
 * Holds an array of banners and stamps the inherited timestamp with the current time whenever the
 * array is replaced.
 */
package com.valsaro.pr.mytmobile.data;

import com.valsaro.pr.mytmobile.banners.Banner;

public class ApplicationConfigMedio extends BaseConfig {

	private static final long serialVersionUID = 2L;
	private Banner[] mBanners;

	
	public Banner[] getBanners() {
		return mBanners;
	}

	public void setBanners(Banner[] banners) {
		mBanners = banners;
		// Until setBanners is first called, getTimeStamp returns 0.
		mTimeStamp = System.currentTimeMillis();
	}


	
	
	
}
