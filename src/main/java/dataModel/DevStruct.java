/*
 * Keeps a three-level device tree: the station node as root, interface nodes as keys of a TreeMap,
 * and each interface's attached device nodes in an ArrayList. Every method is synchronized on the
 * instance. Interfaces are found by number by scanning the keys and casting each node's device to
 * LanmeRa, so every key node must hold a LanmeRa. Removing an interface, or clearing the tree,
 * calls finish() on the interface first.
 */
package dataModel;

import Stanowisko.PkkbStanowisko;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import elraVel.PkkbDevice;
import elraVel.PkkbNode;

import lanmeRa.LanmeRa;

/**
 * struktura drzewiasta dla PKKB
 * root jest stanowiskiem
 * drugi poziom to lista interfejsow
 * trzeci poziom to lista podłączonych urządzen
 */

public class DevStruct {
    /**
     * Keys follow PkkbNode's natural ordering, which also sets the order of getIfaces() and
     * getAllNodes() results.
     */
    SortedMap<PkkbNode, ArrayList<PkkbNode >> devsMap;
    PkkbNode root = null;

    public DevStruct() {
        devsMap = new TreeMap<>();
        // Needs getInstance() to succeed; if it returned null, this line throws
        // NullPointerException.
        root = PkkbStanowisko.getInstance().getPkNode();
    }

    public synchronized PkkbStanowisko getStanowisko() { return (PkkbStanowisko) root.getPkDev();}

    public synchronized void addIface( PkkbNode nodeIface ){
        // Adding a node equal to an existing key replaces its list with an empty one, dropping the
        // devices attached to it.
        devsMap.put(nodeIface, new ArrayList<PkkbNode>());
    }

    public synchronized boolean addDevToIface( int ifaceNr, PkkbNode node){
        // Interface numbers start at 1, so 0 and negative values are rejected before the lookup.
        if(ifaceNr<1)return false;
        LanmeRa iface = getIfaceByNr(ifaceNr);
        if(iface == null) return  false;
        return devsMap.get(iface.getPkNode()).add(node);
    }

    public synchronized LanmeRa  getIfaceByNr(int ifaceNr){
        for(PkkbNode ifaceNode : devsMap.keySet()){
            LanmeRa ifc = (LanmeRa)ifaceNode.getPkDev();
            if(ifc.getINr()==ifaceNr) return ifc;
        }
        return null;
    }

    public synchronized List<PkkbNode > getDevs( LanmeRa iface ){
        List<PkkbNode > result = devsMap.get(iface.getPkNode());
        // A known interface returns its live list, so changes to it reach the tree; an unknown one
        // returns a new empty list that is not stored.
        return result == null?new ArrayList<PkkbNode >():result;
    }

    public synchronized List<PkkbNode > getAllNodes(){
        List<PkkbNode> ifaces = getIfaces();
        List<PkkbNode> devs = new ArrayList<>();
        // The order is the root, then the devices of each interface, then the interfaces. For
        // example, root, A{d1,d2} and B{d3} gives [root, d1, d2, d3, A, B].
        devs.add( root);
        for(PkkbNode iface: ifaces) {
            devs.addAll(devsMap.get(iface));
        }
        devs.addAll( ifaces);
        return devs;
    }

    synchronized List<PkkbNode > getIfaces(){
        List<PkkbNode > result = new ArrayList<>();
        for(PkkbNode pkkbNode : devsMap.keySet()){
            result.add(pkkbNode);
        }
        return result;
    }

    public synchronized void clear(){
        Set<PkkbNode> ifaces =devsMap.keySet();
        // Each interface is finished before the map is emptied; the root stays in place.
        for (PkkbNode node : ifaces) {
            LanmeRa iface = (LanmeRa) node.getPkDev();
            iface.finish();
        }
        devsMap.clear();
    }

    public  synchronized PkkbNode getPkkbDevice(int ifaceNr, int address) {
        LanmeRa iface = getIfaceByNr(ifaceNr);
        if(iface == null) return null;
        List<PkkbNode > devs = getDevs(iface);
        for(PkkbNode dev : devs){
            if(dev.getDbDev().getAdres()==address) return dev;
        }
        return null;
    }

    public synchronized void removeIface(LanmeRa iface){
        iface.finish();
        // This put is overwritten at once by the remove below, which drops the key and its list.
        removeAllDevsOnIface(iface);
        devsMap.remove(iface.getPkNode());
    }
    public synchronized void removeAllDevsOnIface(LanmeRa iface){
        devsMap.put(iface.getPkNode(), new ArrayList<PkkbNode>());
    }
    public synchronized boolean removeNode( PkkbDevice dev){
        // urzadzenie powinno stac na interfejsie wskazanym przez parent
        if(dev == null)return false;
        if(dev instanceof LanmeRa) {
            removeIface((LanmeRa)dev);
            return true;
        }

        int ifacenr = dev.getDbDev().getParent();
        LanmeRa iface = this.getIfaceByNr(ifacenr);
        // Expects the device's parent field to hold the number of an existing interface.
        List<PkkbNode> devs = devsMap.get(iface.getPkNode());

        // Removes by the device's node and returns false if that node was not in the list.
        return devs.remove(dev.getPkNode());
    }
}
