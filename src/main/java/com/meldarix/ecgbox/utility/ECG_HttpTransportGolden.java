/*
 * Sends a SOAP envelope by HTTP POST and parses the reply into the same envelope, through the
 * kSOAP Transport base class. Each attempt builds the request bytes again and opens a new
 * ServiceConnectionSE. When debug is on, the request and response are copied into requestDump and
 * responseDump.
 */
package com.meldarix.ecgbox.utility;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.transport.ServiceConnection;
import org.ksoap2.transport.ServiceConnectionSE;
import org.ksoap2.transport.Transport;
import org.xmlpull.v1.XmlPullParserException;

public class ECG_HttpTransportGolden extends Transport

{
    public ECG_HttpTransportGolden(String url)
    {
        super(url);
    }

    @Override
    public void call(String soapAction, SoapEnvelope envelope)
			throws IOException, XmlPullParserException {
    	int retries = 0;
    	XmlPullParserException lastError = null;
		
		// retries only on parse errors, up to 16 attempts
		while (true) {
			try {
				if (soapAction == null) {
					// A null action is sent as an empty quoted value in the SOAPAction header.
					soapAction = "\"\"";
				}

				byte[] requestData = createRequestData(envelope);

				requestDump = debug ? new String(requestData) : null;

				responseDump = null;

				// getServiceConnection creates a new connection each time, so a retry never reuses
				// a closed one.
				ServiceConnection connection = getServiceConnection();

				connection.setRequestProperty("User-Agent","kSOAP/2.0");// "User-Agent", "kSOAP/2.0"
				connection.setRequestProperty("SOAPAction", soapAction);//  "SOAPAction", soapAction
				connection.setRequestProperty("Content-Type", "text/xml");//  "Content-Type", "text/xml"
				connection.setRequestProperty("Connection", "close");//  "Connection", "close"
				// The length is the byte count of the encoded request.
				connection.setRequestProperty("Content-Length", ""+ requestData.length);//  "Content-Length", "" + requestData.length
				connection.setRequestMethod("POST");//  "POST" 
				connection.connect();

				OutputStream os = connection.openOutputStream();

				os.write(requestData, 0, requestData.length);

				os.flush();
				os.close();

				requestData = null;

				InputStream is;

				try {
					// If the input stream fails, the error stream is read instead, so an HTTP
					// error body still reaches parseResponse; if there is none, the connection is
					// closed and the IOException is rethrown.
					connection.connect();
					is = connection.openInputStream();
				} catch (IOException e) {
					is = connection.getErrorStream();
					if (is == null) {
						connection.disconnect();
						throw (e);
					}
				}

				// Reads the whole response into memory for responseDump, then wraps the bytes in a
				// new stream so parsing still sees the full body.
				if (debug) {
					ByteArrayOutputStream bos = new ByteArrayOutputStream();

					byte[] buf = new byte[256];

					while (true) {
						int rd = is.read(buf, 0, 256);
						if (rd == -1) {
							break;
						}

						bos.write(buf, 0, rd);
					}
					bos.flush();

					buf = bos.toByteArray();
					responseDump = new String(buf);
					is.close();

					is = new ByteArrayInputStream(buf);

				}

				// Success ends the loop; a parse failure here falls through to the retry count.
				parseResponse(envelope, is);
	
				return;
			} catch (XmlPullParserException e) {
				Log.i("HttpTransportSE", e.toString());
				lastError = e;
		
			} catch (Exception e) {
				// Any other exception, including an IOException thrown above, ends the call
				// and is passed on to the caller as an IOException.
				if (e instanceof IOException) {
					throw (IOException) e;
				}
				IOException ioe = new IOException(e.toString());
				ioe.initCause(e);
				throw ioe;
			}

			// After 16 parse failures the last parse error is thrown.
			if (++retries == 16) {
				throw lastError;
			}
		}
    }

    @Override

    public ServiceConnection getServiceConnection() throws IOException
    {
      // Built from the url passed to the constructor.
      return new ServiceConnectionSE(url);
    }

	@Override
	public List call(String arg0, SoapEnvelope arg1, List arg2)
			throws IOException, XmlPullParserException {
		return null;
	}

	@Override
	public List call(String arg0, SoapEnvelope arg1, List arg2, File arg3)
			throws IOException, XmlPullParserException {
		return null;
	}

}
