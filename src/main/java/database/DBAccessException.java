package database;

/**
 * Klasa Exception dla bazy danych
 */
public class DBAccessException extends Exception {
	private static final long serialVersionUID = 1L;

}
