package events;

/**
 * Waga zdarzenia, rosnaca z powaga; wartosc i opis trafiaja do tabeli event_priority
 */
public enum EventPriority {
	INFO				(1, "Informacja"),
	IMPORTANT_INFO		(2, "Wa\u017cna informacja"),
	MALFUNCTION			(3, "Usterka"),
	FAILURE				(4, "Awaria"),
	IMPORTANT_FAILURE	(5, "Powa\u017cna awaria");

	private int value;
	private String descr;

	EventPriority(int value, String descr) {
		this.value = value;
		this.descr = descr;
	}

	public int getValue() {
		return value;
	}

	public String getDescr() {
		return descr;
	}

	public static EventPriority[] getAll() {
		return values();
	}

	/** Zwraca wage o podanej wartosci, INFO dla nieznanej */
	public static EventPriority get(int value) {
		for (EventPriority x : values()) {
			if (x.getValue() == value)
				return x;
		}
		return INFO;
	}
}
