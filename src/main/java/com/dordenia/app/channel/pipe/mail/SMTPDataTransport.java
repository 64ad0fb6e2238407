package com.dordenia.app.channel.pipe.mail;

import com.sun.mail.smtp.SMTPTransport;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.URLName;

/**
 * The "smtp" transport of the sender's sessions (Session.setProvider): JavaMail's SMTPTransport
 * that exposes the data stream of the message being sent, with the bytes written so far and a switch
 * that interrupts the transfer (the sender's progress monitor and cancel).
 */
public class SMTPDataTransport extends SMTPTransport {

	private volatile DataStream dataStream;

	public SMTPDataTransport(Session session, URLName urlname) {
		super(session, urlname);
	}

	/** The data stream while a message is written, else null. */
	public DataStream getDataStream() {
		return dataStream;
	}

	@Override
	protected OutputStream data() throws MessagingException {
		dataStream = new DataStream(super.data());
		return dataStream;
	}

	@Override
	public synchronized void sendMessage(Message message, Address[] addresses) throws MessagingException {
		try {
			super.sendMessage(message, addresses);
		} finally {
			dataStream = null;
		}
	}

	public static class DataStream extends FilterOutputStream {
		private volatile long writtenLen;
		private volatile boolean willInterrupt;

		DataStream(OutputStream out) {
			super(out);
		}

		public long getWrittenLen() {
			return writtenLen;
		}

		public void setWillInterrupt(boolean willInterrupt) {
			this.willInterrupt = willInterrupt;
		}

		@Override
		public void write(int b) throws IOException {
			write(new byte[] {(byte) b}, 0, 1);
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			if (willInterrupt) {
				throw new IOException("send interrupted");
			}
			out.write(b, off, len);
			writtenLen += len;
		}
	}
}
