/*
 * Sends one text message on its own thread and reports the outcome to an optional callback, tagged
 * with the request id given at construction. A null message is reported as RESULT_FAILED without
 * opening a connection. Any exception while opening or sending is reported as RESULT_ERROR. If the
 * success callback itself throws, the callback is called again with RESULT_CALLBACK_FAILED.
 */
package game;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class SmsSender extends Thread
{
	public static final int RESULT_SUCCESS = 1;
	public static final int RESULT_FAILED = 0;
	public static final int RESULT_ERROR = -1;
	public static final int RESULT_CALLBACK_FAILED = 3;

	private int requestId;
	/**
	 * Set before the connection opens, so a second run() on the same instance sends nothing and
	 * reports nothing.
	 */
	private boolean sending;
	private String destination;
	private String message;

	private SmsCallback callback;


	// ------------------------------------------------------------------------
	// Initialization
	// ------------------------------------------------------------------------

	public SmsSender(
			 int requestId,
			 String message,
			 String destination,
			 SmsCallback callback)
	{
		this.requestId = requestId;
		this.message = message;
		this.callback = callback;
		sending = false;
		// The prefix turns a bare number into the address form that Connector.open expects.
		this.destination = "sms://" + destination;
	}


	// ------------------------------------------------------------------------
	// Main routine
	// ------------------------------------------------------------------------

	public void run()
	{
		MessageConnection smsConnection = null;

		if(this.message != null)
		{
			try
			{
				if(!sending)
				{
					sending = true;

					// Send message
					smsConnection = (MessageConnection)Connector.open(destination);
					TextMessage smsMessage = (TextMessage)smsConnection.newMessage(MessageConnection.TEXT_MESSAGE);
					smsMessage.setPayloadText(message);

					smsConnection.send(smsMessage);
					smsConnection.close();

					if(callback != null)
					{
						try
						{
							callback.onResult(
									requestId,
									RESULT_SUCCESS,
									null,
									"Success");
						}
						catch(Exception callingException)
						{
							// If this call throws as well, the outer catch reports RESULT_ERROR,
							// so the callback can be called three times for one request.
							callback.onResult(
									requestId,
									RESULT_CALLBACK_FAILED,
									null,
									callingException.toString());
						}
					}
				}
			}
			catch(Exception e)
			{
				try
				{
					// The connection is null when Connector.open itself failed. Errors from close
					// are swallowed so the callback is still reached.
					if(smsConnection != null)
						smsConnection.close();
				}
				catch(Exception ee) {}

				if(callback != null)
				{
					callback.onResult(
							requestId,
							RESULT_ERROR,
							null,
							e.toString());
				}
			}
		}
		else
		{
			if(callback != null)
			{
				callback.onResult(
						requestId,
						RESULT_FAILED,
						null,
						"No SMS String");
			}
		}
	}
}

// ****************************************************************************
// END Sms Sender
// ****************************************************************************
