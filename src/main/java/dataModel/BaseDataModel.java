/*
 * Abstract base for the device model. It owns a DevStruct tree (station, interfaces and their
 * devices) and an EventList, and offers synchronized lookups over that tree. Subclasses supply
 * rebuilding, insertion, removal, activation, device reads, database cleanup and event storage.
 * Lookups by database id scan every node, and the id lists are built as new LinkedLists on each
 * call.
 */
package dataModel;

import Stanowisko.PkkbStanowisko;

import events.EventList;
import events.KbEvent;

import java.util.LinkedList;
import java.util.List;

import elraVel.PkkbException;
import elraVel.PkkbNode;

import lanmeRa.LanmeRa;

public abstract class BaseDataModel {
    protected BaseDataModel(){};

    EventList events_2 = new EventList();

    /**
     * Created together with the model, and DevStruct's constructor calls
     * PkkbStanowisko.getInstance(), so building a model also creates the station instance.
     */
    DevStruct devices = new DevStruct();

    protected DevStruct getDevs() {
        return devices;
    }

    public synchronized LanmeRa getIfaceByNr(int nr) {
        return getDevs().getIfaceByNr(nr);
    }

    public synchronized PkkbStanowisko getStanowisko() {
        return getDevs().getStanowisko();
    }

    public synchronized List<PkkbNode> getDevices(LanmeRa iface) {
        return getDevs().getDevs(iface);
    }

    public synchronized List<PkkbNode> getIfaces() {
        return getDevs().getIfaces();
    }

    /**
     * Not synchronized itself; it relies on the synchronized getIfaceByNr.
     */
    public boolean isIfaceExist(int ifaceNr) {
        if (getIfaceByNr(ifaceNr) != null) return true;
        return false;
    }

    /**
     * Returns the lowest unused interface number starting at 1. For example, with interfaces 1, 2
     * and 4 it probes 1 and 2, then returns 3. Each probe scans all interfaces.
     */
    public int findNextFreeIfaceNr() {
        int nr = 1;
        while (isIfaceExist(nr)) ++nr;
        return nr;
    }

    public synchronized List<PkkbNode> getAllDevs() {
        return getDevs().getAllNodes();
    }

    /**
     * Scans the station, all devices and all interfaces in getAllNodes order, and returns the
     * first node whose database id matches, or null.
     */
    public synchronized PkkbNode getDeviceById(long devId) {
        for (PkkbNode node : getAllDevs()) {
            if (node.getDbDev().getId() == devId) return node;
        }
        return null;
    }

    /**
     * Returns null when either the interface number or the address on it is not found.
     */
    public synchronized PkkbNode getDevice(int ifaceNr, int pkkbAddr) {
        return getDevs().getPkkbDevice(ifaceNr, pkkbAddr);
    }

    public synchronized List<Long> getInterfacesDbIdList() {
        List<Long> list = new LinkedList<>();
        List<PkkbNode> iset = getDevs().getIfaces();
        for (PkkbNode lanmeRa : iset) {
            list.add(lanmeRa.getDbDev().getId());
        }
        return list;
    }


    public synchronized List<Long> getDevsDbIdList(LanmeRa iface) {
        List<Long> list = new LinkedList<>();
        List<PkkbNode> iset = getDevices(iface);

        for (PkkbNode dev : iset) {
            list.add(dev.getDbDev().getId());
        }
        return list;
    }


    public abstract void rebuild();

    public abstract boolean removeIface(LanmeRa iface);

    public abstract boolean removeNode(PkkbNode node);

    public abstract boolean setActive(PkkbNode node, boolean active);

    public abstract byte[] retrieveIndexTable(PkkbNode node) throws PkkbException;

    public abstract String retrieveStringIndex(PkkbNode node, int stringIndex) throws PkkbException;

    public abstract void insertIface(int ifaceNr, String comPort) throws PkkbException;

    public abstract void editDevice(long devId, String devName) throws PkkbException;

    public abstract void insertZasilacz(int ifaceNr, int addr) throws PkkbException;






    public abstract void databaseCleanUp();



    public EventList getEventList() {
        return events_2;
    }

    public abstract KbEvent getEventById(long iterator);

    public abstract List<Long> getEventsDbIdList(long id, int nrToread);

    public abstract List<Long> getLastEventsDbIds(int nrToread);

    public abstract void deleteEvent(long eveId) throws PkkbException;

    public abstract void checkEvents(List<KbEvent> toCheckList);
}
