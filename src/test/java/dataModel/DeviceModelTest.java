/*
 * Checks, against a newly created SQLite database, that DeviceFactory builds the device class
 * matching a node's type and that KBDataModel re-makes a device when index 4 of its data block
 * names another type. It also checks that strings, index tables and queued events pass through
 * KBDataModel into DbAccess and can be read back. openDatabase runs once before all tests: it
 * deletes the database file, opens DbAccess and inserts twenty supply rows on interface 99. Every
 * test then builds its nodes through node() and shares the KBDataModel singleton held in model.
 */
package dataModel;

import DRATEVEX.KbUnknown;

import PKKB.DbDevice;

import RALSATRA.RALSATRA_2;

import TORVAREN.TORVAREN_2;

import ZENRIDEX.ZENRIDEX_2;

import database.DbAccess;

import events.EventPriority;
import events.KbEvent;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.Locale;

import SoldeNor.Utils;

import elraVel.Aku;
import elraVel.DeviceFactory;
import elraVel.KabeDeviceType;
import elraVel.KbKonfigMap;
import elraVel.KbKonfigTable;
import elraVel.PkkbDevice;
import elraVel.PkkbNode;

import lanmeRa.BusStandIn;
import lanmeRa.LanmeRa;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The device model as DeviceFactory, KBDataModel and DbAccess join it. */
class DeviceModelTest {
	/**
	 * Set once in openDatabase, after DbAccess is open and the rows exist, and shared by every
	 * test.
	 */
	static KBDataModel model;

	@BeforeAll
	static void openDatabase() throws Exception {
		// Deleting kbmonitor.sqlite means receiveEvents returns only this run's events, which the
		// exact list comparison in the last test relies on.
		BusStandIn.freshDatabase();
		// A failed open stops the whole class here instead of letting each test fail on a closed
		// database.
		assertTrue(DbAccess.getInstance().open());
		for (int adres = 1; adres <= 20; adres++) // rows with ids 1..20 for the nodes below
			DbAccess.getInstance().insertZasilacz(99, adres);
		model = KBDataModel.getInstance();
	}

	/**
	 * Builds a node of the given type over a new DbDevice, passing id as both the first and third
	 * argument, then lets the factory attach its device, which getPkDev returns.
	 */
	static PkkbNode node(int id, KabeDeviceType type) throws Exception {
		PkkbNode node = new PkkbNode(new DbDevice(id, 1, id, type, "", true));
		DeviceFactory.makePkkbDevice(node);
		return node;
	}

	@Test
	void factoryMakesDeviceByTypeAndRemakesItWhenIndex4NamesAnother() throws Exception {
		assertInstanceOf(RALSATRA_2.class, node(1, KabeDeviceType.KABE_TYP_ZAS_KBZB_38).getPkDev());
		assertInstanceOf(TORVAREN_2.class, node(1, KabeDeviceType.KABE_TYP_ZAS_KBZB_39).getPkDev());
		assertInstanceOf(ZENRIDEX_2.class, node(1, KabeDeviceType.KABE_TYP_ZAS_KBZB_40).getPkDev());
		assertInstanceOf(LanmeRa.class, node(1, KabeDeviceType.KABE_TYP_PKKB_IFACE).getPkDev());

		PkkbNode node = node(2, KabeDeviceType.KABE_TYP_NIEZNANY);
		PkkbDevice unknown = node.getPkDev();
		assertInstanceOf(KbUnknown.class, unknown);
		// Index 4 carries the type byte that storeIndexTable reads to pick the new device class.
		node.getDataBlock().setIndex(4, (byte) KabeDeviceType.KABE_TYP_ZAS_KBZB_39.getValue());
		node.getDataBlock().setIndex(20, (byte) 0x42);
		model.storeIndexTable(node);
		assertInstanceOf(TORVAREN_2.class, node.getPkDev());
		// The new device takes over the same data block object, so byte 20, written before the
		// remake, is still there afterwards.
		assertSame(unknown.getDataBlock(), node.getPkDev().getDataBlock());
		// For TORVAREN_2, INDEX_OUT_I_L sits at index 20, so it reads the 0x42 written above.
		assertEquals(0x42, node.getPkDev().getIndex(TORVAREN_2.IndexElement.INDEX_OUT_I_L));
		// Read back from the database, which shows storeIndexTable stored the table as well as
		// re-making the device.
		assertEquals(0x42, model.retrieveIndexTable(node)[20]);
	}

	@Test
	void ralsatraDescribesItselfFromIndexesAndConfiguration() throws Exception {
		RALSATRA_2 dev = (RALSATRA_2) node(3, KabeDeviceType.KABE_TYP_ZAS_KBZB_38).getPkDev();
		// The values are kept in hundredths: 13650 prints as 13.65 V, 12900 as 12.90V and -1500 as
		// -1.50A in the assertions below.
		dev.getDataBlock().setLoHi(RALSATRA_2.IndexElement.INDEX_OUT_U_L.getValue(), 13650);
		dev.getDataBlock().setLoHi(RALSATRA_2.IndexElement.INDEX_AKU_U_L.getValue(), 12900);
		dev.getDataBlock().setLoHi(RALSATRA_2.IndexElement.INDEX_AKU_I_L.getValue(), -1500);
		// type 0C, MS 00, MM 10A (03) + ML 1A (00), 65000 mAh, then the rest of the configuration
		dev.setString(RALSATRA_2.StringElement.STR_CONFIGURATION,
				"0C000300FDE85DC003E80E4E0E4E03E8012C753052085BC86B1005DC01F46D6809C40E4E00C84C");
		dev.setString(RALSATRA_2.StringElement.STR_SERIALNO, "KB0042");
		assertEquals("10A+1A 65Ah", dev.getSubName());
		String info = dev.getMultilineString();
		assertTrue(info.startsWith("KBZB-38 10A+1A 65Ah\nNr seryjny: KB0042"), info);
		assertTrue(info.contains("Napiecie wyjscia:13.65 V"), info);
		// Shows 3, the value node() passed for this node.
		assertTrue(info.contains("Adres Pkkb:3"), info);
		// BRIEF gives only the output and battery voltages on one line, ending with the platform
		// separator; STANDARD adds the battery current.
		assertEquals("Napi\u0119cie wyj.: 13.65V; aku.: 12.90V" + System.lineSeparator(),
				dev.getParametersDescr(PkkbDevice.DetailLevel.BRIEF));
		assertTrue(dev.getParametersDescr(PkkbDevice.DetailLevel.STANDARD).contains("Pr\u0105d aku.: -1.50A;"));

		// fuse module present (bit 0) with its eight fuses whole, then fuse 1 blown
		dev.getDataBlock().setIndex(14, (byte) 0x07);
		dev.getDataBlock().setIndex(15, (byte) 0xFF);
		assertFalse(dev.hasErrors());
		dev.getDataBlock().setIndex(11, (byte) 0x80); // ErrorFlag INNY
		assertTrue(dev.getMultilineString().contains("Mod.Wyj.Dod.: OK."), dev.getMultilineString());
		// 0xFE clears bit 0 of the fuse byte, and the description reports fuse 1 as
		// "niesprawne:1".
		dev.getDataBlock().setIndex(15, (byte) 0xFE);
		assertTrue(dev.getMultilineString().contains("Mod.Wyj.Dod.:  niesprawne:1 \n"), dev.getMultilineString());
		dev.getDataBlock().setIndex(11, (byte) 0);
		// With the INNY flag cleared again, the blown fuse alone is enough to make hasErrors true,
		// unlike the 0xFF case above.
		assertTrue(dev.hasErrors());
	}

	@Test
	void nearestCapacityNumbersWithADotAndSerializableConfiguration() throws Exception {
		// 11 is not a capacity in the list, so the nearest one, 12, is returned.
		assertEquals(12, Aku.getNearestCapacity(11));
		Locale locale = Locale.getDefault();
		try {
			// The Polish locale formats decimals with a comma, so the dot in the result must come
			// from doubleToStrWDot itself. The finally block restores the default locale for the
			// other tests.
			Locale.setDefault(new Locale("pl", "PL"));
			assertEquals("1.50", Utils.doubleToStrWDot(1.5, 2));
		} finally {
			Locale.setDefault(locale);
		}
		// writeObject throws NotSerializableException if anything reachable from the table cannot
		// be serialized, so completing without an exception is the check.
		new ObjectOutputStream(new ByteArrayOutputStream())
				.writeObject(new KbKonfigTable(new KbKonfigMap(RALSATRA.Konfiguracja.KeyConfig.values())));
	}

	@Test
	void removingAnInterfaceFromTheTreeRemovesItWhole() throws Exception {
		int nr = model.findNextFreeIfaceNr();
		model.insertIface(nr, "IP=127.0.0.1 PORT=9");
		// removeNode returns true when it found the interface, and afterwards the interface can no
		// longer be found by its number.
		assertTrue(model.getDevs().removeNode(model.getIfaceByNr(nr)));
		assertNull(model.getIfaceByNr(nr));
	}

	@Test
	void deviceWithIdAboveAllTypeValuesKeepsItsStringsIndexesAndEvents() throws Exception {
		PkkbNode node = node(20, KabeDeviceType.KABE_TYP_ZAS_KBZB_38);
		node.getPkDev().setString(RALSATRA_2.StringElement.STR_USER, "Opis 20");
		// STR_USER is stored under string index 12, as the read-back below shows.
		model.storeStringIndex(node, (byte) 12);
		assertEquals("Opis 20", model.retrieveStringIndex(node, 12));
		model.storeIndexTable(node);
		node.getPkDev().addEvent(7, "Zdarzenie 20", EventPriority.INFO);
		// addEvent only queues the event on the device; storeAllEvents writes the queue to the
		// database that receiveEvents reads.
		model.storeAllEvents();
		assertTrue(DbAccess.getInstance().receiveEvents(false).stream()
				.anyMatch(e -> e.getDevId() == 20 && e.getString().equals("Zdarzenie 20")));
	}

	@Test
	void statusFlagQueuesEventAndReturnEventThatReachTableEvent() throws Exception {
		KabeDeviceType[] types = {KabeDeviceType.KABE_TYP_ZAS_KBZB_38, KabeDeviceType.KABE_TYP_ZAS_KBZB_39,
				KabeDeviceType.KABE_TYP_ZAS_KBZB_40};
		for (int i = 0; i < types.length; i++) {
			PkkbDevice dev = node(4 + i, types[i]).getPkDev();
			dev.getDataBlock().setIndex(14, (byte) 0x06); // main fuses whole
			dev.getDataBlock().setIndex(13, (byte) 0x08); // ZasFlag BRAK_NAPIECIA_230VAC
			// The first pass sees the 230VAC flag set and queues the failure event.
			dev.generateEvents();
			dev.getDataBlock().setIndex(13, (byte) 0);
			// The second pass sees the flag cleared and queues the return event.
			dev.generateEvents();
		}
		model.storeAllEvents();
		List<KbEvent> events = DbAccess.getInstance().receiveEvents(false);
		for (int i = 0; i < types.length; i++) {
			long devId = 4 + i;
			List<String> descrs = events.stream().filter(e -> e.getDevId() == devId)
					.map(e -> e.getString() + " " + e.getPriority()).toList();
			// Exact equality requires exactly these two events for each of ids 4 to 6, in order
			// and with their priorities, so no other test may create events for these ids.
			assertEquals(List.of("Awaria zasilania 230VAC! " + EventPriority.IMPORTANT_INFO,
					"Powr\u00f3t zasilania 230VAC! " + EventPriority.INFO), descrs, types[i].toString());
		}
	}
}
