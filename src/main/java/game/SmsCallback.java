package game;

/**
 * Receives the result of a request started by NetworkRequest or SmsSender.
 */
public interface SmsCallback
{
	/**
	 * The single callback a request's outcome arrives through, status and payload together.
	 */
	void onResult(int requestId, int status, byte[] data, String message);
}
