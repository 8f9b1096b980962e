/*
 * Starts the monitoring server. main reads the -port/-p and -debug/-d options, opens the database,
 * builds the engine, and then hands a listening socket to a KBMServer running on its own thread.
 * Building the engine rebuilds the data model, records a start event and launches a background
 * loop. Every 4.3 seconds that loop stores pending events and, at most once per 30 seconds,
 * reopens closed interface ports. Static fields hold the engine, the server and the port, and main
 * and the exit path share them.
 */
package MainEngine;

import SoldeNor.Log;

import Server.KBMServer;

import dataModel.KBDataModel;

import database.DbAccess;

import events.EventPriority;

import elraVel.PkkbNode;

import lanmeRa.LanmeRa;

import java.io.IOException;
import java.net.ServerSocket;

public class EngineStart implements Runnable
{
	static final int ENGINE_TASK_TIME_MILIS = 4300;
	/**
	 * Minimum gap between reconnect rounds: 1000*30 = 30000 ms.
	 */
	static final int ENGINE_RECONNECT_TIME_MILIS = 1000*30;
	public static EngineStart engine;
	static KBMServer kbms;
	private static int debugLevel;
	/**
	 * Default listening port, replaced by the value after -port or -p.
	 */
	static int serverPortNr = 6655;
	
	Thread mainEngineTask = null;
	/**
	 * Time of the last reconnect round; 0 lets the first check go ahead at once.
	 */
	private long lastReconnectTime = 0;
	
	/**
	 * Passes no reason, so the process exits with code 0.
	 */
	public static void programClose()
	{
		Log.outln("Exit by programClose() ");
		cleanUpExit(null);
	}
	
	public static void main(String[] args) throws Exception
	{
		for (int i=0; i<args.length; i++) 
		{
			if (args[i].equals("-port") || args[i].equals("-p")) 
			{
				// A flag given as the last argument only logs an error and keeps the default,
				// because there is no next argument to read.
				if (i >= args.length-1) 
				{
					Log.outlnErr(null,"Brak parametru: -port xxxx");
				}
				else 
				{
					try 
					{
						// ++i consumes the value so the loop does not treat it as a flag; "-p
						// 7000" sets the port to 7000. The stated range is not enforced here.
						serverPortNr = Integer.parseInt(args[++i]);
					} 
					catch (NumberFormatException e) 
					{
						// i already points at the bad value, because ++i ran before parseInt
						// threw.
						System.err.println("Argument " + args[i] + " musi by\u0107 liczb\u0105 "
						+ "od 1000 do 65535.");
						System.exit(1);
					}
				}
			}
			else if (args[i].equals("-debug") || args[i].equals("-d")) 
			{
				if (i >= args.length-1) {
					Log.outlnErr(null,"Brak parametru: -debug xx");
				} else {
					try {
						Log.setLogLevel(Integer.parseInt(args[++i]));
					} catch (NumberFormatException e) {
						System.err.println("Argument " + args[i] + " musi by\u0107 liczb\u0105 "
							+ "od 0 do 4, gdzie 0 to brak komunikat\u00f3w");
						System.exit(1);
					}
				}
			}
			else
			{
				// Any other token, including a value with no flag before it, prints the syntax and
				// stops the program.
				Log.outln("Nierozpoznany parametr!");
				Log.outln("Prawid\u0142owa sk\u0142adnia:");
				Log.outln("   kbserver <-port|-p 6655>  <-debug|-d 1>");
				System.exit(1);
			}
		}
		Log.outln("Program uruchomiono");
		DbAccess dbAccess = DbAccess.getInstance();
		// A database failure exits with -1 before the engine or the socket is created.
		if(dbAccess.open() == false)
		{
			cleanUpExit("Database error!");
		}

		// The constructor starts the background loop thread, and main then carries on.
		engine = new EngineStart();
		
		ServerSocket serverSocket = null;
		
        try {
            serverSocket = new ServerSocket(serverPortNr);
        } catch (IOException e) {
            System.err.println("Niepowodzenie otwarcia portu nas\u0142uchu: " + serverPortNr);
            System.exit(1);
        }

		kbms = new KBMServer(serverSocket);
		
		if(kbms == null)
		{
			cleanUpExit("KBMServer start failed");
		}
		else
		{
			// main returns after this start; the server thread and the engine loop thread keep the
			// process alive.
			Thread kbmThread = new Thread(kbms);
			kbmThread.start();
		}
	}
	
	
	/**
	 * A non-null reason is logged and gives exit code -1; null gives 0. The server is closed first
	 * if it was created.
	 */
	private static void cleanUpExit(String reason)
	{
		boolean err = false;
		if(reason != null)
		{
			Log.outln(reason);
			err = true;
		}
		if(kbms != null)
		{
			kbms.close();
		}
		System.exit(err?-1:0);
	}
	
	
	EngineStart()
	{
		// The config is read before the loop thread starts, so the first pass sees the rebuilt
		// model.
		readConfig();
		
		KBDataModel.getInstance().makeSystemEvent(0,
				"Start server KBMonitor",
				EventPriority.INFO);
		
		mainEngineTask = new Thread(null, this, "KBMonitor MainEngineTask");
		mainEngineTask.start();
	}
	
	private boolean readConfig()
	{
		KBDataModel dataModel = KBDataModel.getInstance();
		dataModel.rebuild();		
		
		return dataModel.getStanowisko().receiveConfig();
	}
	
	public void run()
	{
		
		// The loop never breaks; the process ends only through System.exit.
		while(true)
		{
			// The delay comes first, so the first events are stored 4.3 s after start.
			mainEngineDelay();
			storeAllEvents();
			checkIfaces();
		}
	}
	
	private void mainEngineDelay()
	{
		try
		{
			Thread.sleep(ENGINE_TASK_TIME_MILIS);
		}
		catch(InterruptedException e)
		{
			Log.outlnErr(this, "mainEngineDelay si\u0119 wysypa\u0142!!!");
			System.exit(-1);
		}
	}
	
	/**
	 * Returns true when the check is skipped or every reconnect succeeds, and false if any fails.
	 * Each interface's device is cast to LanmeRa.
	 */
	boolean checkIfaces()
	{
		long now = System.currentTimeMillis();
		if(now - lastReconnectTime < ENGINE_RECONNECT_TIME_MILIS)
			return true;
		boolean result = true;
		for(PkkbNode node : KBDataModel.getInstance().getIfaces())
		{
			LanmeRa iface = (LanmeRa)node.getPkDev();
			if(iface.isPortOpen())
				continue;
			// The timestamp is set only when some port is closed, so a round with every port open
			// does not restart the 30 s wait.
			lastReconnectTime = now;
			Log.outln("Ponowne otwieranie portu: " + iface.getSubName());
			// &= does not short-circuit, so the remaining interfaces are still tried after one
			// fails.
			result &= iface.reconnect();
		}
		return result;
	}
	
	private void storeAllEvents()
	{
		KBDataModel kbdm = KBDataModel.getInstance();
		kbdm.storeAllEvents();
		
	}
}
