/*
 * Sends frames to one fixed address and port over UDP and reads replies on the same socket. The
 * constructor stores the target, creates the socket and marks the link IDLE, or throws. The
 * reachable flag only mirrors whether a socket exists, and close clears both, so sends fail until
 * reconnect builds a new socket. Send and receive failures are logged and counted in a capped
 * error counter.
 */
package TortaRix;

import SoldeNor.Fifo;
import SoldeNor.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.PortUnreachableException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public class Kbi01UdpHandler implements KBPortHandler {
public static final int MAX_ERROR_COUNTER = 1000;
public static final int ERROR_TIMEOUT_MS = 15000;
public static final int DEFAULT_TIMEOUT_MS = 3000;

private int errorCounter = 0;
private LineState lineState;
private InetAddress iaddres= null;
private int iportNr;
private DatagramSocket datagramSocket = null;
/**
 * One buffer and packet are reused by every receive, so a datagram over 500 bytes is truncated;
 * the data is copied into a new Fifo before returning.
 */
private byte[] recBuffer = new byte[500];
private DatagramPacket datagramReceive = new DatagramPacket(recBuffer,recBuffer.length);

private boolean kbiIsReachable = false;
private long lastNoErrorTimeStamp = 0;

public Kbi01UdpHandler(InetAddress iaddr, int port) throws KBPortException {
	boolean status = connect(iaddr, port);
	kbiIsReachable = tryDeepReachableTest();
	lineState = (status?LineState.IDLE:LineState.UNINITIALIZED);
	if (status == false)
		throw new KBPortException("Cannot open addr: " + iaddr + " port: " + port);
}

@Override
public LineState getLineState() {
	return lineState;
}
/**
 * Counts consecutive errors up to MAX_ERROR_COUNTER so the counter cannot overflow; a false
 * argument resets it.
 */
private void errorIndicate(boolean erroDetected) {
	if (erroDetected == true) {
		if (errorCounter < MAX_ERROR_COUNTER)
		errorCounter++;
	}
	else {
		errorCounter = 0;
	}
}

private synchronized void closePort() {
	if (datagramSocket != null)
		datagramSocket.close();
	datagramSocket = null;
	kbiIsReachable = false;
}

@Override
public boolean reconnect() {
	close();
	boolean status = makeSocket();
	lineState = (status?LineState.IDLE:LineState.UNINITIALIZED);
	return status;
}

@Override
public synchronized void close() {
	closePort();
	lineState = LineState.UNINITIALIZED;
}

@Override
public boolean isOpen() {
	if (lineState == LineState.UNINITIALIZED)
		return false;
	
	if (datagramSocket != null)
		return true;
	return false;
}

private boolean connect(InetAddress iaddr, int port) {
	this.iaddres = iaddr;
	this.iportNr = port;
	
	return makeSocket();
}

// no real test is made, the state from makeSocket() is returned
private boolean tryDeepReachableTest() {
	return kbiIsReachable;
}

/**
 * Creates a socket on an ephemeral local port with the 3000 ms default read timeout; the target
 * address is applied per packet in sendFrame.
 */
private synchronized boolean makeSocket() {
	if (datagramSocket != null) {
		datagramSocket.close();
		datagramSocket = null;
	}
	try {
		datagramSocket = new DatagramSocket();
		datagramSocket.setSoTimeout(DEFAULT_TIMEOUT_MS);
	} catch (SocketException e2) {
		Log.outlnErr(this, "problem z datagram socket: " + e2.toString());
	}

	kbiIsReachable = (datagramSocket!= null);
	return kbiIsReachable;
}

protected synchronized boolean sendFrame(Fifo frame) {
	// Checked before the socket rebuild below, so after close this returns false until reconnect.
	if (kbiIsReachable == false) {
		return false;
	}
	
	if (datagramSocket == null) {
		makeSocket();
		if (datagramSocket == null)
		return false;
	}

	byte [] packet = frame.getAsByteTab();
	if (packet.length == 0)
		return false;
	
	DatagramPacket sendData = new DatagramPacket(packet ,packet.length,iaddres,iportNr);
	try {
		datagramSocket.send(sendData);
	} catch (IOException e) {
		Log.outlnErr(this,"Nie można wysłać pakietu");
		errorIndicate(true);
		return false;
	}
	return true;
}

@Override
public boolean send(Fifo frame) {
	if (lineState == LineState.UNINITIALIZED)
		return false;
	lineState = LineState.TRANSMISSION;
	boolean result = sendFrame(frame);
	lineState = LineState.IDLE;
	return result;
}

@Override
public boolean isPresent() {
	return kbiIsReachable;
}

@Override
public Fifo receive(int timeoutMs) throws KBPortTimeoutException {
	// The field is read once, so a concurrent close cannot turn it null between the check and the
	// receive.
	DatagramSocket socket = datagramSocket;
	if (socket == null)
		throw new KBPortTimeoutException("port zamknięty");
	try {
		socket.setSoTimeout(timeoutMs);
		socket.receive(datagramReceive);

		Fifo f = new Fifo();
		f.putByteArray(datagramReceive.getData(), datagramReceive.getLength());
		return f;
		
	} catch (SocketTimeoutException e) {
		throw new KBPortTimeoutException("port timeout!");
	}
	catch (PortUnreachableException e) {
		Log.outlnErr(this, "Niedostępny port " + iaddres + ":" + iportNr + " " + e);
		errorIndicate(true);
	}
	catch (IOException e) {
		Log.outlnErr(this, "Nie można odebrać pakietu " + e);
		errorIndicate(true);
	}
	
	// Unreachable ports and other I/O errors return null instead of throwing, so callers must
	// handle a null frame as well as the timeout exception.
	return null;
}

}
