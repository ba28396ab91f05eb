package com.valsaro.selfhelp.utils;

/**
 * Holds a name and value in final fields that never change after construction; either may be null.
 */
public class StringPair {
	public final String name;
	public final String value;
	
	/**
	 * Constructor of StringPair, holds a name value pair.
	 * 
	 * @param name - Key value.
	 * @param value - Data.
	 */
	public StringPair(String name, String value) {
		this.name = name;
		this.value = value;
	}
}
