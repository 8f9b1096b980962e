/*
 * Starts the whole server once, on a fresh database and a free port, and drives its line protocol
 * through Client connections over TCP with UTF-8 lines. All tests share that one server and
 * database, so they compare lists before and after a change instead of expecting fixed contents.
 * Waits with waitFor or timed loops cover work the server does in its own threads, such as polling
 * and storing events.
 */
package Server;

import MainEngine.EngineStart;

import database.DbAccess;

import dataModel.KBDataModel;

import events.KbEvent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import lanmeRa.BusStandIn;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static lanmeRa.BusStandIn.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The started server and its line protocol over a real TCP connection. */
class KBMServerTest {
	static int port;

	@BeforeAll
	static void startServer() throws Exception {
		BusStandIn.freshDatabase();
		try (ServerSocket socket = new ServerSocket(0)) {
			// The socket only finds a free port number and is closed right away so the server can
			// bind that same port.
			port = socket.getLocalPort();
		}
		EngineStart.main(new String[] {"-p", "" + port, "-d", "1"});
	}

	/**
	 * Each instance is a new connection; ask sends one line and reads exactly one reply line,
	 * matching the server's one-line answers.
	 */
	static class Client implements AutoCloseable {
		final Socket socket = new Socket("localhost", port);
		final PrintWriter out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
		final BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));

		Client() throws Exception {
		}

		String ask(String line) throws Exception {
			out.println(line);
			return in.readLine();
		}

		String value(String line) throws Exception {
			String answer = ask(line);
			assertTrue(answer.startsWith("OK"), line + " -> " + answer);
			// Strips the leading "OK" and spaces, e.g. "OK 3 4" gives "3 4" and a bare "OK" gives
			// "".
			return answer.substring(2).trim();
		}

		@Override
		public void close() throws Exception {
			socket.close();
		}
	}

	static boolean eventStored(String descr) {
		// Queued events are written to the database first, so the search also sees events not yet
		// stored.
		KBDataModel.getInstance().storeAllEvents();
		return DbAccess.getInstance().receiveEvents(false).stream().anyMatch(e -> e.getString().equals(descr));
	}

	@Test
	void startStoresTheStartupEvent() throws Exception {
		long end = System.currentTimeMillis() + 6000;
		// Polls for up to 6 seconds, since the startup event may not be stored yet when this test
		// begins.
		while (System.currentTimeMillis() < end && DbAccess.getInstance().receiveEvents(false).isEmpty())
			Thread.sleep(100);
		KbEvent first = DbAccess.getInstance().receiveEvents(false).get(0);
		assertEquals("Start server KBMonitor", first.getString());
		// The startup event carries device id 0.
		assertEquals(0, first.getDevId());
	}

	@Test
	void readsLogsInAndChanges() throws Exception {
		try (BusStandIn bus = new BusStandIn("--udp", "5:12"); Client c = new Client()) {
			assertEquals("OK", c.ask("LOGIN admin 1111"));
			// Needs the LOGIN above; a 1-second interval lets the new device be polled quickly.
			assertEquals("OK", c.ask("SETCONFIG timeIntervalForConverterSec 1"));
			assertEquals("1", c.value("GETCONFIG timeIntervalForConverterSec"));
			assertTrue(c.value("CONFIGNAMES").contains("adminUserName"));
			assertTrue(c.value("STANOWISKO").startsWith("Stanowisko dla: Puste | Zainstalowano w: Puste |"));

			// Kept so the list can be compared again after the interface is deleted at the end.
			String ifaces = c.value("IFACES");
			String nr = c.value("ADDIFACE " + bus.config());
			assertEquals("OK", c.ask("ADDDEV " + nr + " 5"));
			String[] ifaceIds = c.value("IFACES").split(" ");
			// The new interface's database id is taken as the last IFACES entry.
			String ifaceId = ifaceIds[ifaceIds.length - 1];
			String devId = c.value("DEVS " + nr);
			assertTrue(c.value("DEV " + devId).startsWith(devId + " " + nr + " 5 "));
			// Retried until the device has been polled and string 12 has been read from it.
			waitFor("polled", () -> c.ask("STRING " + devId + " 12").equals("OK Zasilacz 5"));
			assertTrue(c.value("INFO " + devId).startsWith("KBZB-38 2.5A+2.5A 17Ah | Nr seryjny: KB120005"));
			assertEquals("1 1 OK", c.value("STATUS " + devId));
			assertTrue(c.value("PARAMS " + devId + " BRIEF").startsWith("Napi\u0119cie wyj.: 27.30V"));
			assertTrue(c.value("INDEXES " + devId).startsWith("000000050C"));

			assertEquals("OK", c.ask("SETSTRING " + devId + " 12 Opis z testu"));
			// Waits until the bus reports that the queued string write actually reached the
			// device.
			bus.awaitLine("written 5 string 12: Opis z testu");
			assertEquals("Opis z testu", c.value("STRING " + devId + " 12"));
			assertEquals("OK", c.ask("ACTIVE " + devId + " 0"));
			assertTrue(c.value("DEV " + devId).startsWith(devId + " " + nr + " 5 12 0 "));

			// Waits until at least two event ids are listed.
			waitFor("events stored", () -> c.value("LASTEVENTS 100").split(" ").length > 1);
			String[] events = c.value("LASTEVENTS 100").split(" ");
			String first = events[0], last = events[events.length - 1];
			// The first event is the startup one: device 0, value 0, priority INFO, a two-token
			// date and unchecked.
			assertTrue(c.value("EVENT " + first).matches(first + " 0 0 INFO \\S+ \\S+ 0 Start server KBMonitor"));
			assertEquals(first, c.value("EVENTS 0 1"));
			assertEquals("OK", c.ask("CHECKEVENT " + last));
			// A checked event drops out of LASTEVENTS, but EVENT still returns it with the checked
			// flag 1.
			assertFalse((" " + c.value("LASTEVENTS 100") + " ").contains(" " + last + " "));
			assertTrue(c.value("EVENT " + last).matches(last + " .* 1 .*"));
			assertEquals("OK", c.ask("DELEVENT " + last));
			// A deleted event is unknown, so EVENT answers ERR.
			assertTrue(c.ask("EVENT " + last).startsWith("ERR"));

			assertEquals("OK", c.ask("REBUILD"));
			// The interface added here survives REBUILD; DELDEV on its id then restores the
			// original list.
			assertTrue(c.value("IFACES").endsWith(ifaceId));
			assertEquals("OK", c.ask("DELDEV " + ifaceId));
			assertEquals(ifaces, c.value("IFACES"));
			assertEquals("OK", c.ask("EXIT"));
			// After EXIT the server closes the connection, so readLine returns null.
			assertNull(c.in.readLine());
		}
	}

	@Test
	void wrongInputAnswersErrAndChangesNothing() throws Exception {
		try (Client c = new Client()) {
			String ifaces = c.value("IFACES");
			assertTrue(c.ask("ADDIFACE IP=127.0.0.1 PORT=9").startsWith("ERR"), "no login");
			assertTrue(c.ask("SETCONFIG Place Gdzie").startsWith("ERR"), "no login");
			// A rejected LOGIN leaves the session logged out, as the next SETCONFIG shows.
			assertTrue(c.ask("LOGIN admin 9999").startsWith("ERR"), "wrong password");
			assertTrue(c.ask("SETCONFIG Place Gdzie").startsWith("ERR"), "after a wrong login");
			assertEquals(ifaces, c.value("IFACES"));
			assertEquals("Puste", c.value("GETCONFIG Place"));

			// Covers an unknown device, event and interface, non-numbers, a bad detail level, a
			// missing argument, an unknown command and an empty line.
			for (String bad : new String[] {"DEV 999", "INFO 999", "EVENT 99999", "DEVS 99", "DEV abc",
					"LASTEVENTS x", "PARAMS 0 ALL", "DEV", "FOO", ""})
				assertTrue(c.ask(bad).startsWith("ERR"), bad);

			assertEquals("OK", c.ask("LOGIN admin 1111"));
			assertTrue(c.ask("ADDDEV 99 5").startsWith("ERR"), "no such interface");
			String nr = c.value("ADDIFACE IP=127.0.0.1 PORT=9");
			assertEquals("OK", c.ask("ADDDEV " + nr + " 5"));
			// The exact text comes from the model's exception and is passed through by
			// processInput.
			assertEquals("ERR Udz\u0105dzenie ju\u017c istnieje!", c.ask("ADDDEV " + nr + " 5"));
			// The rejected duplicate left exactly one device on the interface.
			assertEquals(1, c.value("DEVS " + nr).split(" ").length);
		}
	}

	@Test
	void seventhConnectionAtOnceIsRefused() throws Exception {
		// Waits for connections left by earlier tests to end, so the count starts at zero.
		waitFor("earlier clients gone", () -> ClientThread.getThreadPool() == 0);
		List<Client> clients = new ArrayList<Client>();
		try {
			for (int i = 0; i < 6; i++) {
				clients.add(new Client());
				// Each connection is confirmed with a reply, so all six are open at once.
				clients.get(i).value("IFACES");
			}
			clients.add(new Client());
			// The seventh connection gets no reply; the server closes it and readLine returns
			// null.
			assertNull(clients.get(6).ask("IFACES"));
		} finally {
			for (Client c : clients)
				c.close();
		}
		// The refusal and the connect and disconnect are all recorded as events, and eventStored
		// flushes them before searching.
		waitFor("connection events stored", () -> eventStored("Zbyt wiele po\u0142\u0105cze\u0144 r\u00f3wnocze\u015bnie!")
				&& eventStored("Po\u0142\u0105czono z /127.0.0.1") && eventStored("Zako\u0144czono po\u0142\u0105czenie z /127.0.0.1"));
	}
}
