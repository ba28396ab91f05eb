package com.ixnotec.s4lib;

import java.io.IOException;
import java.io.InputStream;

/**
 * Provides static access to some network services 
 */
public class Network {
	
	/**
	 * Report results to S4.
	 * 
	 * This API will send the report to S4 in the content body for the HttpRequest object returned by this method.
	 * The method will block and return when the HTTP stream has been sent to the server and a response
	 * is received back from the server. The response is ignored.
	 * 
	 *  stream will be closed when this API returns.
	 * 
	 * @param s4Session the session used to build the report URL
	 * @param rid the Report ID of the report to be sent to the server
	 * @param mid the message id for this message, such as SynchronizationResults
	 * @param stream the inputStream to upload to the server
	 * @param contentLength the content length of the stream
	 * @param contentType optional contentType for stream. Use "application/xml" for plain xml.
	 *        or "application/gzip" for gzip compressed xml.
	 * @return the HttpRequest that contains the response from the server.
	 * @throws S4Exception Thrown if s4Session is null
	 * @throws IOException Thrown if an IOException occurred while sending the report 
	 */
	public static HttpRequest httpReportS4(S4Session s4Session, String rid, String mid, InputStream stream, long contentLength, String contentType) throws S4Exception, IOException
	{
		if (s4Session == null)
			throw new S4Exception("null S4Session");
		
		HttpRequest http = null;

		// Protect all code that deals with input stream to ensure that corresponding finally
		// clauses can cover them
		try
		{
			http = new HttpRequest();	// inner initialization
			String encURL = s4Session.getPrimaryUrl() + "reports?rid=" + rid + "&hid=" + s4Session.getHid() + "&pid=" + s4Session.getPid() + "&mid=" + mid;
			http.openStreaming("POST", encURL, stream);

			// Content type header
			if (contentType != null)
			{
				http.setRequestHeader("Content-Type", contentType);
			}
			
			// Send the http request to the server. 
			http.send();
			
			// Read the response.  
			http.getResponseData();
			
			// Close it out.
			http.close();
		}
		catch (IOException e)
		{
			if (http != null)
				http.close();
			throw e;
		}
		finally
		{
			if (stream != null)
			{
				try
				{
					stream.close();
				}
				catch (IOException e)
				{
					// ignore
				}
			}
		}
		
		return http;
	}
}
