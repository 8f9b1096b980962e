/*
 * Interface device that owns one port handler and at most one current PkkbController polling
 * thread. createNewIface builds it and opens the port from the database config string: RS485 when
 * COM is set, otherwise UDP when IP is set. Presence, health and status text are all derived from
 * isPortOpen rather than from stored flags. finish stops the controller, closes the port and marks
 * the interface finished so reconnect refuses from then on. The synchronized methods share this
 * object's lock around the port and controller fields.
 */
package lanmeRa;

import SoldeNor.Log;
import SoldeNor.Utils;

import TortaRix.BaudRate;
import TortaRix.KBPortHandler;
import TortaRix.Kbi01UdpHandler;
import TortaRix.RS485PortHandler;

import java.net.InetAddress;

import elraVel.IndexMap;
import elraVel.KabeDeviceType;
import elraVel.PkkbDevice;
import elraVel.PkkbException;
import elraVel.PkkbNode;
import elraVel.StringMap;

/**
 * Interfejs szyny PKKB: linia RS485 (COM=port BAUD=predkosc)
 * albo konwerter KBI-01 w sieci LAN (IP=adres PORT=port udp).
 * Numer interfejsu to pole parent wpisu w bazie danych.
 */
public class LanmeRa extends PkkbDevice {

	private KBPortHandler port = null;
	private PkkbController controller = null;
	/**
	 * Set only by finish(); once true, reconnect always returns false.
	 */
	private boolean finished = false;

	private LanmeRa(PkkbNode node) {
		super(node);
	}

	public static LanmeRa createNewIface(PkkbNode node) throws PkkbException {
		LanmeRa iface = new LanmeRa(node);
		// The interface is returned even when opening fails; the port is then null or closed and
		// it reports itself absent.
		iface.openPort();
		return iface;
	}

	private String getConfig() {
		return getDbDev().getConfigString();
	}

	/** Otwiera port wedlug konfiguracji; przy niepowodzeniu interfejs zostaje nieobecny */
	private boolean openPort() {
		String config = getConfig();
		try {
			String com = Utils.parseOption("COM", config);
			String ip = Utils.parseOption("IP", config);
			// COM is checked first, so a config with both COM and IP uses RS485.
			if (com != null && com.length() > 0) {
				BaudRate baud = BaudRate.Baud57600;
				int baudVal = Utils.parseOptionInt("BAUD", config);
				for (BaudRate rate : BaudRate.values()) {
					// The default stays 57600 unless BAUD equals some BaudRate value, e.g.
					// BAUD=12345 keeps 57600.
					if (rate.getValue() == baudVal)
						baud = rate;
				}
				port = new RS485PortHandler(com, baud);
			} else if (ip != null && ip.length() > 0) {
				port = new Kbi01UdpHandler(InetAddress.getByName(ip), Utils.parseOptionInt("PORT", config));
			} else {
				Log.outlnErr(this, "Nieznana konfiguracja portu: " + config);
			}
		} catch (Exception e) {
			Log.outlnErr(this, "Nie mo\u017cna otworzy\u0107 portu: " + e.getMessage());
		}
		// Success means a handler exists and reports open, so a handler that was built but is not
		// open counts as failure.
		return isPortOpen();
	}

	public synchronized boolean isPortOpen() {
		return port != null && port.isOpen();
	}

	/** Ponownie otwiera zamkniety port; nie dotyczy interfejsu zakonczonego przez finish() */
	public synchronized boolean reconnect() {
		if (finished)
			return false;
		// A null port means no handler was ever built, so the whole config is parsed again;
		// otherwise the existing handler reconnects.
		if (port == null)
			return openPort();
		return port.reconnect();
	}

	KBPortHandler getPort() {
		return port;
	}

	public int getINr() {
		return getDbDev().getParent();
	}

	public synchronized void startController() {
		// Each call builds and starts a new thread; the field holds the latest one, which finish()
		// stops.
		controller = new PkkbController(this);
		controller.start();
	}

	public PkkbController getController() {
		return controller;
	}

	/** Zatrzymuje odpytywanie i zamyka port, nie czekajac na watek */
	public synchronized void finish() {
		// Set before closing, so a later reconnect returns false instead of reopening the port.
		finished = true;
		if (controller != null)
			controller.finish();
		if (port != null)
			port.close();
	}

	@Override
	public boolean isPresent() {
		// Overrides the base flag: the interface counts as present exactly while its port is open.
		return isPortOpen();
	}

	@Override
	public IndexMap getIndexMap() {
		return null;
	}

	@Override
	public StringMap getStringMap() {
		return null;
	}

	@Override
	public KabeDeviceType getDeviceType() {
		return KabeDeviceType.KABE_TYP_PKKB_IFACE;
	}

	@Override
	public String getMultilineString() {
		return "Interfejs PKKB nr " + getINr() + "\n"
				+ "Port: " + getConfig() + "\n"
				+ "Port otwarty: " + (isPortOpen() ? "tak" : "nie");
	}

	@Override
	public String getShortName() {
		return "PKKB " + getINr();
	}

	@Override
	public String getSubName() {
		return getConfig();
	}

	@Override
	public String getSerialNr() {
		return "";
	}

	@Override
	public boolean isOK() {
		return isPortOpen();
	}

	@Override
	public boolean hasErrors() {
		return !isPortOpen();
	}

	@Override
	public String getStatusDescription() {
		return isPortOpen() ? "Port otwarty" : "Port zamkni\u0119ty";
	}

	@Override
	public String toString() {
		return "Interfejs PKKB nr " + getINr();
	}
}
