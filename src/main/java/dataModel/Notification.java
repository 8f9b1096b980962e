/*
 * Holds one process-wide FIFO of device notifications shared by all callers: add appends until 100
 * are waiting, and get removes and returns the oldest one, or null when the queue is empty.
 */
package dataModel;

import java.util.LinkedList;
import java.util.Queue;

import elraVel.PkkbDevice;

public class Notification {
   private static final int MAX_QUEUE_ELEMENTS = 100;

   public static enum Note 
   {
	   None,
	   IndexUpdate,
	   StringUpdate,
	   StateChange,
	   EventArrived
   }
   
   private static Queue<Notification> nqueue = new LinkedList<Notification>(); 
   
   PkkbDevice device;
   Note note;
   int value;

   public static boolean add(PkkbDevice dev, Note note, int value)
   {
	   // When the queue is full, the new notification is dropped and false is returned.
	   if(nqueue.size() >= MAX_QUEUE_ELEMENTS)
	      return false;   
	   return nqueue.add(new Notification(dev, note, value));
   }
   
   public static Notification get()
   {
	   return nqueue.poll();
   }
   
   Notification(PkkbDevice ndev, Note nnote, int nvalue)
   {
	   device = ndev;
	   note = nnote;
	   value = nvalue;
   }
 	  
}
