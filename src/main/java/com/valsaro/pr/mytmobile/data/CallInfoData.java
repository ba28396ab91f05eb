package com.valsaro.pr.mytmobile.data;

import java.io.Serializable;

/**
 * Snapshot of device, cell and location state for one call. It is serializable, and every field
 * can be changed through setters.
 */
public class CallInfoData implements Serializable {

	/**
	 * Changing this makes previously serialized instances unreadable.
	 */
	private static final long serialVersionUID = 100L;

	private long mTimeStamp; //Time stamp
	private String mDialedDigit; //Dialed digits
	private int mCellId; //Current cell Id
	private int mCellRssi; //Current cell signal strength
	private int mDbm; //Current cell DBM signal strength
	private int mAsu; //Current cell ASU signal strength
	/**
	 * MCC and MNC are strings, which preserves leading zeros.
	 */
	private String mMcc; //Current MCC
	private String mMnc; //Current MNC
	private int mLac; //Current Location Area Code
	private boolean mRoamingState; //Is the operator on roaming... true if roaming
	/**
	 * State and type codes are plain ints, and no range is checked here.
	 */
	private int mDataState; //Data connection state
	private int mSimState; //Sim card state
	private int mNetworkType; //Type of network 3G, 2G etc
	private boolean mWifiConnectedState; //Is Wifi connected... true if connected
	/**
	 * Arrays are stored by reference, so a caller that later changes its array also changes this
	 * object.
	 */
	private int[] mNeighborCellId; //Neighbor cell IDs
	private int[] mNeighborCellRssi; //Neighbor cell signal strengths
	/**
	 * Coordinates are strings, so no numeric range is enforced.
	 */
	private String mLongitude; //Longitude of the device
	private String mLatitude; //Latitude of the device
	
	/**
	 * Leaves numbers at 0, booleans false and references null.
	 */
	public CallInfoData(){
	}
	
	/**
	 * Class constructor
	 */
	public CallInfoData(long timeStamp, String dialedDigit, int cellId, int cellRssi, int dbm, int asu,
						String mcc, String mnc, int Lac, boolean roamingState, int dataState, int simState, int networkType, boolean wifiConnectedState,
						int[] neighborCellId, int[] neighborCellRssi, String longitude, String latitude){
		
		// Every argument is stored as given without validation. Strings and arrays are not copied.
		this.mTimeStamp = timeStamp;
		this.mDialedDigit = dialedDigit;
		this.mCellId = cellId;
		this.mCellRssi = cellRssi;
		this.mDbm = dbm;
		this.mAsu = asu;
		this.mMcc = mcc;
		this.mMnc = mnc;
		this.mLac = Lac;
		this.mRoamingState = roamingState;
		this.mDataState = dataState;
		this.mSimState = simState;
		this.mNetworkType = networkType;
		this.mWifiConnectedState = wifiConnectedState;
		this.mNeighborCellId = neighborCellId;
		this.mNeighborCellRssi = neighborCellRssi;
		this.mLongitude = longitude;
		this.mLatitude = latitude;
		
	}
	
	/**
	 * @return the dialedDigit
	 */
	public String getDialedDigit() {
		return mDialedDigit;
	}
	/**
	 * @param dialedDigit to set
	 */
	public void setDialedDigit(String dialedDigit) {
		this.mDialedDigit = dialedDigit;
	}
	/**
	 * @return the timeStamp
	 */
	public long getTimeStamp() {
		return mTimeStamp;
	}
	/**
	 * @param timeStamp to set
	 */
	public void setTimeStamp(long timeStamp) {
		this.mTimeStamp = timeStamp;
	}
	/**
	 * @return the cellId
	 */
	public int getCellId() {
		return mCellId;
	}
	/**
	 * @param cellId to set
	 */
	public void setCellId(int cellId) {
		this.mCellId = cellId;
	}
	/**
	 * @return the cell signal strength
	 */
	public int getCellRssi() {
		return mCellRssi;
	}
	/**
	 * @param cellRssi to set
	 */
	public void setCellRssi(int cellRssi) {
		this.mCellRssi = cellRssi;
	}
	/**
	 * @return the dBm signal strength
	 */
	public int getDbm() {
		return mDbm;
	}
	/**
	 * @param dbm to set
	 */
	public void setDbm(int dbm) {
		this.mDbm = dbm;
	}
	/**
	 * @return the ASU signal strength
	 */
	public int getAsu() {
		return mAsu;
	}
	/**
	 * @param asu to set
	 */
	public void setAsu(int asu) {
		this.mAsu = asu;
	}
	/**
	 * @return the mobile country code
	 */
	public String getMcc() {
		return mMcc;
	}
	/**
	 * @param mcc to set
	 */
	public void setMcc(String mcc) {
		this.mMcc = mcc;
	}
	/**
	 * @return the mobile network code
	 */
	public String getMnc() {
		return mMnc;
	}
	/**
	 * @param mnc to set
	 */
	public void setMnc(String mnc) {
		this.mMnc = mnc;
	}
	/**
	 * @return the Location Area Code
	 */
	public int getLac() {
		return mLac;
	}
	/**
	 * @param lac to set
	 */
	public void setLac(int lac) {
		this.mLac = lac;
	}
	/**
	 * @return boolean signifying roaming state - true is currently roaming
	 */
	public boolean getRoamingState() {
		return mRoamingState;
	}
	/**
	 * @param roamingState to set
	 */
	public void setRoamingState(boolean roamingState) {
		this.mRoamingState = roamingState;
	}
	/**
	 * @return state of the data connection
	 */
	public int getDataState() {
		return mDataState;
	}
	/**
	 * @param dataState to set
	 */
	public void setDataState(int dataState) {
		this.mDataState = dataState;
	}
	
	/**
	 * @return state of the sim card
	 */
	public int getSimState() {
		return mSimState;
	}
	/**
	 * @param simState to set
	 */
	public void setSimState(int simState) {
		this.mSimState = simState;
	}
	
	/**
	 * @return type of the network currently connected to
	 */
	public int getNetworkType() {
		return mNetworkType;
	}
	/**
	 * @param networkType to set
	 */
	public void setNetworkType(int networkType) {
		this.mNetworkType = networkType;
	}
	
	/**
	 * @return boolean signifying if wifi is connected - true is connected
	 */
	public boolean getWifiConnectedState() {
		return mWifiConnectedState;
	}
	/**
	 * @param wifiConnectedState to set
	 */
	public void setWifiConnectedState(boolean wifiConnectedState) {
		this.mWifiConnectedState = wifiConnectedState;
	}
	
	/**
	 * @return neighbour cell IDs 
	 */
	public int[] getNeighborCellId() {
		return mNeighborCellId;
	}
	/**
	 * @param neighborCellId to set
	 */
	public void setNeighborCellId(int[] neighborCellId) {
		this.mNeighborCellId = neighborCellId;
	}
	
	/**
	 * @return signal strengths of the neighbour cells
	 */
	public int[] getNeighborCellRssi() {
		return mNeighborCellRssi;
	}
	/**
	 * @param neighborCellRssi to set
	 */
	public void setNeighborCellRssi(int[] neighborCellRssi) {
		this.mNeighborCellRssi = neighborCellRssi;
	}
	
	/**
	 * @return longitude  of the device
	 */
	public String getLongitude() {
		return mLongitude;
	}
	/**
	 * @param longitude to set
	 */
	public void setLongitude(String longitude) {
		this.mLongitude = longitude;
	}
	
	/**
	 * @return latitude of the device
	 */
	public String getLatitude() {
		return mLatitude;
	}
	/**
	 * @param latitude to set
	 */
	public void setLatitude(String latitude) {
		this.mLatitude = latitude;
	}
	

}
