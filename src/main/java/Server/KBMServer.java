/*
 * Accepts client connections on one server socket and starts a new ClientThread for each accepted
 * socket, looping until close() clears the listening flag. close() is meant to be called from
 * another thread. Closing the socket makes a blocked accept() throw, which is logged, and the loop
 * then exits on its next flag check.
 */
package Server;

import SoldeNor.Log;

import java.io.IOException;
import java.net.ServerSocket;

/**
 * Wątek odbierający połączenia klienta, uruchamia nowy wątek dla obsługi klienta
 */
public class KBMServer implements Runnable {
    ServerSocket serverSocket = null;
    /**
     * Volatile so that the false written by close() on another thread is seen by the run() loop.
     */
    volatile boolean listening = true;
    int port;

    public KBMServer(int portNr) throws IOException {
        this.port = portNr;
        this.listening = true;
        serverSocket = new ServerSocket(port);
    }
    public KBMServer(ServerSocket socket)
    {
        this.port = socket.getLocalPort();
        this.listening = true;
        serverSocket = socket;
    }

    @Override
    public void run() {
        while (listening) {
            try {
                new ClientThread(serverSocket.accept()).start();
            } catch (IOException e) {
                Log.outln("IOException: KBMServer - rozłączenie klienta: " +e.getMessage());
            }
        }
    }

    public void close(){
        listening = false;
        try {
            serverSocket.close();
        } catch (IOException e) {
            Log.outlnErr(this,"Problem z zamykaniem serwera KBMonitor.." + e.getMessage());
        }

    }


}
