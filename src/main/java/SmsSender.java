import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender {
	private byte successCode;
	private byte securityCode;
	private byte ioErrorCode;
	private byte unknownErrorCode;

	public SmsSender() {
		super();
		this.successCode = 0;
		this.securityCode = 1;
		this.ioErrorCode = 2;
		this.unknownErrorCode = -1;
	}

	/**
	 * Sends the same text count times over a single connection. It returns 0 on success, 1 when
	 * permission is refused, 2 on I/O failure and -1 for any other error.
	 */
	public final byte send(String phoneNumber, String text, int count) {
		MessageConnection connection = null;

		byte result;
		try {
			String address;
			connection = (MessageConnection)Connector.open(address = new StringBuffer().append("sms://").append(phoneNumber).toString());

			for (byte sent = 0; sent < count; ++sent) {
				TextMessage message;
				(message = (TextMessage)connection.newMessage("text")).setAddress(address);
				message.setPayloadText(text);
				connection.send(message);
			}

			return this.successCode;
		} catch (SecurityException e) {
			result = this.securityCode;
		} catch (InterruptedIOException e) {
			result = this.ioErrorCode;
		} catch (IOException e) {
			result = this.ioErrorCode;
		} catch (Exception e) {
			result = this.unknownErrorCode;
		} finally {
			// The connection is always closed, including after a failure partway through the
			// count.
			try {
				if (connection != null) {
					connection.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		return result;
	}
}
