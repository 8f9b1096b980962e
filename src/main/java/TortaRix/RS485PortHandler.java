/*
 * Drives an RS-485 line through a serial port: connect opens the named port at the chosen speed,
 * 8N1 without flow control, and registers this object as the data listener. serialEvent assembles
 * incoming bytes into a frame from SOF to EOF and publishes it in frameReceived under the object
 * lock. receive waits on that lock until a frame is there or the timeout passes, then takes it.
 * close releases streams, listener and port, and reconnect reopens with the stored name and speed.
 */
package TortaRix;

import SoldeNor.Fifo;
import SoldeNor.Log;

import PKKB.PkkbL1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.TooManyListenersException;

import purejavacomm.CommPortIdentifier;
import purejavacomm.NoSuchPortException;
import purejavacomm.PortInUseException;
import purejavacomm.SerialPort;
import purejavacomm.SerialPortEvent;
import purejavacomm.SerialPortEventListener;
import purejavacomm.UnsupportedCommOperationException;

public class RS485PortHandler implements KBPortHandler, SerialPortEventListener {

	private SerialPort serialPort = null;
	private OutputStream outStream;
	private InputStream inStream;
	/**
	 * Bytes of the frame being assembled by the serial event handler.
	 */
	private Fifo readedBytes;
	/**
	 * Holds at most one finished frame; a newer frame replaces one that receive has not yet taken.
	 */
	private Fifo frameReceived;
	private String portName = "";
	private BaudRate baudRate = BaudRate.Baud57600;
	
	boolean portIsOk = false;
	private LineState lineState = LineState.UNINITIALIZED;
	private KBPortReceiver kbRecevier = null;
	
	public RS485PortHandler(String portName, BaudRate baudRate) throws KBPortException {
		boolean status = connect(portName, baudRate);
		if (status == false)
			throw new KBPortException("Cannot open port: " + portName + " with baud:" + baudRate);
	}
	
	@Override
	public LineState getLineState() {
		return lineState;
	}

	@Override
	public synchronized void close() {
		Log.outln("Zamykanie portu " + portName);
		if (serialPort != null) {
			try {
			if (inStream != null)
				inStream.close();
			if (outStream != null)
				outStream.close();
			} catch (IOException e) {
				Log.outlnErr(this, "Problem ze strumieniami podczas zamykania portu " + portName);
			}
			serialPort.removeEventListener();
			serialPort.close();
			serialPort =  null;
		}
		portIsOk = false;
		lineState = LineState.UNINITIALIZED;
	}

	@Override
	public boolean isOpen() {
		if (serialPort != null)
			return true;
		return false;
	}

	@Override
	public synchronized boolean reconnect() {
		return connect();
	}

	private boolean connect(String portNameStr, BaudRate baudR) {
		portName = portNameStr;
		if (baudR != null)
			baudRate = baudR;
		
		return connect();
	}
	
	public synchronized boolean connect() {
		
		Log.outln("Łączenie " + portName);
		try {
			CommPortIdentifier portId = CommPortIdentifier.getPortIdentifier(portName);
			// The port is still opened after this; if another owner holds it, open throws
			// PortInUseException and false is returned.
			if (portId.isCurrentlyOwned()) {
				Log.outlnErr(this, "Port szeregowy jest już w użyciu: " + portName);
				close();
			}
			// Waits up to 5000 ms for the port to become free.
			serialPort = (SerialPort) portId.open("UART Converter ", 5000);
			
			Log.outln("Connecting with port: " + portName);
			setSerialPortParameters(baudRate.getValue());

			initListener();

			outStream = serialPort.getOutputStream();
			inStream = serialPort.getInputStream();
			
			lineState = LineState.IDLE;
			return portIsOk = true;
			
		} catch (NoSuchPortException e1) {
			System.out.println("Nie istnieje port '" + portName + "'!");
		} catch (PortInUseException e2) {
			System.out.println("Port '" + portName + "' już jest używany!");
		} catch (IOException e) {
			System.out.println("Problem z polaczenien: " + portName);
			// Only the I/O failure path closes the port; a missing or busy port leaves the fields
			// as they were.
			close();
		}
		
		return false;
	}

	// ustawiamy parametry polaczenia szeregowego
	// 8N1 i bez flow control
	private void setSerialPortParameters(int baudRate) throws IOException {
		try {
			serialPort.setSerialPortParams(baudRate, SerialPort.DATABITS_8,
					SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
			serialPort.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);

		} catch (UnsupportedCommOperationException ex) {
			throw new IOException("Unsupported serial port parameter");
		}
	}

	private synchronized boolean sendFrame(Fifo src) {
		byte b[] = src.getAsByteTab();
		try {
			outStream.write(b);
		} catch (IOException e1) {
			System.out.println("Cannot write to serial port! " + e1.toString());
			return false;
		}
		return true;
	}

	public void initListener() {
		try {
			serialPort.addEventListener(this);
			serialPort.notifyOnDataAvailable(true);
		} catch (TooManyListenersException ex) {
			System.out.println("Too many listeners. " + ex.toString());
		}
	}

	/**
	 * Runs under the object lock so that receive, waiting on the same monitor, wakes with the
	 * frame already in place.
	 */
	private synchronized void frameReceiveNotify(Fifo dane) {
		frameReceived = readedBytes;
		notify();
	}

	@Override
	public void serialEvent(SerialPortEvent evt) {
		byte singleData = 0;

		if (evt.getEventType() == SerialPortEvent.DATA_AVAILABLE) {
			if (readedBytes == null)
				readedBytes = new Fifo();

			try {
				while (inStream.available() > 0) {
					singleData = (byte) inStream.read();
					readedBytes.put(singleData);
					// On EOF the completed frame, EOF included, is handed over and a fresh buffer
					// is started; for example, the bytes SOF a b EOF give a four-byte frame.
					if (singleData == PkkbL1.PKKB_CtrlChar.PKKB_EOF.getValue()) {
						frameReceiveNotify(readedBytes);
						readedBytes = new Fifo();
						readyToRead();
					}

					// An SOF discards everything gathered so far, so noise before a frame and an
					// unterminated earlier frame are dropped and the frame restarts with SOF.
					if (singleData == PkkbL1.PKKB_CtrlChar.PKKB_SOF.getValue()) {
						readedBytes.flush();
						readedBytes.put(singleData);
					}
				}

			} catch (IOException e) {
				System.out.println("Failed to read data. " + e.toString());
				close();
			}
		}
	}

	private synchronized void readyToRead() {
		notifyAll();
	}

	@Override
	public synchronized boolean send(Fifo frame) {
		return sendFrame(frame);
	}

	@Override
	public synchronized Fifo receive(int timeout) throws KBPortTimeoutException {
		// The deadline is fixed once and the remaining time is recomputed after each wakeup, so
		// spurious or unrelated notifications do not extend the wait; with a timeout of 0 or less
		// and no frame waiting, the exception is thrown at once.
		long end = System.currentTimeMillis() + timeout;
		while (frameReceived == null) {
			long left = end - System.currentTimeMillis();
			if (left <= 0)
				throw new KBPortTimeoutException("port timeout!");
			try {
				wait(left);
			} catch (InterruptedException e) {
				// Interruption is reported as a timeout, and the thread's interrupt flag is left
				// cleared.
				throw new KBPortTimeoutException("przerwano oczekiwanie na ramkę");
			}
		}
		// Taking the frame clears the slot, so the same frame is never returned twice.
		Fifo result = frameReceived;
		frameReceived = null;
		return result;
	}

	@Override
	public boolean isPresent() {
		return portIsOk;
	}
	
	@Override
	protected void finalize() throws Throwable {
		close();
		super.finalize();
	}
}
