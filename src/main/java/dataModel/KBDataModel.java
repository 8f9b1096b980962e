/*
 * Keeps the in-memory device tree and the database in step for one shared model, built on the
 * first getInstance call. makeTreeStruct reads every device row and builds a node and device for
 * each. It registers interface devices and starts their controllers, then attaches every other
 * device to the interface whose number is its parent. Insert, remove, activation and index/string
 * methods write through DbAccess and then adjust the tree. Events are queued in the event list and
 * written later by storeAllEvents. Most methods are synchronized on the instance, so tree changes
 * do not interleave.
 */
package dataModel;

import SoldeNor.Log;

import PKKB.DbDevice;
import PKKB.PkkbIndexMap;

import Stanowisko.PkkbStanowisko;

import database.DbAccess;

import events.EventList;
import events.EventPriority;
import events.KbEvent;

import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

import elraVel.DeviceFactory;
import elraVel.KabeDeviceType;
import elraVel.PkkbDevice;
import elraVel.PkkbException;
import elraVel.PkkbNode;
import elraVel.Zasilacz;

import lanmeRa.LanmeRa;

public class KBDataModel extends BaseDataModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Created lazily under the class lock in getInstance and stays null until the first call.
	 */
	private static KBDataModel instance = null;
	
	private KBDataModel()
	{
	}
	
	public static synchronized KBDataModel getInstance() {
		
	   if(instance == null) {
          instance = new KBDataModel();
          // rebuild runs before the instance is handed out, so the first caller already sees the
          // tree loaded from the database.
          instance.rebuild();
	   }
	   return instance;
	}
	
	public synchronized boolean isDbOpen()
	{
		return  DbAccess.getInstance().isDbOpen();
	}
	
	private synchronized boolean makeTreeStruct()
	{
		DbAccess dba = DbAccess.getInstance();
		List<DbDevice> allDevs = dba.selectAllDevices();
		// Non-interface nodes are held back until all rows are read, because their parent
		// interface may come later in the device list.
		List<PkkbNode> devsNoIface = new LinkedList<PkkbNode>();
		
		for(DbDevice dbdev : allDevs)
		{
			// Null rows are skipped.
			if(dbdev==null)
				continue;
			
			
			PkkbNode newNode = null;
			try {
				newNode = new PkkbNode(dbdev);
				DeviceFactory.makePkkbDevice(newNode); // start making device
			} catch (Exception e) {
				Log.outln("cannot make device: " + e.getMessage());
			}
			
			if(newNode.getPkDev() instanceof LanmeRa)
			{
				LanmeRa iface = (LanmeRa)newNode.getPkDev();
				getDevs().addIface(newNode);
				// Polling starts as soon as each interface is registered, before the lower-level
				// devices are attached to it.
				iface.startController();  // start pollin'!
			}
			else
				devsNoIface.add(newNode); //umiesc urzadzenie na krzacy. Odszukaj odpowiednie interfejsy za chwile
		}

		
	// poszukaj dla niskopoziomowych urządzeń odpowiednich interfejsów (szyn komunikacyjnych) i dodaj
		for(PkkbNode node: devsNoIface)
		{
			// The parent field of a non-interface row is used as the number of its interface.
			int ifaceNr = node.getDbDev().getParent();
			getDevs().addDevToIface(ifaceNr, node);
		} 
		
		
		return true;
	}

	@Override
	public synchronized PkkbStanowisko getStanowisko()
	{
		return PkkbStanowisko.getInstance();
	}

	public synchronized List<PkkbNode> getDevs(LanmeRa iface)
	{
		return getDevs().getDevs(iface);
	}

	@Override
	public synchronized void rebuild()
	{
		// Clearing first makes rebuild replace the tree instead of adding duplicates to it.
		getDevs().clear();
		makeTreeStruct();
	}

	@Override
	public synchronized boolean removeIface(LanmeRa iface)
	{
		DbAccess dba = DbAccess.getInstance();
		// The tree is cleared of the interface's devices whether or not the database delete
		// succeeded, and the delete result is returned.
		boolean result = dba.removeDevice(iface.getDbDev().getId());
		getDevs().removeAllDevsOnIface(iface);

		return result;
	}

	public synchronized boolean removeAllDevsOnIface(LanmeRa iface)
	{
		DbAccess dba = DbAccess.getInstance();
		boolean result = true;

		List<PkkbNode> devs = getDevs().getDevs(iface);
		for(PkkbNode pkkbNode : devs)
		{
			// A failed delete does not stop the loop; the remaining rows are still tried and false
			// is returned at the end, while the tree is cleared of all of them.
			if(dba.removeDevice(pkkbNode.getDbDev().getId()) == false)
				result = false;
		}

		getDevs().removeAllDevsOnIface(iface);
		return result;
	}

	@Override
	public synchronized boolean removeNode(PkkbNode pkNode) {
		DbAccess dba = DbAccess.getInstance();
		boolean result = dba.removeDevice(pkNode.getDbDev().getId());

		// When the database delete fails, the tree is left untouched.
		if(result == false)
			return false;

		PkkbDevice dev = pkNode.getPkDev();
		// Interfaces and plain devices are held in different places in the tree, so the removal
		// call is chosen by type.
		if(dev instanceof LanmeRa)
			getDevs().removeIface((LanmeRa)dev);
		else
			getDevs().removeNode(dev);
		return result;
	}

	@Override
	public synchronized boolean setActive(PkkbNode pkkbNode, boolean newState)
	{
		try {

			// The database is written before the cached row, so if it throws, the in-memory state
			// keeps its old value and false is returned.
			DbAccess.getInstance().setActive(pkkbNode.getDbDev().getId(),
					newState);

			pkkbNode.getDbDev().setActive(newState);
			return true;
		} catch (Exception e) {
			Log.outlnErr(e.getMessage());
		}
		return false;
	}

	public  synchronized void storeIndexTable(PkkbNode node)
			throws SQLException
	{
		DbAccess.getInstance().storeOrUpdateIndexMap(node.getDbDev().getId(),
				node.getDataBlock().getIndexTable());

		// After storing, the device type index is compared with the current device, and the device
		// object is rebuilt if it changed.
		checkDeviceTypeChange(node);
	}

	/**
	 * Reads the type from the node's index table; on a change it sets the type on the cached row
	 * and lets DeviceFactory rebuild the device for that node, and conversion failures are only
	 * logged.
	 */
	private void checkDeviceTypeChange(PkkbNode node)
	{
		try {
			KabeDeviceType newType = KabeDeviceType.getEnum(node
					.getDataBlock().getIndex(
							PkkbIndexMap.INDEX_DEVICE_TYPE.getValue()));

			if (!node.getPkDev().getDeviceType()
					.equals(newType)) {
				node.getDbDev().setType(newType);
				DeviceFactory.makePkkbDevice(node);
			}
		} catch (Exception e) {
			Log.outlnErr(this, "Cannot convert device type!");
		}
	}

	public  synchronized void storeStringIndex(PkkbNode node, byte pkkbString)
			throws SQLException
	{
		// Stores the text currently held in the node's data block for that string number.
		DbAccess dba = DbAccess.getInstance();
		dba.storeOrUpdateString(node.getDbDev().getId(), pkkbString,
				node.getDataBlock().getString(pkkbString));
	}

	@Override
	public  synchronized byte[] retrieveIndexTable(PkkbNode node)
			throws PkkbException {
		try {
			DbAccess dba = DbAccess.getInstance();
			return dba.receiveIndexMap(node.getDbDev().getId());
		} catch (Exception e) {
			// Any failure, SQL errors included, reaches the caller as PkkbException.
			throw new PkkbException(e);
		}
	}

	@Override
	public String retrieveStringIndex(PkkbNode node, int strNr)
			throws PkkbException {
		try {
			DbAccess dba = DbAccess.getInstance();
			return dba.receiveString(node.getDbDev().getId(), strNr);
		} catch (Exception e) {
			throw new PkkbException(e);
		}
	}

	@Override
	public  synchronized void insertIface(int ifaceNr, String configStr)
			throws PkkbException {
		try {
			DbAccess dba = DbAccess.getInstance();
			dba.insertIface(ifaceNr, configStr);
			// The row is read back by interface number, so the node is built from what was stored.
			DbDevice dbd = dba.selectIface(ifaceNr);

			PkkbNode newNode = new PkkbNode(dbd);
			DeviceFactory.makePkkbDevice(newNode);
			getDevs().addIface(newNode);

			// The cast relies on the factory producing an interface device for this row; its
			// controller then polls like those started in makeTreeStruct.
			LanmeRa iface = (LanmeRa) newNode.getPkDev();
			iface.startController();
		} catch (Exception e) {
			throw new PkkbException(e);
		}
	}

	@Override
	public  synchronized void insertZasilacz(int ifaceNr, int adres)
			throws PkkbException {

		// Duplicates are checked in the tree by interface and address before anything is written.
		if(getDevice(ifaceNr, adres) != null)
			throw new PkkbException("Udz\u0105dzenie ju\u017c istnieje!");

		try {
			DbAccess dba = DbAccess.getInstance();
			dba.insertZasilacz(ifaceNr, adres);
			DbDevice dbd = dba.selectZasilacz(ifaceNr, adres);

			PkkbNode newNode = new PkkbNode(dbd);
			DeviceFactory.makePkkbDevice(newNode);
			// Attached to the interface named by the stored row's parent.
			getDevs().addDevToIface(newNode.getDbDev().getParent(), newNode);
		} catch (Exception e) {
			// Only the message is kept here, while insertIface wraps the whole exception.
			throw new PkkbException(e.getMessage());
		}
	}

	@Override
	public  synchronized void checkEvents(List<KbEvent> events)
	{
		DbAccess dba = DbAccess.getInstance();
		dba.checkEvents(events);

	}

	public synchronized void databaseRebuild()
	{
		rebuild();
	}

	@Override
	public synchronized void databaseCleanUp()
	{
		try {
			DbAccess.getInstance().cleanUp();
		} catch (SQLException e) {
			Log.outErr(this, "databaseCleanUp fail: " + e.getLocalizedMessage());
		}
	}

	public boolean addEvent(KbEvent event)
	{
		return getEventList().add(event);
	}

	public void storeAllEvents()
	{
		DbAccess dba = DbAccess.getInstance();
		EventList eList = getEventList();
		// Events are taken off the list one at a time before storing; after the first SQL failure
		// the loop stops, so later events are not tried in this call.
		while(eList.hasEvents())
		{
			KbEvent event = eList.getEvent();
			try {
				dba.storeEvent(event);
			} catch (SQLException e) {
				Log.outlnErr(this, "Nie zapisano zdarzenia: " + e.getMessage());
				eList.add(event); // zostaje do zapisu w nastepnym cyklu
				break;
			}
		}
	}

	@Override
	public KbEvent getEventById(long dbid)
	{
		DbAccess dba = DbAccess.getInstance();
		// Linear scan over all events read from the database; returns null when no id matches.
		List<KbEvent> list = dba.receiveEvents(false);
		for(KbEvent kbEvent : list)
		{
			if(kbEvent.getEventId() == dbid)
			{
				return kbEvent;
			}

		}

		return null;
	}

	@Override
	public List<Long> getEventsDbIdList(long dbidStart, int ilosc)
	{
		DbAccess dba = DbAccess.getInstance();
		List<Long> result = new LinkedList<Long>();
		List<KbEvent> list = dba.receiveEvents(false);
		for(KbEvent kbEvent : list)
		{
			// Size is checked before adding, so at most ilosc ids come back, and ilosc 0 gives an
			// empty list; ids at or above dbidStart are taken in the order receiveEvents returns
			// them.
			if(result.size() >= ilosc)
				return result;

			if(kbEvent.getEventId() >= dbidStart)
			{
				result.add(kbEvent.getEventId());
			}
		}

		return result;
	}
	@Override
	public List<Long> getLastEventsDbIds(int ilosc)
	{
		DbAccess dba = DbAccess.getInstance();
		List<Long> result = new LinkedList<Long>();
		List<KbEvent> list = dba.receiveEvents(true);
		// Keeps the last ilosc entries: with 10 events and ilosc 3 the view holds entries 8 to 10,
		// and with ilosc 20 the whole list stays.
		list = list.subList(list.size() > ilosc ? list.size() - ilosc : 0, list.size());

		for(KbEvent kbEvent : list)
		{
			result.add(kbEvent.getEventId());
		}

		return result;
	}


	public String getSystemValue(String paramName)
	{
		DbAccess dba = DbAccess.getInstance();
		return dba.receiveConfigString(paramName);
	}

	public void setSystemValue(String name, String value)
	{
		DbAccess dba = DbAccess.getInstance();
		dba.storeConfigString(name, value);
	}

	@Override
	public void deleteEvent(long dbid) throws PkkbException
	{
		try {
			DbAccess.getInstance().removeEvent(dbid);
		} catch (Exception e) {
			throw new PkkbException(e);
		}
	}

	@Override
	public void editDevice(long dbid, String spec) throws PkkbException
	{
		try {
	        PkkbNode dev = getDeviceById(dbid);
	        DbAccess dba = DbAccess.getInstance();
	        // The spec is applied to the cached row and then written to the database; any failure,
	        // including during the lookup, surfaces as PkkbException.
	        dev.getDbDev().setAsString(spec);
	        dba.updateDevice(dev.getDbDev());
		} catch (Exception e) {
			throw new PkkbException(e);
		}
	}

	public List<String> getSystemParamNames() throws SQLException {
		return DbAccess.getInstance().receiveConfigParamNames();
	}

	public void makeSystemEvent(int eventValue, String description, EventPriority eventPriority)
	{
		// System events carry the station's database id as their source.
		KbEvent event = new KbEvent(getStanowisko().getDbDev().getId(), eventValue, description, eventPriority);
		getEventList().add(event);
	}

	public boolean setStringIndex(PkkbNode node, byte stringNr, String text) {
		try {
			// The text is set in the data block and stored in the database before anything is sent
			// to the device.
			node.getPkDev().getDataBlock().setString(stringNr, text);
			storeStringIndex(node, stringNr);

			// Only Zasilacz devices also get the text written through their parent interface's
			// controller; any exception on the way makes the method return false.
			if(!(node.getPkDev() instanceof Zasilacz))
				return true;

			LanmeRa iface = getIfaceByNr(node.getDbDev().getParent());
			iface.getController().writeString(node,	stringNr, text);

		} catch (Exception e) {
			return false;
		}

		return true;
	}

	public void setPresence(PkkbNode dev, boolean present)
	{
		// Events are raised only on a change of presence, so repeated reports of the same state
		// add nothing.
		boolean lastPresent = dev.getPkDev().isPresent();

		if(lastPresent == present)
			return; // presence unchanged, nothing to report

		dev.getPkDev().setPresent(present);

		if(present)
		{
			// Regained presence is reported with value 0 and INFO priority, lost presence with
			// value 1 and FAILURE.
			dev.getPkDev().addEvent(0, "Urz\u0105dzenie monitorowane", EventPriority.INFO);
		}
		else
		{
			dev.getPkDev().addEvent(1, "Utracono \u0142\u0105czno\u015b\u0107 z urz\u0105dzeniem!",
					EventPriority.FAILURE );
		}
	}


}
