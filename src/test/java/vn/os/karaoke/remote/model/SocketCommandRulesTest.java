package vn.os.karaoke.remote.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;

/** The discovery frame codec: an 8-byte little-endian header, the body's length in UTF-8 bytes. */
public class SocketCommandRulesTest {

	@Test
	public void framesRoundTripWithAnUnsignedByteLengthAndShortInputFails() {
		SocketCommand sent = new SocketCommand((short) 0x0102, 0x0A0B0C0D, "Đ1");
		assertArrayEquals(new byte[] {2, 1, 0x0D, 0x0C, 0x0B, 0x0A, 3, 0, (byte) 0xC4, (byte) 0x90, '1'}, sent.getData());
		assertEquals(11, sent.getLength());
		SocketCommand read = new SocketCommand();
		assertTrue(read.decode(sent.getData()));
		assertEquals(0x0102, read.getCommand());
		assertEquals(0x0A0B0C0D, read.getRequestId());
		assertEquals("Đ1", read.getBody());
		// the same instance then reads a longer frame
		assertTrue(read.decode(new SocketCommand((short) 16, 0, "a longer body").getData()));
		assertEquals("a longer body", read.getBody());

		char[] big = new char[40000];
		Arrays.fill(big, 'x');
		SocketCommand large = new SocketCommand();
		assertTrue(large.decode(new SocketCommand((short) 16, 0, new String(big)).getData()));
		assertEquals(new String(big), large.getBody());

		assertFalse(new SocketCommand().decode(Arrays.copyOf(sent.getData(), 10)));
		assertFalse(new SocketCommand().decode(new byte[7]));
	}
}
