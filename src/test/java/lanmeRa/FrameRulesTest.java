/*
 * Checks PkkbController's request encoding and answer decoding, and a PkkbL2 round trip with a
 * four-byte CRC, using fixed hex frames and no port or device. The helpers convert spaced hex to a
 * Fifo and back. decoded returns null when decodeAnswer rejects a frame, so a rejection shows up
 * as a null kit.
 */
package lanmeRa;

import SoldeNor.Fifo;

import PKKB.PkkbL2;
import PKKB.PkkbL2Header;

import dataFlow.DataKit;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

/** The PKKB frame rules the polling rests on: L1 escaping, the L2 header, addresses and CRC. */
class FrameRulesTest {

	static Fifo frame(String hex) {
		Fifo fifo = new Fifo();
		fifo.putHexString(hex.replace(" ", ""));
		return fifo;
	}

	static String hex(Fifo fifo) {
		return fifo.getAsHexString().toUpperCase();
	}

	/**
	 * decodeAnswer fills the kit's result and answer data and returns false for a frame it
	 * rejects.
	 */
	static DataKit decoded(String hex, int polledAdres) {
		DataKit kit = new DataKit(null, new Fifo());
		if (!PkkbController.decodeAnswer(frame(hex), polledAdres, kit))
			return null;
		return kit;
	}

	@Test
	void requestIsEscapedAndCarriesAddressesAndCrc() {
		Fifo request = new Fifo();
		request.put((byte) 3);
		request.put((byte) 0);
		request.put((byte) 0xAB);
		// The payload byte AB shows up in the frame as the pair AC 02, the same escape the next
		// test decodes.
		assertEquals("[ AA 70 05 00 03 03 00 AC 02 90 AB ]", hex(PkkbController.encodeRequest(request, 5)));
	}

	@Test
	void answerFromThePolledDeviceIsTakenWithItsEscapedData() {
		// Each of the pairs AC 01, AC 02 and AC 03 decodes to a single data byte, giving AA AB AC
		// after the leading 03.
		DataKit kit = decoded("AA 70 00 05 05 05 03 AC 01 AC 02 AC 03 ED AB", 5);
		assertEquals(DataKit.Result.FULL_PROCESSED, kit.getResult());
		assertEquals("[ 03 AA AB AC ]", hex(kit.getDataAnswer()));
	}

	@Test
	void badCrcOrAnotherAddressIsRejected() {
		assertNotNull(decoded("AA 70 00 05 03 05 03 2A 14 AB", 5), "the good frame");
		// Each labelled frame is an altered copy of the good one, and the label names the rule
		// that rejects it.
		assertNull(decoded("AA 70 00 05 03 05 03 2A 15 AB", 5), "bad CRC");
		assertNull(decoded("AA 70 00 06 03 05 03 2A 15 AB", 5), "from another device");
		assertNull(decoded("AA 70 01 05 03 05 03 2A 15 AB", 5), "addressed to another device");
	}

	@Test
	void fourByteCrcFrameDecodesAsItWasEncoded() {
		PkkbL2Header header = new PkkbL2Header();
		header.DL_CRC = PkkbL2Header.PKKBH_DlCrc.DL_CRC4;
		PkkbL2 l2 = new PkkbL2();
		l2.setHeader(header);
		Fifo frame = l2.encodeFrame(frame("0501AB"), false);
		Fifo payload = new Fifo();
		// A fresh PkkbL2 with no header set still decodes the CRC4 frame, so the decoder does not
		// need the sender's header settings.
		new PkkbL2().decodeFrame(frame, payload);
		assertEquals("[ 05 01 AB ]", hex(payload));
	}

	@Test
	void writeAcknowledgementPositiveAndNegative() {
		// The second byte, 72 or 73, decides whether the write is acknowledged positively or
		// negatively.
		assertEquals(DataKit.Result.ACK_TRUE, decoded("AA 72 00 05 02 05 0C F4 AB", 5).getResult());
		assertEquals(DataKit.Result.ACK_FALSE, decoded("AA 73 00 05 02 05 0C F5 AB", 5).getResult());
	}
}
