package events;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Kolejka nowych zdarzen: watki odpytujace dodaja, petla EngineStart oproznia do bazy
 */
public class EventList {
	private ConcurrentLinkedQueue<KbEvent> events = new ConcurrentLinkedQueue<KbEvent>();

	public boolean add(KbEvent event) {
		return events.add(event);
	}

	public boolean hasEvents() {
		return !events.isEmpty();
	}

	/** Zwraca i usuwa najstarsze zdarzenie, null gdy brak */
	public KbEvent getEvent() {
		return events.poll();
	}
}
