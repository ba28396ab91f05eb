package com.valsaro.pr.mytmobile.issueassist.throughput.model;

/**
 * A set of measurement result data types
 * 
 */
public enum MeasurementType {

	/**
	 * Each value combines a mode, active or passive, with a direction.
	 */
	ACTIVE_UPLOAD,

	ACTIVE_DOWNLOAD,

	PASSIVE_UPLOAD,

	PASSIVE_DOWNLOAD
}
