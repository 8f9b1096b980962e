/*
 * Swing tree node holding a PkkbDevice as its user object, which getPkkbDevice casts back.
 */
package PKKB;

import javax.swing.tree.DefaultMutableTreeNode;

import elraVel.PkkbDevice;

public class PkkbTreeNode extends DefaultMutableTreeNode
  {
  public PkkbTreeNode(PkkbDevice dev) {super(dev);}
  
  public PkkbDevice	getPkkbDevice(){return (PkkbDevice)getUserObject();}
  }// public class PkkbTreeNode extends DefaultMutableTreeNode
