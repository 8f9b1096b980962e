/*
 * Daemon thread that polls every active device of one interface in turn and sends queued string
 * writes between polls. Each cycle copies the interface's device list while holding the model's
 * lock. For each device it first drains the write queue and then polls, and after the last device
 * it drains again and sleeps for the configured interval. writeString queues a DataKit and
 * notifies, which cuts the sleep short. exchange wraps a request in L2 and L1 frames, sends it and
 * reads frames until a matching answer or the timeout. pollDevice stores indexes and presence,
 * reads strings when needed and lets the device generate events.
 */
package lanmeRa;

import SoldeNor.Fifo;
import SoldeNor.Log;

import PKKB.Pkkb;
import PKKB.PkkbL1;
import PKKB.PkkbL2;
import PKKB.PkkbL2Header;
import PKKB.PkkbString;

import Stanowisko.PkkbStanowisko;

import TortaRix.KBPortHandler;
import TortaRix.KBPortHandler.KBPortTimeoutException;

import dataFlow.DataKit;

import dataModel.KBDataModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import elraVel.PkkbDevice;
import elraVel.PkkbNode;

/**
 * Watek odpytujacy po kolei aktywne urzadzenia jednego interfejsu PKKB
 * i wysylajacy zakolejkowane zapisy napisow.
 */
public class PkkbController extends Thread {
	/**
	 * Answer deadline for one request; each receive call also waits at most this long.
	 */
	static final int ANSWER_TIMEOUT_MS = 1000;

	private LanmeRa iface;
	/**
	 * Written by finish() from another thread and read by the loop, hence volatile.
	 */
	private volatile boolean running = true;
	private ConcurrentLinkedQueue<DataKit> writes = new ConcurrentLinkedQueue<DataKit>();

	PkkbController(LanmeRa iface) {
		super("PkkbController-" + iface.getINr());
		this.iface = iface;
		// A daemon thread does not keep the JVM running.
		setDaemon(true);
	}

	void finish() {
		running = false;
		// The interrupt wakes waitForNextCycle, whose InterruptedException also clears running.
		interrupt();
	}

	/**
	 * Kolejkuje zapis napisu do urzadzenia na najblizsza ture; text jest juz
	 * w bloku danych wezla (KBDataModel.setStringIndex), stamtad bierze go DataKit
	 */
	public boolean writeString(PkkbNode node, byte stringNr, String text) {
		PkkbString str = node.getPkDev().getStringMap().getEnum(stringNr);
		// Returns false when the device's string map has no string with this number, and nothing
		// is queued.
		if (str == null)
			return false;
		writes.add(DataKit.makeWriteString(node, str));
		// notify needs this object's monitor, the same one waitForNextCycle waits on.
		synchronized (this) {
			notify();
		}
		return true;
	}

	@Override
	public void run() {
		KBDataModel model = KBDataModel.getInstance();
		while (running) {
			List<PkkbNode> devs;
			synchronized (model) {
				// The copy is taken under the model's lock, so devices added or removed mid-cycle
				// are seen on the next cycle.
				devs = new ArrayList<PkkbNode>(model.getDevs(iface));
			}
			for (PkkbNode node : devs) {
				// Draining before each device means a queued write waits for at most one device
				// poll.
				sendWrites();
				if (running && node.getDbDev().isActive())
					pollDevice(model, node);
			}
			sendWrites();
			waitForNextCycle();
		}
	}

	private synchronized void waitForNextCycle() {
		// Skips the sleep when writes are already queued. writeString adds before taking this lock
		// to notify, so a write added after this check still wakes the wait.
		if (!running || !writes.isEmpty())
			return;
		try {
			// Interval in seconds, at least 1, e.g. a setting of 0 waits 1000 ms and 5 waits 5000
			// ms.
			wait(1000L * Math.max(1, PkkbStanowisko.getInstance().getTimeIntervalForConverterSec()));
		} catch (InterruptedException e) {
			running = false;
		}
	}

	private void sendWrites() {
		DataKit kit;
		while (running && (kit = writes.poll()) != null) {
			exchange(kit);
			Log.outln("Zapis napisu do urz\u0105dzenia " + kit.getDev().getDbDev().getAdres() + ": " + kit.getResult());
		}
	}

	private void pollDevice(KBDataModel model, PkkbNode node) {
		// Kept so that comparing it with node.getPkDev() later shows whether a new device object
		// was put on the node during this poll.
		PkkbDevice before = node.getPkDev();
		DataKit kit = DataKit.makeReadAllIndexes(node);
		exchange(kit);
		if (!running)
			return;
		// Timeout, error or a bare ACK all count as no answer and mark the device absent.
		if (kit.getResult() != DataKit.Result.FULL_PROCESSED) {
			model.setPresence(node, false);
			return;
		}
		try {
			Fifo answer = kit.getDataAnswer();
			// The first answer byte is the starting index number; the remaining bytes are saved
			// from that index on.
			node.getDataBlock().saveBlock((byte) answer.get(), answer);
			// Read before setPresence(true) so a device that has just appeared can be told apart.
			boolean wasPresent = before.isPresent();
			model.storeIndexTable(node);
			model.setPresence(node, true);
			PkkbDevice dev = node.getPkDev();
			// Strings are read only when the device has just appeared or its object was replaced,
			// not on every cycle.
			if (!wasPresent || dev != before)
				readStrings(model, node);
			dev.generateEvents();
		} catch (Exception e) {
			Log.outlnErr(this, "B\u0142\u0105d odpytywania urz\u0105dzenia: " + e);
		}
	}

	private void readStrings(KBDataModel model, PkkbNode node) throws Exception {
		for (PkkbString str : node.getPkDev().getStringMap()) {
			DataKit kit = DataKit.makeReadString(node, str);
			exchange(kit);
			// A failed string read is skipped, and the remaining strings are still read.
			if (!running || kit.getResult() != DataKit.Result.FULL_PROCESSED)
				continue;
			Fifo answer = kit.getDataAnswer();
			answer.get(); // numer napisu
			node.getPkDev().setString(str, answer.getAsString());
			// Each string is stored as soon as it is read.
			model.storeStringIndex(node, str.getValue());
		}
	}

	/**
	 * Wysyla zadanie z kit do urzadzenia i czeka na odpowiedz; ustawia stan, wynik
	 * i odpowiedz kit (bez bajtu ANSWER: numer indeksu, dane...)
	 * @return true dla poprawnej odpowiedzi
	 */
	boolean exchange(DataKit kit) {
		int adres = kit.getDev().getDbDev().getAdres();
		KBPortHandler port = iface.getPort();
		kit.setState(DataKit.State.SENDING);
		// Starts as ERROR so a failed send leaves that result; after a send it becomes TIMEOUT
		// until a matching answer overrides it.
		kit.setResult(DataKit.Result.ERROR);
		try {
			if (port == null || !port.isOpen() || !port.send(encodeRequest(kit.getDataRequest(), adres)))
				return false;
			kit.setState(DataKit.State.RECEIVING);
			kit.setResult(DataKit.Result.TIMEOUT);
			long end = System.currentTimeMillis() + ANSWER_TIMEOUT_MS;
			do {
				// Frames that do not match are dropped and the loop keeps receiving; a receive
				// started just before the deadline can still wait its full timeout.
				Fifo frame = port.receive(ANSWER_TIMEOUT_MS);
				if (frame != null && decodeAnswer(frame, adres, kit))
					return true;
			} while (running && System.currentTimeMillis() < end);
		} catch (KBPortTimeoutException e) {
			// brak odpowiedzi
		} catch (Exception e) {
			Log.outlnErr(this, "B\u0142\u0105d portu: " + e);
			kit.setResult(DataKit.Result.ERROR);
		} finally {
			// Runs on every path, including the successful return, so the kit always ends
			// PROCESSED.
			kit.setState(DataKit.State.PROCESSED);
		}
		return false;
	}

	/** Ramka L1 z zadaniem od interfejsu (adres 0) do urzadzenia o podanym adresie */
	static Fifo encodeRequest(Fifo request, int adres) {
		PkkbL2Header header = new PkkbL2Header();
		header.ADRO = true;
		header.ADRN = true;
		PkkbL2 l2 = new PkkbL2();
		l2.setHeader(header);
		// The interface's own bus address is the sender and the polled device is the recipient.
		l2.setAdres((byte) Pkkb.PKKB_IFACE_ADRESS);
		l2.setAdresat((byte) adres);
		Fifo frame = new Fifo();
		// The request is wrapped in an L2 frame first, then in an L1 frame.
		PkkbL1.encodeFrame(l2.encodeFrame(request, false), frame);
		return frame;
	}

	/**
	 * Przyjmuje odpowiedz tylko zaadresowana do interfejsu, od odpytywanego
	 * urzadzenia i z poprawnym CRC
	 */
	static boolean decodeAnswer(Fifo frame, int adres, DataKit kit) {
		Fifo l2Frame = new Fifo();
		if (!PkkbL1.decodeFrame(frame, l2Frame))
			return false;
		PkkbL2 l2 = new PkkbL2();
		l2.setAdres((byte) Pkkb.PKKB_IFACE_ADRESS);
		Fifo payload = new Fifo();
		PkkbL2Header header = l2.decodeFrame(l2Frame, payload);
		if (header == null || l2.getAdresat() != (byte) adres
				|| payload.getAsByte() != Pkkb.PkkbCommand.ANSWER.getValue())
			return false;
		// ACKEX answers yield ACK_TRUE or ACK_FALSE by POZ_NEG; only other answers give
		// FULL_PROCESSED, the one result pollDevice accepts.
		if (header.ACKEX)
			kit.setResult(header.POZ_NEG ? DataKit.Result.ACK_FALSE : DataKit.Result.ACK_TRUE);
		else
			kit.setResult(DataKit.Result.FULL_PROCESSED);
		kit.setDataAnswer(payload);
		return true;
	}
}
