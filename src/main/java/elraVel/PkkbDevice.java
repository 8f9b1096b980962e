/*
 * Abstract base for one monitored device tied to a PkkbNode. The constructor registers the new
 * object on its node, so the latest device built for a node is the one the node hands out. Index,
 * string and block access all go through the node's PkkbDataBlock, so the data outlives any single
 * device object. Subclasses supply the type, names, maps and health checks, and addEvent queues
 * events into the KBDataModel singleton.
 */
package elraVel;

import SoldeNor.Fifo;

import PKKB.DbDevice;
import PKKB.PkkbIndex;
import PKKB.PkkbString;

import dataModel.KBDataModel;

import events.EventPriority;
import events.KbEvent;

/**
 * Urzadzenie monitorowane: stanowisko, interfejs PKKB albo zasilacz.
 * Dane (indeksy i napisy) trzyma wezel, do ktorego nalezy urzadzenie.
 */
public abstract class PkkbDevice {

	public enum DetailLevel {BRIEF, STANDARD, FULL}

	private PkkbNode pkNode;
	/**
	 * False until setPresent is called; subclasses may override isPresent and ignore this flag.
	 */
	private boolean present = false;

	protected PkkbDevice(PkkbNode node) {
		pkNode = node;
		// The device is registered before the subclass constructor body runs, so node.getPkDev()
		// returns it from that moment on.
		node.setPkDev(this);
	}

	public abstract IndexMap getIndexMap();

	public abstract StringMap getStringMap();

	public abstract KabeDeviceType getDeviceType();

	public abstract String getMultilineString();

	public abstract String getShortName();

	public abstract String getSubName();

	public abstract String getSerialNr();

	public abstract boolean isOK();

	public abstract boolean hasErrors();

	/** Tworzy zdarzenia ze zmian flag statusu */
	public void generateEvents() {
	}

	public String getStatusDescription() {
		return isOK() ? "OK" : "Usterka";
	}

	public boolean isPresent() {
		return present;
	}

	public void setPresent(boolean present) {
		this.present = present;
	}

	public String getUserString() {
		return "";
	}

	public String getErrorsDescr(DetailLevel level) {
		return hasErrors() ? "Usterka" : "Brak usterek.";
	}

	public String getParametersDescr(DetailLevel level) {
		return "";
	}

	/** Odczytuje length kolejnych indeksow od podanego */
	public Fifo readBlock(PkkbIndex index, int length) {
		Fifo result = new Fifo();
		for (int i = 0; i < length; i++) {
			// Reads consecutive indexes in order, e.g. index 10 with length 3 puts indexes 10, 11
			// and 12 into the Fifo.
			result.put(getDataBlock().getIndex(index.getValue() + i));
		}
		return result;
	}

	/** Zapisuje do ilosc bajtow z fifo od podanego indeksu */
	public boolean saveBlock(PkkbIndex index, Fifo fifo, int ilosc) {
		// Stops after ilosc bytes or when the fifo runs empty, whichever comes first; the result
		// is true in every case.
		for (int i = 0; i < ilosc && fifo.isNotEmpty(); i++) {
			getDataBlock().setIndex(index.getValue() + i, (byte) fifo.get());
		}
		return true;
	}

	public void setString(PkkbString index, String txt) {
		getDataBlock().setString(index.getValue(), txt);
	}

	public String getString(PkkbString index) {
		return getDataBlock().getString(index.getValue());
	}

	public byte getIndex(PkkbIndex index) {
		return getDataBlock().getIndex(index.getValue());
	}

	public void setIndex(PkkbIndex index, byte value) {
		getDataBlock().setIndex(index.getValue(), value);
	}

	/** Wartosc 16-bitowa z indeksow L i L+1 */
	public int getLoHi(PkkbIndex indexLo) {
		return getDataBlock().getLoHi(indexLo.getValue());
	}

	/**
	 * Gives the same value as getLoHi.
	 */
	public int get2IndexesLoHi(PkkbIndex indexLo) {
		return getLoHi(indexLo);
	}

	/** Kolejkuje zdarzenie tego urzadzenia do zapisu w bazie */
	public void addEvent(int value, String descr, EventPriority priority) {
		// The new event carries this device's database id, id -1, unchecked and the current time.
		KBDataModel.getInstance().addEvent(new KbEvent(getDbDev().getId(), value, descr, priority));
	}

	public int getAdres() {
		return getDbDev().getAdres();
	}

	public boolean isActive() {
		return getDbDev().isActive();
	}

	public PkkbDataBlock getDataBlock() {
		return pkNode.getDataBlock();
	}

	public PkkbNode getPkNode() {
		return pkNode;
	}

	public DbDevice getDbDev() {
		return pkNode.getDbDev();
	}
}
