package lanmeRa;

import MainEngine.EngineStart;

import RALSATRA.RALSATRA_2;

import TORVAREN.TORVAREN_2;

import ZENRIDEX.ZENRIDEX_2;

import database.DbAccess;

import dataModel.KBDataModel;

import TortaRix.KBPortHandler;
import TortaRix.Kbi01UdpHandler;

import events.KbEvent;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;

import elraVel.PkkbNode;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static lanmeRa.BusStandIn.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The server polls the stand-in's power supplies as the engine starts and joins it. */
class PollingTest {
	static KBDataModel model;

	@BeforeAll
	static void startServer() throws Exception {
		BusStandIn.freshDatabase();
		int port;
		// Binding port 0 yields a free port, and the socket is closed at once so the engine can
		// take that port.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		EngineStart.main(new String[] {"-p", "" + port, "-d", "1"});
		model = KBDataModel.getInstance();
		// The value is set before receiveConfig is called on the stanowisko.
		model.setSystemValue("timeIntervalForConverterSec", "1");
		model.getStanowisko().receiveConfig();
	}

	/**
	 * Flushes queued events first, then returns the highest stored event id, or 0 with no events,
	 * as a mark for awaitEvent.
	 */
	static long lastEventId() {
		model.storeAllEvents();
		long last = 0;
		for (KbEvent event : DbAccess.getInstance().receiveEvents(false))
			last = Math.max(last, event.getEventId());
		return last;
	}

	/**
	 * Retries through waitFor every 100 ms for up to 15 s. Each try flushes queued events and
	 * looks for one with a higher id than afterId, this node's database id and exactly this
	 * description.
	 */
	static void awaitEvent(PkkbNode node, String descr, long afterId) throws Exception {
		waitFor(descr, () -> {
			model.storeAllEvents();
			for (KbEvent event : DbAccess.getInstance().receiveEvents(false)) {
				if (event.getEventId() > afterId && event.getDevId() == node.getDbDev().getId()
						&& descr.equals(event.getString()))
					return true;
			}
			return false;
		});
	}

	@Test
	void pollsPowerSuppliesOverUdp() throws Exception {
		// Each device is given as ADDR:TYPE, and the waitFor below expects types 12, 14 and 13 to
		// become RALSATRA_2, TORVAREN_2 and ZENRIDEX_2.
		try (BusStandIn bus = new BusStandIn("--udp", "5:12", "6:14", "7:13")) {
			int nr = model.findNextFreeIfaceNr();
			model.insertIface(nr, bus.config());
			for (int adres = 5; adres <= 7; adres++)
				model.insertZasilacz(nr, adres);
			PkkbNode[] nodes = {model.getDevice(nr, 5), model.getDevice(nr, 6), model.getDevice(nr, 7)};
			waitFor("devices re-made by their type", () -> nodes[0].getPkDev() instanceof RALSATRA_2
					&& nodes[1].getPkDev() instanceof TORVAREN_2 && nodes[2].getPkDev() instanceof ZENRIDEX_2);
			for (PkkbNode node : nodes) {
				waitFor("user string stored", () -> ("Zasilacz " + node.getDbDev().getAdres())
						.equals(model.retrieveStringIndex(node, 12)));
				// Index 3 of each stored table holds the device's bus address.
				assertEquals(node.getDbDev().getAdres(), model.retrieveIndexTable(node)[3]);
			}

			// Events found before this point cannot satisfy the waits below.
			long mark = lastEventId();
			for (int adres = 5; adres <= 7; adres++)
				bus.command("set " + adres + " 13 8");
			for (PkkbNode node : nodes)
				awaitEvent(node, "Awaria zasilania 230VAC!", mark);
			for (int adres = 5; adres <= 7; adres++)
				bus.command("set " + adres + " 13 0");
			for (PkkbNode node : nodes)
				awaitEvent(node, "Powr\u00f3t zasilania 230VAC!", mark);

			// A muted device stops answering, which should produce the connection-lost event;
			// unmuting should bring back the monitored event.
			bus.command("mute 6");
			awaitEvent(nodes[1], "Utracono \u0142\u0105czno\u015b\u0107 z urz\u0105dzeniem!", mark);
			bus.command("unmute 6");
			awaitEvent(nodes[1], "Urz\u0105dzenie monitorowane", mark);

			assertTrue(model.setStringIndex(nodes[0], (byte) 12, "Nowy opis"));
			bus.awaitLine("written 5 string 12: Nowy opis");
		}
	}

	@Test
	void pollsOverPseudoTerminal() throws Exception {
		try (BusStandIn bus = new BusStandIn("--pty", "9:12")) {
			int nr = model.findNextFreeIfaceNr();
			model.insertIface(nr, bus.config());
			model.insertZasilacz(nr, 9);
			PkkbNode node = model.getDevice(nr, 9);
			waitFor("KBZB-38 polled through " + bus.getAddress(), () -> node.getPkDev() instanceof RALSATRA_2
					&& "KB120009".equals(model.retrieveStringIndex(node, 10)));
			assertEquals(KBPortHandler.LineState.IDLE, model.getIfaceByNr(nr).getPort().getLineState());
			model.removeNode(model.getIfaceByNr(nr).getPkNode());
		}
	}

	@Test
	void checkIfacesReopensClosedPort() throws Exception {
		int nr = model.findNextFreeIfaceNr();
		model.insertIface(nr, "IP=127.0.0.1 PORT=9");
		LanmeRa iface = model.getIfaceByNr(nr);
		// Closes the port directly, behind the engine's back, and expects the engine to reopen it
		// within 15 s.
		iface.getPort().close();
		assertFalse(iface.isPortOpen());
		waitFor("the engine reopens the port", iface::isPortOpen);
	}

	@Test
	void udpPortWaitsTheGivenTimeAndClosesItsSocket() throws Exception {
		// Nothing answers on loopback port 9 here, so receive must time out, and it must do so
		// well inside 2 s.
		Kbi01UdpHandler port = new Kbi01UdpHandler(InetAddress.getLoopbackAddress(), 9);
		long start = System.currentTimeMillis();
		assertThrows(KBPortHandler.KBPortTimeoutException.class, () -> port.receive(200));
		assertTrue(System.currentTimeMillis() - start < 2000, "a 200 ms wait");
		// Counts this process's open file descriptors under /proc. Fewer than 10 extra after 30
		// reconnects shows each reconnect releases its previous socket.
		int files = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 30; i++)
			port.reconnect();
		assertTrue(new File("/proc/self/fd").list().length < files + 10, "sockets closed");
		port.close();
		// After close, receive still ends with the timeout exception rather than a different
		// error.
		assertThrows(KBPortHandler.KBPortTimeoutException.class, () -> port.receive(200));
	}
}
