/*
 * Turns one client command line into one reply line. processInput splits off the command word and
 * hands the rest to execute, which dispatches on the upper-cased command to the KBDataModel
 * singleton. The small helpers (need, number, node, iface, event) check arguments and throw
 * CommandException. Its message becomes the ERR text, so each check doubles as the error reply.
 * The per-instance logged flag is set by LOGIN and checked by login() at the start of every
 * command that changes data; EXIT asks the owning ClientThread to terminate.
 */
package Server;

import SoldeNor.Utils;

import Stanowisko.PkkbStanowisko;

import dataModel.KBDataModel;

import events.KbEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import elraVel.PkkbDevice;
import elraVel.PkkbNode;

import lanmeRa.LanmeRa;

/**
 * Protokol tekstowy klienta: jedna linia polecenia, jedna linia odpowiedzi
 * (OK [wartosc...] albo ERR powod). Polecenia zmieniajace dane wymagaja LOGIN.
 */
public class QuareDex {

	/**
	 * Sent whole as the ERR text for an unknown command, and appended to every missing-argument
	 * error.
	 */
	static final String USAGE = "Polecenia: LOGIN user haslo | IFACES | DEVS nrIface | DEV id | INFO id | STATUS id"
			+ " | PARAMS id BRIEF|STANDARD|FULL | INDEXES id | STRING id nr | SETSTRING id nr tekst"
			+ " | ADDIFACE konfig | ADDDEV nrIface adres | EDITDEV id parent adres typ aktywny konfig | DELDEV id"
			+ " | ACTIVE id 0|1 | LASTEVENTS ilosc | EVENTS odId ilosc | EVENT id | CHECKEVENT id... | DELEVENT id"
			+ " | CONFIGNAMES | GETCONFIG nazwa | SETCONFIG nazwa wartosc | STANOWISKO | CLEANUP | REBUILD | EXIT";

	private ClientThread client;
	/**
	 * Reassigned by every LOGIN attempt, so a failed LOGIN also cancels an earlier successful one.
	 */
	private boolean logged = false;

	public QuareDex(ClientThread client) {
		this.client = client;
	}

	/** Blad polecenia: odpowiedz ERR z podanym powodem */
	static class CommandException extends Exception {
		private static final long serialVersionUID = 1L;

		CommandException(String reason) {
			super(reason);
		}
	}

	public String processInput(String line) {
		// The limit of 2 keeps everything after the command word intact in rest; an empty line
		// yields the single command "" and falls to the default case.
		String[] args = line.trim().split("\\s+", 2);
		String rest = args.length > 1 ? args[1] : "";
		try {
			String result = execute(args[0].toUpperCase(), rest);
			// A null result gives plain "OK" and an empty one also trims to "OK"; line breaks
			// become " | " so the reply stays one line, e.g. "A\nB" is sent as "OK A | B".
			return (result == null ? "OK" : ("OK " + result).trim()).replaceAll("\\r?\\n", " | ");
		} catch (CommandException e) {
			return "ERR " + e.getMessage();
		} catch (Exception e) {
			// Any other exception is reported with its message, flattened the same way; a message
			// of null prints as "ERR null".
			return ("ERR " + e.getMessage()).replaceAll("\\r?\\n", " | ");
		}
	}

	private String execute(String cmd, String rest) throws Exception {
		KBDataModel model = KBDataModel.getInstance();
		// Commands that take free text (SETSTRING, EDITDEV, SETCONFIG) split rest again with a
		// limit so their last field keeps its spaces.
		String[] arg = rest.isEmpty() ? new String[0] : rest.split("\\s+");
		switch (cmd) {
		case "LOGIN":
			need(arg, 2);
			PkkbStanowisko st = model.getStanowisko();
			// The flag is assigned before the check, so it ends up false whenever either word
			// differs from the admin credentials.
			logged = arg[0].equals(st.getAdminUserName()) && arg[1].equals(st.getAdminPassword());
			if (!logged)
				throw new CommandException("B\u0142\u0119dny u\u017cytkownik lub has\u0142o");
			return null;
		case "IFACES":
			return join(model.getInterfacesDbIdList());
		case "DEVS":
			need(arg, 1);
			// iface() runs first so an unknown interface number answers ERR instead of an empty
			// list.
			return join(model.getDevsDbIdList(iface(model, number(arg[0]))));
		case "DEV":
			need(arg, 1);
			return node(model, arg[0]).getDbDev().getConfigKBM();
		case "INFO":
			need(arg, 1);
			return node(model, arg[0]).getPkDev().getMultilineString();
		case "STATUS": {
			need(arg, 1);
			PkkbDevice dev = node(model, arg[0]).getPkDev();
			// Reply is "present ok description" with 1 or 0 flags, e.g. "1 1 OK".
			return (dev.isPresent() ? 1 : 0) + " " + (dev.isOK() ? 1 : 0) + " " + dev.getStatusDescription();
		}
		case "PARAMS":
			need(arg, 2);
			PkkbDevice.DetailLevel level;
			try {
				// The level word is matched case-insensitively; an unknown word becomes a
				// CommandException listing the three allowed levels.
				level = PkkbDevice.DetailLevel.valueOf(arg[1].toUpperCase());
			} catch (IllegalArgumentException e) {
				throw new CommandException("Poziom szczeg\u00f3\u0142\u00f3w: BRIEF, STANDARD albo FULL");
			}
			return node(model, arg[0]).getPkDev().getParametersDescr(level);
		case "INDEXES": {
			need(arg, 1);
			byte[] table = model.retrieveIndexTable(node(model, arg[0]));
			if (table == null)
				throw new CommandException("Brak tablicy indeks\u00f3w");
			return Utils.byteTabAsHexString(table);
		}
		case "STRING": {
			need(arg, 2);
			PkkbNode node = node(model, arg[0]);
			// The string number is narrowed to int here, while SETSTRING narrows it to a byte,
			// keeping only its low 8 bits.
			String str = model.retrieveStringIndex(node, (int) number(arg[1]));
			if (str == null)
				throw new CommandException("Brak napisu");
			return str;
		}
		case "SETSTRING": {
			login();
			// Example: "7 12 Opis z testu" splits into "7", "12" and "Opis z testu".
			String[] parts = rest.split("\\s+", 3);
			need(parts, 3);
			PkkbNode node = node(model, parts[0]);
			if (!model.setStringIndex(node, (byte) number(parts[1]), parts[2]))
				throw new CommandException("Nie zapisano napisu");
			return null;
		}
		case "ADDIFACE": {
			login();
			if (rest.isEmpty())
				throw new CommandException("Brak konfiguracji: IP=adres PORT=port albo COM=port BAUD=predkosc");
			int nr = model.findNextFreeIfaceNr();
			model.insertIface(nr, rest);
			// The chosen interface number is the reply, so the client can use it in ADDDEV and
			// DEVS.
			return "" + nr;
		}
		case "ADDDEV": {
			login();
			need(arg, 2);
			int ifaceNr = (int) number(arg[0]);
			int adres = (int) number(arg[1]);
			// Called only for its check, so an unknown interface number fails before anything is
			// inserted.
			iface(model, ifaceNr);
			model.insertZasilacz(ifaceNr, adres);
			return null;
		}
		case "EDITDEV": {
			login();
			String[] parts = rest.split("\\s+", 6);
			need(parts, 5);
			// Parent, address, type and active flag must parse as numbers, but they are passed on
			// as text: everything after the id goes to editDevice unchanged.
			for (int i = 1; i < 5; i++)
				number(parts[i]);
			model.editDevice(node(model, parts[0]).getDbDev().getId(), rest.split("\\s+", 2)[1]);
			return null;
		}
		case "DELDEV":
			login();
			need(arg, 1);
			if (!model.removeNode(node(model, arg[0])))
				throw new CommandException("Nie usuni\u0119to urz\u0105dzenia");
			return null;
		case "ACTIVE": {
			login();
			need(arg, 2);
			PkkbNode node = node(model, arg[0]);
			// Any nonzero value activates the device, e.g. "ACTIVE 7 5" behaves like "ACTIVE 7 1".
			if (!model.setActive(node, number(arg[1]) != 0))
				throw new CommandException("Nie zmieniono stanu");
			return null;
		}
		case "LASTEVENTS":
			need(arg, 1);
			return join(model.getLastEventsDbIds((int) number(arg[0])));
		case "EVENTS":
			need(arg, 2);
			return join(model.getEventsDbIdList(number(arg[0]), (int) number(arg[1])));
		case "EVENT": {
			need(arg, 1);
			KbEvent ev = event(model, arg[0]);
			// Fields in order: id, device id, value, priority name, date, checked flag as 1/0,
			// description; the description comes last so its spaces cannot shift the other fields.
			return ev.getEventId() + " " + ev.getDevId() + " " + ev.getValue() + " " + ev.getPriority()
					+ " " + Utils.getDateDescr(new Date(ev.getTimestamp())) + " " + (ev.isChecked() ? 1 : 0)
					+ " " + ev.getString();
		}
		case "CHECKEVENT": {
			login();
			need(arg, 1);
			List<KbEvent> events = new ArrayList<KbEvent>();
			// Every id is resolved before checkEvents runs, so one unknown id fails the whole
			// command and no event is marked.
			for (String id : arg)
				events.add(event(model, id));
			model.checkEvents(events);
			return null;
		}
		case "DELEVENT":
			login();
			need(arg, 1);
			model.deleteEvent(event(model, arg[0]).getEventId());
			return null;
		case "CONFIGNAMES":
			return join(model.getSystemParamNames());
		case "GETCONFIG":
			need(arg, 1);
			return model.getSystemValue(arg[0]);
		case "SETCONFIG": {
			login();
			String[] parts = rest.split("\\s+", 2);
			need(parts, 2);
			model.setSystemValue(parts[0], parts[1]);
			// The value is stored first, and only then is receiveConfig called on the Stanowisko.
			model.getStanowisko().receiveConfig();
			return null;
		}
		case "STANOWISKO":
			return model.getStanowisko().getMultilineString();
		case "CLEANUP":
			login();
			model.databaseCleanUp();
			return null;
		case "REBUILD":
			login();
			model.databaseRebuild();
			return null;
		case "EXIT":
			client.terminate();
			return null;
		default:
			// Reached for any unknown command, including an empty line.
			throw new CommandException(USAGE);
		}
	}

	private void login() throws CommandException {
		if (!logged)
			throw new CommandException("Wymagane LOGIN");
	}

	private static void need(String[] arg, int count) throws CommandException {
		// Rejects both a too-short array and an empty last required element.
		if (arg.length < count || arg[count - 1].isEmpty())
			throw new CommandException("Brak argumentu. " + USAGE);
	}

	private static long number(String arg) throws CommandException {
		try {
			// Example: "DEV abc" fails here with an ERR naming "abc".
			return Long.parseLong(arg);
		} catch (NumberFormatException e) {
			throw new CommandException("Argument " + arg + " musi by\u0107 liczb\u0105");
		}
	}

	private static PkkbNode node(KBDataModel model, String id) throws CommandException {
		PkkbNode node = model.getDeviceById(number(id));
		if (node == null)
			throw new CommandException("Nieznane urz\u0105dzenie " + id);
		return node;
	}

	private static LanmeRa iface(KBDataModel model, long nr) throws CommandException {
		// The number is narrowed to int before the lookup.
		LanmeRa iface = model.getIfaceByNr((int) nr);
		if (iface == null)
			throw new CommandException("Nieznany interfejs " + nr);
		return iface;
	}

	private static KbEvent event(KBDataModel model, String id) throws CommandException {
		KbEvent event = model.getEventById(number(id));
		if (event == null)
			throw new CommandException("Nieznane zdarzenie " + id);
		return event;
	}

	private static String join(List<?> list) {
		StringBuilder result = new StringBuilder();
		// Joins with single spaces; an empty list gives "", which processInput answers as plain
		// "OK".
		for (Object o : list)
			result.append(result.length() == 0 ? "" : " ").append(o);
		return result.toString();
	}
}
