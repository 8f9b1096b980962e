/*
 * Represents the monitoring station itself as a device in the PKKB model, as one lazily created
 * instance backed by a placeholder DbDevice and PkkbNode. getInstance() builds the node before
 * calling the private constructor, because the constructor passes that static node to the
 * superclass. The object holds customer and place text, the admin login and the converter time
 * interval. storeConfig() hands the object to DbAccess.storeStanowisko, while receiveConfig()
 * reads the interval key and then calls receiveStanowisko. Station events are added through
 * makeInfoEvent with INFO priority.
 */
package Stanowisko;

import SoldeNor.Log;

import PKKB.DbDevice;

import database.DbAccess;

import events.EventPriority;

import elraVel.IndexMap;
import elraVel.KabeDeviceType;
import elraVel.PkkbDevice;
import elraVel.PkkbException;
import elraVel.PkkbNode;
import elraVel.StringMap;

/**
 * Klasa konkretyzująca pojęcie monitorowanego urządzenia dla systemu PKKB
 * Urządzenie które monitoruje i raportuje inne nazywamy Stanowiskiem
 * Dziedziczy po PkkbDevice
 *
 * Jest to obiekt singleton czyli unikat
 */
public class PkkbStanowisko  extends PkkbDevice   {

    public enum Status {OK, PROBLEM};

    // STANOWISKO jest singletonem
    private  static  PkkbStanowisko  instance = null;  // singleton

    // dbDev opisuje tylko że stanowisko jest,
    // nie zawiera adresów ani innych informacji potrzebnych do połączenia
    private static DbDevice  dbStanowisko = new DbDevice(0,0,0,  KabeDeviceType.KABE_TYP_NIEZNANY, "Stanowisko" ,true);
    /**
     * Stays null until getInstance() assigns it; the constructor reads it, so it must be set
     * first.
     */
    private static PkkbNode pkkbNode=null;

    private PkkbStanowisko( ) {    // uniemozliwiam z zewnatrz tworzenie
        super(  pkkbNode );
    }


    /**
     * If building the node or instance throws PkkbException, the error is logged and null is
     * returned; instance stays null, so the next call tries again.
     */
    public static PkkbStanowisko getInstance( )
    {
        if( instance==null)
        {
            try{
                // Must come before the constructor call below, which hands pkkbNode to the
                // superclass.
                pkkbNode = new PkkbNode ( dbStanowisko);
                instance = new PkkbStanowisko();
            } catch ( PkkbException e )
            {
                Log.outlnErr(e);
            }
        }

        return instance;
    }


    PkkbStanowisko.Status status = PkkbStanowisko.Status.OK;
    PkkbStanowisko.Status lastStatus = PkkbStanowisko.Status.OK;


    @Override
    public boolean isPresent() {
        return true;
    }

    @Override
    public String toString() {
        return ("Stanowisko" );
    }

    @Override
    public String getMultilineString() {
        String sta = new String();
        sta = "Stanowisko dla: " + getCustomer() + '\n';
        sta += "Zainstalowano w: " + getPlace() + "\n\n\n";
        sta += ("Stanowisko monitorowania i raportowania urządzeń KABE. \n");
            return sta;
    }

    @Override
    public boolean isOK() {
        // An inactive station counts as OK, and with isPresent() always true here an active one
        // does too, so every path returns true.
        if (!isActive()) return true;
        if (!isPresent()) return false;

        return true;
    }


    private String txtCustomer = "";    // tekst z nazwa klienta jego adresem itd
    private String txtPlace = "";

    private String adminUserName = "admin";
    private String adminPassword = "1111";

    /**
     * Default of 60 seconds, also used as the fallback when the stored value cannot be parsed.
     */
    private int timeIntervalForConverterSec = 60;

    public int getTimeIntervalForConverterSec() {
        return timeIntervalForConverterSec;
    }

    public void setTimeIntervalForConverterSec(int timeIntervalForConverterSec) {
        this.timeIntervalForConverterSec = timeIntervalForConverterSec;
        // The setter saves the value at once as a decimal string under the key
        // "timeIntervalForConverterSec", the same key receiveConfig() reads.
        DbAccess dba=DbAccess.getInstance();
        dba.storeConfigString("timeIntervalForConverterSec", new Integer(timeIntervalForConverterSec).toString());

    }

    //np nazwa klienta, nazwa zakładu
    public boolean setInfos(String textCustomer, String textPlace) {
        // No checks on the texts; the method always returns true, and getMultilineString() shows
        // both values.
        this.txtCustomer = textCustomer;
        this.txtPlace = textPlace;
        return true;
    }


    public String getCustomer() {
        return txtCustomer;
    }

    public String getPlace() {
        return  txtPlace;
    }


    public boolean storeConfig() {
        boolean ok=true;

        // Starting from true, the result equals whatever storeStanowisko returns.
        ok &= DbAccess.getInstance().storeStanowisko(this);
        return ok;
    }

    public boolean receiveConfig() {
        boolean ok=true;
        DbAccess dba=DbAccess.getInstance();
        String val = dba.receiveConfigString("timeIntervalForConverterSec");
        try {
            // Text such as "-5" or "abc" is rejected with NumberFormatException, and the catch
            // below logs it and resets the interval to 60.
            timeIntervalForConverterSec = Integer.parseUnsignedInt(val);
        }catch (NumberFormatException e)
        {
            Log.outlnErr(this,"problem z odczytem  timeIntervalForConverterSec" );
            timeIntervalForConverterSec = 60;
        }

        // Only this call decides the return value; a failed interval parse above is logged but
        // still leaves ok true.
        ok &= dba.receiveStanowisko(this);

        return ok;
    }

    /**
     * Sets both admin fields through their setters; nothing is stored to the database here.
     */
    public void setAdminLogin(String admUserName, String admPassword){
        setAdminUserName(admUserName);
        setAdminPassword(admPassword);
    }
    public String getAdminUserName() {
        return adminUserName;
    }

    public void setAdminUserName(String adminUserName) {
        this.adminUserName = adminUserName;
    }

    public String getAdminPassword() {
        return adminPassword;
    }

    public void setAdminPassword(String adminPassword) {
        this.adminPassword = adminPassword;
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
    public void generateEvents() {

    }

    @Override
    public KabeDeviceType getDeviceType() {
        return null;
    }

    @Override
    public String getShortName() {
        return null;
    }

    @Override
    public String getSubName() {
        return null;
    }

    @Override
    public String getSerialNr() {
        return null;
    }

    @Override
    public boolean hasErrors() {
        return false;
    }

    @Override
    public String getStatusDescription() {
        return null;
    }

    public void makeInfoEvent(String descr) {
        // Passes 1 as the first argument of the inherited addEvent, for every info event made by
        // this station.
        addEvent(1,  descr  , EventPriority.INFO);
    }

    public void makeEventProgramStart( ) {
        makeInfoEvent("Server started");
    }
    public void makeEventProgramTerminate() {
        makeInfoEvent("Server terminated");
    }


   }
