package database;

import SoldeNor.Log;
import SoldeNor.Utils;

import PKKB.DbDevice;

import Stanowisko.PkkbStanowisko;

import events.EventPriority;
import events.KbEvent;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import elraVel.KabeDeviceType;

/* Schemat bazy danych czyli struktura tabel
   select sql from sqlite_master;
   CREATE TABLE config (configKey TEXT PRIMARY KEY NOT NULL UNIQUE, configValue TEXT)
   CREATE TABLE device (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, parent INTEGER NOT NULL, pkkbAdres INTEGER NOT NULL, type INTEGER REFERENCES types (value) ON DELETE SET NULL NOT NULL, configString TEXT, active BOOLEAN NOT NULL)
   CREATE TABLE event (id INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE NOT NULL, dev_id INTEGER NOT NULL, descr TEXT, priority INTEGER REFERENCES event_priority (value), stempel INTEGER NOT NULL, value INTEGER, zatwierdzony BOOLEAN DEFAULT (0))
   CREATE TABLE event_priority (value INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE NOT NULL, descr TEXT UNIQUE NOT NULL)
   CREATE TABLE mapOfStrings (id INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE NOT NULL, value TEXT, deviceID INTEGER REFERENCES device ON DELETE CASCADE NOT NULL, indexNr INTEGER NOT NULL, stempel INTEGER NOT NULL)
   CREATE TABLE mapOfIndex (id INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE NOT NULL, deviceId INTEGER REFERENCES device ON DELETE CASCADE NOT NULL, vals BLOB (255), stempel DATE NOT NULL DEFAULT (CURRENT_TIMESTAMP))
   CREATE TABLE types (value INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, name TEXT NOT NULL UNIQUE)
   event.dev_id nie ma klucza obcego: zdarzenia stanowiska maja dev_id 0, bez wiersza w device.
*/

public class DbAccess {

    public final String dbDriver = "org.sqlite.JDBC";
    public final String dbFileName = "kbmonitor.sqlite";
    public final String dbName = "jdbc:sqlite:" + dbFileName;

    private DbAccess() {
    }

    private static DbAccess dbaccess = new DbAccess();

    public static DbAccess getInstance() {
        return dbaccess;
    }

    Connection connection = null;
    Statement statement = null;
    boolean dbIsOpen = false;
    boolean dbIsOK = false;

    public String getDbStatus() {
        return "DatabaseStatus: dbIsOK: " + dbIsOK + " dbIsOpen: " + dbIsOpen + "\n";
    }

    public boolean isDbOpen() {
        return dbIsOpen;
    }

    /**
     * Laduje bibliteke obsluzaca bazy danych.
     *
     * @param file
     * @return
     */
    private static boolean loadBaseDriver(String file) {
        try {
            Class.forName(file);
        } catch (ClassNotFoundException e1) {
            e1.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Otwiera juz prawdziwie baze danych
     *
     * @return
     */
    private boolean openDatabase() {
        try {
            connection = DriverManager.getConnection(dbName);
            statement = connection.createStatement();
            statement.setQueryTimeout(10); // set timeout to 10 sec.
        } catch (SQLException e) {
            dbIsOK = false;
            dbIsOpen = false;
            System.err.println("Błąd krytyczny! Nie można otworzyć bazy danych!");
            System.err.println("Proszę sprzawdzić możliwość zapisu w katalogu programu.");
            return false;
        }
        dbIsOK = true;
        dbIsOpen = true;

        return true;
    }

    /**
     * Otwiera baze danych.
     *
     * @return
     */
    public boolean open() {
        if (!loadBaseDriver(dbDriver)) {
            return false;
        }
        if (!openDatabase()) {
            return false;
        }
        if (!dbIsOpen) return false;

        return initData();
    }

    /**
     * Zamyka baze danych
     */
    public void close() {
        Log.outln("Zamykanie bazy danych...");
        try {
            if (statement != null) statement.close();
            if (connection != null) connection.close();
        } catch (SQLException e) {
            Log.outlnErr(this, "Baza zamknięta nieczysto!");
        }
        dbIsOK = false;
        dbIsOpen = false;
    }

    /**
     * Sprawdza, czy struktura bazy danych jest OK.
     *
     * @return
     */
    private synchronized boolean isDbStructOK() {
        ArrayList<Integer> values = new ArrayList<Integer>();
        ArrayList<String> descr = new ArrayList<String>();
        try {
            String strSelectAllDevs = "select value, descr from event_priority";
            ResultSet result = statement.executeQuery(strSelectAllDevs);
            while (result.next()) {
                values.add(result.getInt("value"));
                descr.add(result.getString("descr"));
            }
        } catch (SQLException e) {
            Log.outln("Nie stwierdzono bazy danych.");
            return false;
        }
        if (values.size() > 4) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Inicjalizacja bazy danych
     */
    public boolean initData() {
        if (!isDbStructOK()) {
            Log.outln("Tworzenie nowej bazy danych " + dbFileName);
            makeDBStruct();
        }
        if (!isDbStructOK()) {
            return false;
        }

        return true;
    }

    /**
     * Tworzy struktury w bazie danych SQlite
     *
     * @return
     */
    private synchronized boolean makeDBStruct() {

        String keysOffString = "PRAGMA foreign_keys = off";
        String keysOnString = "PRAGMA foreign_keys = on";

        String[] createTablesStrings =
                {
                        "CREATE TABLE config (configKey TEXT PRIMARY KEY NOT NULL UNIQUE, configValue TEXT)",
                        "CREATE TABLE device (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, parent INTEGER NOT NULL, pkkbAdres INTEGER NOT NULL, type INTEGER REFERENCES types (value) ON DELETE SET NULL NOT NULL, configString TEXT, active BOOLEAN NOT NULL)",
                        "CREATE TABLE event (id INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE NOT NULL, dev_id INTEGER NOT NULL, descr TEXT, priority INTEGER REFERENCES event_priority (value), stempel INTEGER NOT NULL, value INTEGER, zatwierdzony BOOLEAN DEFAULT (0))",
                        "CREATE TABLE event_priority (value INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE NOT NULL, descr TEXT UNIQUE NOT NULL)",
                        "CREATE TABLE mapOfStrings (id INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE NOT NULL, value TEXT, deviceID INTEGER REFERENCES device ON DELETE CASCADE NOT NULL, indexNr INTEGER NOT NULL, stempel INTEGER NOT NULL)",
                        "CREATE TABLE mapOfIndex (id INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE NOT NULL, deviceId INTEGER REFERENCES device ON DELETE CASCADE NOT NULL, vals BLOB (255), stempel DATE NOT NULL DEFAULT (CURRENT_TIMESTAMP))",
                        "CREATE TABLE types (value INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, name TEXT NOT NULL UNIQUE)"
                };

        List<String> typesStrings = new ArrayList<String>();
        for (KabeDeviceType type : KabeDeviceType.getAllDevTypes()) {
            typesStrings.add("INSERT INTO types (value, name) VALUES (" + type.getValue() + ", '" + type.name() + "')");
        }

        List<String> eventPriStrings = new ArrayList<String>();
        for (EventPriority epri : EventPriority.getAll()) {
            eventPriStrings.add("INSERT INTO event_priority (value, descr) VALUES (" + epri.getValue() + ", '" + epri.getDescr() + "')");
        }

        String[] insertConfStrings =
                {
                        "INSERT INTO config (configKey, configValue) VALUES ('version', '1.2')",
                        "INSERT INTO config (configKey, configValue) VALUES ('installDate', 'unknown')",
                        "INSERT INTO config (configKey, configValue) VALUES ('Customer', 'Puste')",
                        "INSERT INTO config (configKey, configValue) VALUES ('Place', 'Puste')",
                        "INSERT INTO config (configKey, configValue) VALUES ('adminUserName', 'admin')",
                        "INSERT INTO config (configKey, configValue) VALUES ('adminPassword', '1111')",
                        "INSERT INTO config (configKey, configValue) VALUES ('timeIntervalForConverterSec', '60')",
                        "INSERT INTO config (configKey, configValue) VALUES ('showUserString', '1')",
                        "INSERT INTO config (configKey, configValue) VALUES ('showSerialNr', '1')",
                        "INSERT INTO config (configKey, configValue) VALUES ('showAdres', '1')"
                };

        try {
            statement.executeUpdate(keysOffString);

            for (String query : createTablesStrings) {
                statement.addBatch(query);
            }

            for (String query : typesStrings) {
                statement.addBatch(query);
            }

            for (String query : eventPriStrings) {
                statement.addBatch(query);
            }

            for (String query : insertConfStrings) {
                statement.addBatch(query);
            }

            statement.executeBatch();
            statement.executeUpdate(keysOnString);

        } catch (SQLException e) {
            Log.outlnErr(this, "Nie można stworzyć struktury bazy!!! Powód: " + e.toString());
            System.exit(-1);
        }

        return true;
    }

    /**
     * Pobiera z bazy danych liste wszystkich urzadzen.
     *
     * @return
     */
    public synchronized List<DbDevice> selectAllDevices() {
        List<DbDevice> devs = new LinkedList<DbDevice>();

        try {
            String strSelectDevs =
                    "select id, parent, pkkbAdres, type, configString, active from device";
            ResultSet result = statement.executeQuery(strSelectDevs);
            while (result.next()) {

                int id = result.getInt("id");
                int parent = result.getInt("parent");
                int pkkbAdres = result.getInt("pkkbAdres");
                int typeNr = result.getInt("type");
                String configString = result.getString("configString");
                boolean active = result.getBoolean("active");
                KabeDeviceType kbtype = KabeDeviceType.getEnum(typeNr);
                devs.add(new DbDevice(id, parent, pkkbAdres, kbtype, configString, active));
            }

        } catch (SQLException e) {
            Log.outlnErr(this, "Error: selectAllDevs()");
            return null;
        }

        return devs;
    }

    /**
     * Pobiera urzadzenie z bazy danych po id
     *
     * @param dbID
     * @return
     * @throws SQLException
     */
    synchronized DbDevice selectDeviceByDbID(int dbID) throws SQLException {
        DbDevice dev = null;

        String strSelectDev =
                "select id, parent, pkkbAdres, type, configString, active from device where id = " + dbID;
        ResultSet result = statement.executeQuery(strSelectDev);
        while (result.next()) {

            int id = result.getInt("id");
            int parent = result.getInt("parent");
            int pkkbAdres = result.getInt("pkkbAdres");
            int typeNr = result.getInt("type");
            String configString = result.getString("configString");
            boolean active = result.getBoolean("active");
            KabeDeviceType kbtype = KabeDeviceType.getEnum(typeNr);
            dev = new DbDevice(id, parent, pkkbAdres, kbtype, configString, active);
        }

        return dev;
    }

    /**
     * Wstawia rekord do bazy danych ze zdefiniowanym interfejsem PKKB.
     *
     * @param nr
     * @param config
     * @throws SQLException
     */
    public synchronized void insertIface(int nr, String config) throws SQLException {
        String sqlString = "insert into device (parent, pkkbAdres, type, configString, active) " +
                "values(" + nr + ",0, " + KabeDeviceType.KABE_TYP_PKKB_IFACE.getValue() + ",?, 1 )";
        try (PreparedStatement statement = connection.prepareStatement(sqlString)) {
            statement.setString(1, config);
            statement.executeUpdate();
        }
    }

    /**
     * Przeszukuje baze danych by zwrocic wskazany interfejs PKKB bazy danych.
     * Jezeli brak, zwraca null
     *
     * @param nr numer interfejsu (wartosc pola parent)
     * @return
     */
    public synchronized DbDevice selectIface(int nr) {

        KabeDeviceType type = KabeDeviceType.KABE_TYP_PKKB_IFACE;
        String strSelectPkkbIfaces =
                "select dv.id, dv.parent, dv.configString, dv.active, dv.pkkbAdres from device as dv" +
                        " where dv.type = " + type.getValue();

        try {
            ResultSet result = statement.executeQuery(strSelectPkkbIfaces);

            while (result.next()) {
                int id = result.getInt("id");
                int parent = result.getInt("parent");
                int pkkbAdres = result.getInt("pkkbAdres");
                String configString = result.getString("configString");
                boolean active = result.getBoolean("active");
                DbDevice dbdev = new DbDevice(id, parent, pkkbAdres, type, configString, active);
                if (parent == nr) {
                    return dbdev;
                }
            }
        } catch (SQLException e) {
            return null;
        }

        return null;
    }

    /**
     * Zwraca z bazy danych zasilacz zdefiniowany w bazie.
     *
     * @param nrIface         nr interfejsu - jego id w bazie danych
     * @param adresZasilacza  adres zasilacza na tym interfejsie
     * @return
     */
    public synchronized DbDevice selectZasilacz(int nrIface, int adresZasilacza) {
        DbDevice dbDev = null;
        String strSelectZas =
                "select " +
                        "dv.id, dv.parent, dv.pkkbAdres, dv.type, dv.configString, dv.active " +
                        " from device as dv, types as tp " +
                        "where dv.pkkbAdres = " + adresZasilacza +
                        " and dv.parent = " + nrIface;
        try {
            ResultSet result = statement.executeQuery(strSelectZas);
            while (result.next()) {
                int id = result.getInt("id");
                int parent = result.getInt("parent");
                int pkkbAdres = result.getInt("pkkbAdres");
                int typeVal = result.getInt("type");
                String configString = result.getString("configString");
                boolean active = result.getBoolean("active");
                if (pkkbAdres != 0) {
                    dbDev = new DbDevice(id, parent, pkkbAdres, KabeDeviceType.getEnum(typeVal), configString, active);
                    return dbDev;
                }
            }

        } catch (SQLException e) {
            Log.outlnErr(this, "Wyjatek: selectZasilacz" + e.getMessage());
            return null;
        }

        return null;
    }

    /**
     * Zmienia wpis na wskazany na liście urzadzen.
     *
     * @param dev
     * @return
     */
    public synchronized boolean updateDevice(DbDevice dev) {
        String sql =
                "update device " +
                        "set parent = ?, pkkbAdres = ?, type = ?, configString = ?, active = ? " +
                        " where id = " + dev.getId();

        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setInt(1, dev.getParent());
            statement.setInt(2, dev.getAdres());
            statement.setInt(3, dev.getType().getValue());
            statement.setString(4, dev.getConfigString());
            statement.setBoolean(5, dev.isActive());
            statement.executeUpdate();

            return true;
        } catch (SQLException e) {
            Log.outlnErr(this, "Nie powiodlo sie updateDevice " + e.getMessage());
            return false;
        }

    }

    /**
     * Wstawia do bazy danych urzadzenie - domyslnie niezdefiniowane.
     *
     * @param nrIface    - id interfejsu (parent id)
     * @param pkkbAddress
     * @return
     * @throws SQLException
     */
    public synchronized boolean insertZasilacz(int nrIface, int pkkbAddress) throws SQLException {

        statement.executeUpdate(
                "insert into device (parent, pkkbAdres, type, configString, active) " +
                        "values(" + nrIface + "," + pkkbAddress +
                        "," + KabeDeviceType.KABE_TYP_NIEZNANY.getValue() + "," + "'empty'" + "," + 1 + ")");
        return true;
    }

    /**
     * Usuwa urzadzenie z bazy danych
     *
     * @param dbID
     * @return
     */
    public synchronized boolean removeDevice(long dbID) {
        try {
            statement.executeUpdate("delete from device where id= " + dbID);
        } catch (SQLException e) {
            return false;
        }
        return true;
    }

    /**
     * Zapisuje czy ustawia mape indeksow urzadzenia.
     *
     * @param devDbId
     * @param indexMap
     * @throws SQLException
     */
    public synchronized void storeOrUpdateIndexMap(long devDbId, byte[] indexMap) throws SQLException {
        int indexId = receiveDevIndexId(devDbId);
        updateDevIndexes(indexId, devDbId, indexMap);
    }

    /**
     * Pobiera, jezeli istnieje juz wpis, lub zapisuje i zwraca, zwraca unikalne ID od zapisu.
     *
     * @param devDbId
     * @return
     * @throws SQLException
     */
    private synchronized int receiveDevIndexId(long devDbId) throws SQLException {
        String sql1 = "select id from mapOfIndex where deviceID = " + devDbId;
        ResultSet result = statement.executeQuery(sql1);
        if (!result.next()) {
            long stempel = System.currentTimeMillis();
            String sql2 = "insert into mapOfIndex (deviceID, stempel) values(" + devDbId + ", " + stempel + ")";
            statement.executeUpdate(sql2);
            result = statement.executeQuery(sql1);
            if (!result.next()) {
                throw new SQLException("Nie wykonało się poprawnie 'insert into mapOfIndex'!");
            } else {
                return result.getInt("id");
            }
        } else {
            return result.getInt("id");
        }
    }

    /**
     * Aktualizuje mape indeksow urzadzenia.
     *
     * @param indexDbId
     * @param devDbId
     * @param indexMap
     * @throws SQLException
     */
    private synchronized void updateDevIndexes(long indexDbId, long devDbId, byte[] indexMap) throws SQLException {
        long stempel = System.currentTimeMillis();
        String sql = "update mapOfIndex set deviceId = ?, vals = ?, stempel = ? WHERE id = " + indexDbId;
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setLong(1, devDbId);
            statement.setBytes(2, indexMap);
            statement.setLong(3, stempel);
            statement.executeUpdate();
        }
    }

    /**
     * Zwraca mape indeksow, jezeli takowa istnieje.
     *
     * @param devDbId
     * @return
     */
    public synchronized byte[] receiveIndexMap(long devDbId) throws SQLException {
        byte[] map = null;
        long timestamp = 0;
        String sql = "select vals, stempel from mapOfIndex WHERE deviceId=" + devDbId;
        ResultSet result = statement.executeQuery(sql);
        if (result.next()) {
            map = result.getBytes(1);
            timestamp = result.getLong(2);
        }
        return map;
    }


    /**
     * Zapisuje zdarzenie w bazie danych.
     *
     * @throws SQLException
     */
    public synchronized void storeEvent(KbEvent kbEvent) throws SQLException {

        if (kbEvent == null) return;

        long stempel = System.currentTimeMillis();
        String sqlStr = "insert into event " +
                "(dev_id, value, descr, priority, stempel) " +
                "values(" + kbEvent.getDevId() + "," + kbEvent.getValue() + "," +
                "?" + "," + kbEvent.getPriority().getValue() + "," +
                stempel + ")";

        try (PreparedStatement statement = connection.prepareStatement(sqlStr)) {
            statement.setString(1, kbEvent.getString());
            statement.executeUpdate();
        }
    }

    /**
     * Usuwa z bazy danych zdarzenie o podanym ID.
     *
     * @param dbid
     * @throws SQLException
     */
    public synchronized void removeEvent(long dbid) throws SQLException {
        statement.executeUpdate("delete from event where id= " + dbid);
    }

    /**
     * Pobiera liste komunikatow z bazy danych
     *
     * @return
     */
    public synchronized List<KbEvent> receiveEvents(boolean onlyUnchecked) {
        List<KbEvent> lista = new LinkedList<KbEvent>();

        String sql = "select id, dev_id, descr, priority, stempel, value, zatwierdzony from event" +
                (onlyUnchecked ? " WHERE zatwierdzony <> 1" : "");

        try {
            ResultSet result = statement.executeQuery(sql);
            while (result.next()) {
                long event_ID = result.getInt("id");
                int devID = result.getInt("dev_id");
                EventPriority eventPriority = EventPriority.get(result.getInt("priority"));
                long timestamp = result.getLong("stempel");
                int eventValue = result.getInt("value");
                String description = result.getString("descr");
                boolean zatw = result.getBoolean("zatwierdzony");

                lista.add(new KbEvent(event_ID, zatw, devID, eventValue, description, timestamp, eventPriority));
            }
        } catch (SQLException e) {
            Log.outlnErr(this, "Blad odczytu listy KbEvent z bazy. " + e.getMessage()
            );
        }

        return lista;
    }

    /**
     * Zatwierdza uzytkownikka zdarzenia.
     *
     * @param lista
     * @return
     */
    public synchronized boolean checkEvents(List<KbEvent> lista) {
        try {

            for (KbEvent kbEvent : lista) {
                long event_ID = kbEvent.getEventId();
                if (event_ID < 0) continue;

                String sql = "update event set zatwierdzony = 1 where id = ?";
                try (PreparedStatement statement = connection.prepareStatement(sql)) {
                    statement.setLong(1, event_ID);
                    statement.executeUpdate();
                }
            }

            return true;

        } catch (SQLException e) {
            Log.outlnErr(this, "Blad przy zatwierdzaniu KbEvent w bazie. "
            );
            return false;
        }
    }


    /**
     * Zapisuje string o podanym indeksie.
     *
     * @param devId
     * @param pkkbString
     * @param str
     * @throws SQLException
     */
    public synchronized void storeOrUpdateString(long devId, byte pkkbString, String str) throws SQLException {
        long strId = receiveDevStringId(devId, pkkbString);
        updateDevString(strId, str);
    }

    /**
     * Pobiera, jezeli istnieje juz wpis, lub zapisuje i zwraca, zwraca unikalne ID od zapisu.
     *
     * @param devId
     * @param pkkbString
     * @return
     * @throws SQLException
     */
    private synchronized int receiveDevStringId(long devId, byte pkkbString) throws SQLException {
        String sql1 = "select id from mapOfStrings where deviceID = " + devId +
                " and indexNr = " + Utils.toUnsignedByte(pkkbString);
        long stempel = System.currentTimeMillis();

        ResultSet result = statement.executeQuery(sql1);
        if (!result.next()) {
            String sql2 = "insert into mapOfStrings (deviceID, indexNr, stempel) values(" + devId +
                    ", " +
                    Utils.toUnsignedByte(pkkbString) + ", " + stempel + ")";
            statement.executeUpdate(sql2);
            result = statement.executeQuery(sql1);
            if (!result.next()) {
                throw new SQLException("Nie wykonało się poprawnie 'insert into mapOfStrings'!");
            } else {
                return result.getInt("id");
            }
        } else {
            return result.getInt("id");
        }
    }

    /**
     * Aktualizuje string o podanym indeksie.
     *
     * @param strId
     * @param str
     * @throws SQLException
     */
    private synchronized void updateDevString(long strId, String str) throws SQLException {
        String sql = "update mapOfStrings set value = ?, stempel=? WHERE id = ?";
        long stempel = System.currentTimeMillis();

        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setString(1, str);
            statement.setLong(2, stempel);
            statement.setLong(3, strId);
            statement.executeUpdate();
        }
    }

    /**
     * Zwraca string o podanym indeksie lub null, jezeli nie ma.
     * @param dbDevId
     * @param strNr
     * @return
     * @throws SQLException
     */
    public synchronized String receiveString(long dbDevId, int strNr) throws SQLException {

        String sql1 = "select value, max(stempel) from mapOfStrings where deviceID = " + dbDevId +
                " and indexNr = " + strNr;

        ResultSet rs = statement.executeQuery(sql1);
        if (rs.next()) {
            String result = rs.getString("value");
            return result;
        }

        return null;
    }

    /**
     * Zapisuje dane stanowiska.
     *
     * @param pkkbStanowisko
     */
    public synchronized boolean storeStanowisko(PkkbStanowisko pkkbStanowisko) {
        boolean result = true;
        if (!DbAccess.getInstance().storeConfigString(
                "Customer", pkkbStanowisko.getCustomer()))
            result = false;
        if (!DbAccess.getInstance().storeConfigString(
                "Place", pkkbStanowisko.getPlace()))
            result = false;
        if (!DbAccess.getInstance().storeConfigString(
                "adminUserName", pkkbStanowisko.getAdminUserName()))
            result = false;
        if (!DbAccess.getInstance().storeConfigString(
                "adminPassword", pkkbStanowisko.getAdminPassword()))
            result = false;
        return result;
    }

    /**
     * Wczytuje dane stanowiska z bazy danych.
     *
     * @param pkkbStanowisko
     * @return
     */
    public synchronized boolean receiveStanowisko(PkkbStanowisko pkkbStanowisko) {
        pkkbStanowisko.setInfos(
                DbAccess.getInstance().receiveConfigString("Customer"),
                DbAccess.getInstance().receiveConfigString("Place")
        );
        pkkbStanowisko.setAdminLogin(
                DbAccess.getInstance().receiveConfigString("adminUserName"),
                DbAccess.getInstance().receiveConfigString("adminPassword")
        );
        return true;
    }


    /**
     * Zapisuje config string pod podanym kluczem.
     *
     * @param configKey
     * @param configValue
     */
    public synchronized boolean storeConfigString(String configKey, String configValue) {
        try {
            String sql2 = "insert or replace into config (configKey, configValue) values(?, ?)";
            try (PreparedStatement statement = connection.prepareStatement(sql2)) {
                statement.setString(1, configKey);
                statement.setString(2, configValue);
                statement.executeUpdate();
            }
            return true;
        } catch (SQLException e) {
            Log.outlnErr(this, "Blad zapisu configValue.");
            return false;
        }
    }

    /**
     * Pobiera config string pod podanym kluczem.
     * Zwraca pusty string, jezeli klucz nie istnieje, oraz null w przypadku bledu odczytu.
     *
     * @param configKey
     * @return
     */
    private synchronized String receiveConfigStringEx(String configKey) {
        String result = null;

        try {
            String sql1 = "select configValue from config where configKey = ?";
            try (PreparedStatement statement = connection.prepareStatement(sql1)) {
                statement.setString(1, configKey);
                ResultSet rs = statement.executeQuery();
                if (rs.next()) {
                    result = rs.getString("configValue");
                }
            }
            if (result == null) {
                result = "";
            }
        } catch (SQLException e) {
            Log.outlnErr(this, "Blad odczytu configValue. ");
        }
        return result;

    }

    /**
     * Pobiera z bazy danych config string o podanym kluczu.
     * Jezeli odczyt sie nie powiedzie, zapisuje pusta wartosc i powtarza procedure.
     *
     * @param configKey
     * @return
     */
    public synchronized String receiveConfigString(String configKey) {
        String result = receiveConfigStringEx(configKey);
        if (result == null) {
            storeConfigString(configKey, "");
            result = receiveConfigStringEx(configKey);
        }

        return result;
    }


    /**
     * Pobiera z bazy danych nazwy wszystkich polozonych pod kluczem
     * parametrow konfiguracyjnych.
     *
     * @return
     * @throws SQLException
     */
    public synchronized List<String> receiveConfigParamNames() throws SQLException {

        List<String> result = new LinkedList<String>();

        String sql1 = "select configKey from config";
        ResultSet rs = statement.executeQuery(sql1);
        while (rs.next()) {
            result.add(rs.getString("configKey"));
        }

        return result;
    }

    /**
     * Czysci baze danych z starych rekordow.
     * @throws SQLException
     */
    public synchronized void cleanUp() throws SQLException {
        long czasMinus1Dzien = System.currentTimeMillis() - 24L * 3600L * 1000L;
        long czasMinus1Miesiac = System.currentTimeMillis() - 30L * 24L * 3600L * 1000L;

        statement.executeUpdate("delete from mapOfIndex where stempel < " + czasMinus1Dzien);
        statement.executeUpdate("delete from mapOfStrings where stempel < " + czasMinus1Dzien);
        statement.executeUpdate("delete from event where zatwierdzony = 1");
        statement.executeUpdate("delete from event where stempel < " + czasMinus1Miesiac);
        statement.executeUpdate("VACUUM");

    }

    /**
     * Ustawia dla urzadzenia requestedActive;
     * @param dbDdevId
     * @param newState
     * @throws SQLException
     */
    public synchronized void setActive(long dbDdevId, boolean newState) throws SQLException {
        String sql = "update device set active = ? WHERE id = ?";
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setBoolean(1, newState);
            statement.setLong(2, dbDdevId);
            statement.executeUpdate();
        }
    }

    /**
     * Zwraca requestedActive dla urzadzenia.
     * @param dbDevId
     * @return
     * @throws SQLException
     */
    public synchronized boolean getActive(int dbDevId) throws SQLException {
        String sql = "select active from device WHERE id = " + dbDevId;
        ResultSet rs = statement.executeQuery(sql);
        if (rs.next()) {
            return rs.getBoolean("active");
        }

        return false;
    }


}
