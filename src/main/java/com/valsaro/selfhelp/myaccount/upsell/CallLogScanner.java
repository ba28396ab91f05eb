package com.valsaro.selfhelp.myaccount.upsell;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.text.format.DateUtils;

import com.valsaro.selfhelp.MyAccountApplication;
import com.valsaro.selfhelp.MyAccountPersistence;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Scans the last day of the call log and adds a lookup type to a list for each kind of non-US
 * number found. Callers either test the list or persist it.
 */
public class CallLogScanner
{
	//initialize area code list. Domestic area codes.
	//keep this list sorted because of binary search
	static String[] mCanadaAreaCodes = { "204", "226", "236", "249", "250", "289", "306", "343", "403", "416", "418", "438",
        "450", "506", "514", "519", "579", "581", "587", "600", "604", "613", "647", "705", "709", "778", "780", "807",
        "819", "867", "902", "905" };

    /**
     * Keep this list in ascending order, like the one above. checkNANPAreaCode runs
     * Arrays.binarySearch on both, and an entry out of order can be missed.
     */
    static String[] mOtherNANPAreaCodes = { "242", "246", "264", "268", "284", "340", "345", "441", "473", "649", "664", "670", "671",
        "684", "758", "767", "784", "787", "809", "829", "849", "868", "869", "876", "939" };
	
	/**
	* This method retrieves the call log for the last 24 hrs and adds a lookup
	* type to the list for each kind of international number found
	*/
    public static void queryInternationalNumbers( ArrayList<Integer> listIDC )
	{
        String[] columns = new String[] { CallLog.Calls.NUMBER, CallLog.Calls.DATE, CallLog.Calls.TYPE };
        Uri mContacts = CallLog.Calls.CONTENT_URI;
        long now = System.currentTimeMillis();
        // Only calls newer than 24 hours are selected. For example, now = 90,000,000 gives "date >
        // 3600000".
        String query = CallLog.Calls.DATE + " > " + (now - DateUtils.DAY_IN_MILLIS);
        Cursor mCur = null;
        try
        {
            mCur = MyAccountApplication.getContext().getContentResolver().query( mContacts, columns, query, null, null );
            // A null cursor or no rows returns early, leaving listIDC exactly as passed in.
            if( mCur == null || mCur.getCount() == 0 ) return;

            String areaCode;

            Context context = MyAccountApplication.getContext();
            if( mCur.moveToFirst() )
            {
                do
                {
                    
                	// Column 0 is NUMBER because of the order of the columns array.
                	String phNumber = mCur.getString( mCur.getColumnIndex( mCur.getColumnName( 0 ) ) );

                    // Null and short numbers are skipped. In a do-while, continue still runs
                    // moveToNext, so the loop advances.
                    if( phNumber == null || phNumber.length() < 7 ) continue;


                    // This branch must come before the "+" test below, or every "+1" number would
                    // count as 1001. For example, "+14165551234" gives area code "416".
                    if( ( phNumber.startsWith( "+1" ) && phNumber.length() == 12 )
                            || ( phNumber.startsWith( "1" ) && phNumber.length() == 11 ) )
                    {
                    	// canada or carribean
                        areaCode = ( phNumber.startsWith( "+1" ) ) ? phNumber.substring( 2, 5 ) : phNumber.substring( 1, 4 );
                        //check if it is in Canada or other Non-US NANP area code
                        checkNANPAreaCode( listIDC, context, areaCode );
                    }
                    else
                    if( phNumber.startsWith( "+52" ) )
                    {
                    	// mexico
                        setNumberLookupToArrayIDC( listIDC, 2001 );
                    }
                    else
                    if( phNumber.startsWith( "+" ) )
                    {
                    	// other international numbers (carribean and canada filtered above)
                    	setNumberLookupToArrayIDC( listIDC, 1001 ); //all non mex and non Canada
                    }
                    else
                    if( phNumber.startsWith( "011" ) )
                    {
                    	// international dialing prefix
                        if( phNumber.substring( 3, 5 ).startsWith( "52" ) )
                            setNumberLookupToArrayIDC( listIDC, 2001 );
                        else
                            setNumberLookupToArrayIDC( listIDC, 1001 );
                    }
                    else
                    if( phNumber.length() == 10 )
                    {
                    	// canada or carribean
                        areaCode = phNumber.substring( 0, 3 );
                        // A plain ten-digit number whose area code is in neither list, such as a
                        // US code, adds nothing.
                        checkNANPAreaCode( listIDC, context, areaCode );
                    }
                } while( mCur.moveToNext() );
            }
        }
        finally
        {
            // Closed in finally so the cursor is released on the early return and on exceptions
            // too.
            if( mCur != null )
                mCur.close();
        }
    }

	
	/**
	 * Captures all international phone numbers called
	 */
	public static void findIntNumberinCalllogs()
	{
		ArrayList<Integer> listIDC = new ArrayList<Integer>();
        queryInternationalNumbers( listIDC );
            
        // Persisted flags are only ever set to true here, never cleared.
        setPersistanceToInternationalCalling( listIDC );
		
	}
	/**
	 * searches for alerts of international calls based on user dialing 
	 * code in the call logs
	 * 
	 * @return true or false based on user dialing int no. for upsell messages
	 */
	public static boolean isUpsellIntertionalNumberFound()
	{

		
		// Both flags must be set; either one alone gives false.
		return  (MyAccountPersistence.isIntlNumberDialed() && MyAccountPersistence.isMexicoIntlNumberDialed());
		
	}
	
	/**
	 * determines if this is a Canadian area code or a non-US NANP area code.
	 * 			 If not, it's unknown (most likely might not be found).
	 * 
	 * @param listIDC
	 * @param areaCode
	 */
	private static void checkNANPAreaCode( ArrayList<Integer> listIDC, Context context,
            String areaCode )
    {
        // Area codes are three-digit strings, so string order matches numeric order for the binary
        // search.
        if( java.util.Arrays.binarySearch( mCanadaAreaCodes, areaCode ) >= 0
                ||  java.util.Arrays.binarySearch( mOtherNANPAreaCodes, areaCode ) >= 0 )
        {
            setNumberLookupToArrayIDC( listIDC, 1001 );
        }
    }
	
	/**
	 * searches for alerts of international calls which indicates all the international 
	 * calls done in the call logs
	 * 
	 * @return true or false based on user int no. for upsell messages
	 */
	public static boolean isAlertsIntertionalNumberFound(int selectedIndex)
	{
		ArrayList<Integer> listIDC = new ArrayList<Integer>();
			queryInternationalNumbers( listIDC );


		// A fresh scan runs on every call; listIDC is never null here.
		return (listIDC != null && listIDC
				.contains(Integer.valueOf(selectedIndex)));

	}
	
	/**
	 * Each type is added at most once, however many matching calls exist.
	 */
	private static void setNumberLookupToArrayIDC( ArrayList<Integer> list, int type )
    {
		if( list != null )
    	{
    		if( !list.contains(Integer.valueOf(type)) )
    		{
    			list.add( Integer.valueOf( type ) );
    		}
    	}
    }
	
	private static void setPersistanceToInternationalCalling( ArrayList<Integer> list )
    {
		if( list != null && list.size() > 0 )
    	{
			 for( int i = 0; i < list.size(); i++ )
		     {
		            // 3001 is treated like 1001; any other value is ignored.
		            switch( list.get(i).intValue() )
		            {
		                case 1001:
		                case 3001:
		                	/**
		                	 * Here will capture the phone no. dialed (for upsell msg in alerts)
		                	 */
		                	MyAccountPersistence.setIntlNumberDialed( true );
		                    break;
		                    
		                case 2001:
		                	MyAccountPersistence.setMexicoIntlNumberDialed( true );
		                    break;

		                default:
		                    //Do nothing.
		            }
		        }
		}
    }
}
