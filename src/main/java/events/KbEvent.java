/*
 * Holds one device event. The four-argument constructor starts a new event with id -1, unchecked
 * and stamped with the current time. The seven-argument one rebuilds a stored event from its
 * fields. No setters are shown, so a read event stays as built; getString returns the description.
 */
package events;

/**
 * Jedno zdarzenie urzadzenia; nowe ma ujemne id, dopoki nie trafi do bazy danych
 */
public class KbEvent {
	private long eventId;
	private boolean checked;
	private long devId;
	private int value;
	private String descr;
	/**
	 * Milliseconds since the epoch, as given by System.currentTimeMillis.
	 */
	private long timestamp;
	private EventPriority priority;

	/** Nowe zdarzenie */
	public KbEvent(long devId, int value, String descr, EventPriority priority) {
		this(-1, false, devId, value, descr, System.currentTimeMillis(), priority);
	}

	/** Zdarzenie odczytane z bazy danych */
	public KbEvent(long id, boolean checked, long devId, int value, String descr, long timestamp, EventPriority priority) {
		this.eventId = id;
		this.checked = checked;
		this.devId = devId;
		this.value = value;
		this.descr = descr;
		this.timestamp = timestamp;
		this.priority = priority;
	}

	public long getEventId() {
		return eventId;
	}

	public boolean isChecked() {
		return checked;
	}

	public long getDevId() {
		return devId;
	}

	public int getValue() {
		return value;
	}

	public String getString() {
		return descr;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public EventPriority getPriority() {
		return priority;
	}
}
