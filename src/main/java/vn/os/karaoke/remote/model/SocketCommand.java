/*
 * Builds and parses binary frames: an 8-byte little-endian header (2-byte command, 4-byte request
 * id, 2-byte body length) followed by the body text. The body-taking constructor and setBody call
 * encode, which rebuilds data from command, requestId and body. setCommand and setRequestId do not
 * call it, so data picks them up only on the next setBody. For incoming bytes, decode runs
 * decodeHeader then decodeBody, and both write the raw frame into the same data buffer.
 */
package vn.os.karaoke.remote.model;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SocketCommand {
	public static final int HEADER_COMMAND_LENGTH =2;
	public static final int HEADER_REQUESTID_LENGTH =4;
	public static final int HEADER_BODYLENGTH_LENGTH = 2; 
	public static final int HEADER_LENGTH = HEADER_COMMAND_LENGTH
			+ HEADER_REQUESTID_LENGTH + HEADER_BODYLENGTH_LENGTH;
	/**
	 * 65527 is 65535 minus the 8 header bytes.
	 */
	public static final int MAX_BODY_LENGTH = 65527;
	public static final int MAX_LENGTH = 65535;

	short command;
	int requestId;
	int bodyLength;
	String body;
	byte[] data;

	public SocketCommand() {
		data = null;
		body = null;
		command = 0;
		requestId = 0;
	}
	
	public SocketCommand(short command, int requestID, String body) {
		super();
		this.command = command;
		this.requestId = requestID;
		this.body = body;
		encode();
	}

	public short getCommand() {
		return command;
	}

	public void setCommand(short command) {
		this.command = command;
	}

	public int getRequestId() {
		return requestId;
	}

	public void setRequestId(int requestId) {
		this.requestId = requestId;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
		encode();
	}

	public int getBodyLength() {
		return bodyLength;
	}

	public byte[] getData() {
		return data;
	}

	/**
	 * Header plus body, so a 3-byte body gives 11.
	 */
	public int getLength() {
		return  bodyLength + HEADER_LENGTH;
	}

	/**
	 * Every failure ends as false rather than an exception. A frame shorter than 8 bytes plus its
	 * declared body length makes arraycopy throw, so a 10-byte array declaring length 5 returns
	 * false.
	 */
	public Boolean decode(byte[] data) {
		Boolean rs = false;
		try {
			rs = decodeHeader(data);
			if (!rs)
				return false;
			byte[] body = new byte[bodyLength];
			System.arraycopy(data, HEADER_LENGTH, body, 0, bodyLength);
			rs = rs && decodeBody(body);
		} catch (Exception e) {
			rs = false;
		}
		return rs;
	}

	/**
	 * Header bytes are read little-endian: bytes 05 00 give command 5, and length bytes FF FF give
	 * 65535.
	 */
	public Boolean decodeHeader(byte[] data) {
		Boolean rs = false;
		try {
			if (data != null && data.length >= HEADER_LENGTH) {
				byte[] tmp = new byte[2]; 
				tmp[0] = data[0];
				tmp[1] = data[1];
				
				command = bytesToShort(tmp);
				
				tmp = new byte[4];
						tmp[0] = data[2];
						tmp[1] = data[3];
						tmp[2] = data[4];
						tmp[3] = data[5];
						
				requestId = bytesToInt(tmp);
				
				tmp = new byte[2];
						tmp[0] = data[6];
						tmp[1] = data[7];
						
				// the body length field is unsigned
				bodyLength = bytesToShort(tmp) & 0xFFFF;
				// An existing data buffer is kept only when it already fits this frame.
				if (this.data == null || this.data.length != bodyLength + HEADER_LENGTH)
					this.data = new byte[bodyLength + HEADER_LENGTH];
				
				System.arraycopy(data, 0, this.data, 0, HEADER_LENGTH);

				rs = true;
			}
		} catch (Exception e) {
			rs = false;
		}
		return rs;
	}

	/**
	 * Depends on bodyLength set by decodeHeader. The text is built with the platform default
	 * charset, and a null body or one shorter than bodyLength gives false.
	 */
	public Boolean decodeBody(byte[] body) {
		Boolean rs = false;
		try {
			if (bodyLength <= body.length) {
				byte[] b = new byte[bodyLength];
				for (int i = 0; i < bodyLength; i++)
					b[i] = body[i];
				this.body = new String(b);

				if (data == null)
					data = new byte[bodyLength + HEADER_LENGTH];
				System.arraycopy(b, 0, data, HEADER_LENGTH, bodyLength);

				rs = true;
			} else
				rs = false;

		} catch (Exception e) {
			rs = false;
		}
		return rs;
	}
	
	/**
	 * bodyLength is the byte count from getBytes, not the character count: body "abc" gives 3, an
	 * 11-byte frame, and length bytes 03 00. With a null body, bytes 6 and 7 stay zero.
	 */
	private void encode() {
		if (this.body != null)
			bodyLength = this.body.getBytes().length;
		data = new byte[bodyLength + HEADER_LENGTH];		
		data[0] = (byte) (this.command & 0xFF);
		data[1] = (byte) ((this.command >> 8) & 0xFF);
		data[2] = (byte) (this.requestId & 0xFF);
		data[3] = (byte) ((this.requestId >> 8) & 0xFF);
		data[4] = (byte) ((this.requestId >> 16) & 0xFF);
		data[5] = (byte) ((this.requestId >> 24) & 0xFF);
		if (this.body != null) {
			data[6] = (byte) (bodyLength & 0xFF);
			data[7] = (byte) ((bodyLength >> 8) & 0xFF);
			if (bodyLength > 0)
				System.arraycopy(this.body.getBytes(), 0, data, HEADER_LENGTH, bodyLength);
		} 
	}
	
	public short bytesToShort(byte[] bytes) {
		return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).getShort();
	}
	
	public int bytesToInt(byte[] bytes) {
		return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).getInt();
	}

}
