package com.valsaro.selfhelp.data.metrics;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;

/**
 * A simple data container holding metrics until they are serialized for
 * report generation.  
 *
 */
class Metric {
    final String timestamp;
    final String category;
    final String trigger;
    final String key;
    final String text;
    String data;

    /**
     * Instantiate a Metric and populate it with the passed String data
     * concatenated as CSV values
     * @param category
     * @param key
     * @param trigger
     * @param text
     * @param data
     */
    public Metric(String category, String key, String trigger, String text, String data) {
        // The timestamp is epoch milliseconds as a decimal string.
        timestamp = "" + System.currentTimeMillis();
        this.category = checkString(category, 32);
    	this.key = checkString(key, 32);
    	this.trigger = checkString(trigger, 32);
    	this.text = checkString(text, 32);
    	this.data = checkString(data, 32);
    }

    /**
     * Truncate strings longer than the passed length to 32 characters and
     * replace any commas.
     * @param t
     * @param length
     * @return
     */
    private static final String checkString(String t, int length) {
    	// Null becomes empty. Commas become spaces so each value stays in one CSV column. Values
    	// longer than length are cut to 32 characters.
    	return t == null ? "" : (t.length() > length ? checkComma(t.substring(0, 32)) : checkComma(t));
    }

    /**
     * Replace all commas in the passed String with spaces
     * @param t
     * @return
     */
    private static final String checkComma(String t) {
    	return t == null ? "" : t.replace(',', ' ').replace('\r', ' ').replace('\n', ' ');
    }
    
    /**
     * Instantiate a Metric from the passed String.  This should closely match
     * what the string that this object will write when its serialize method
     * is called.
     * @param s
     */
    private Metric(String s) {
    	// Delimiters are returned as tokens so that an empty field shows up as a comma directly
    	// after a comma.
    	StringTokenizer t = new StringTokenizer(s, ",\r\n", true);
    	timestamp = t.nextToken();
    	// This skips the comma after the timestamp.
    	t.nextToken();
    	category = checkString(blankOrComma(t), 32);
    	trigger = checkString(blankOrComma(t), 32);
    	key = checkString(blankOrComma(t), 32);
    	text = checkString(blankOrComma(t), 32);
    	data = checkString(blankOrComma(t), 32);
    }
    
    /**
     * Return a String which represents the current token if it is not the ','
     * character, or an empty String if it is the ',' character.  Also, pull
     * a token from our StringTokenizer if the token we return is not an
     * empty String.
     * @param t
     * @return
     */
    private String blankOrComma(StringTokenizer t) {
    	String token = "";
        try {
        	token = t.nextToken();
        	if (!(token.equals(",") || token.equals("\r") || token.equals("\n"))) {
        		// This consumes the delimiter that follows a non-empty value. For an empty field,
        		// the comma itself was the token.
        		t.nextToken();
        	} else {
        		token = "";
        	}
        } catch (Exception e) {
        	// Running out of tokens gives an empty field rather than failing the whole record.
        	token = "";
        }
        return token;
    }
    
    /**
     * Serialize this object so that it may be saved to the disk 
     * @param fos
     * @throws java.io.IOException - If this Metric was not saved to disk.
     */
    public void serialize(DataOutputStream fos) throws IOException {
    	fos.writeUTF(toString());
    }
    
    /**
     * De-serialize a Metric after it has been read from the disk.  If something
     * goes wrong the returned Metric will be null
     * @param fis - Input stream by which the Metric may be read
     * @return - The Metric (null if something bad happens)
     */
    public static Metric deserialize(DataInputStream fis) {
    	Metric metric = null;
    	try {
    		String serialized = fis.readUTF();
        	// Any read or parse failure leaves the result null, so callers must check for null.
        	metric = new Metric(serialized);
    	} catch (Exception e) {
    		//metric stays null
    	}
    	return metric;
    }
    
    @Override
    public String toString() {
    	// The field order here is the order the string constructor reads back, with a CRLF line
    	// ending.
    	return timestamp + "," + category + "," + trigger + "," + key + "," + text + "," + data + "\r\n";
    }
}
