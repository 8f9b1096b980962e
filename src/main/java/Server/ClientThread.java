/*
 * Serves one client socket per thread. run() first takes one of at most six slots in a shared
 * static counter, then reads UTF-8 lines. It hands each line to a QuareDex built with this thread
 * and writes back its reply, until the client ends the stream or terminate() is called. A finally
 * block frees the slot and closes the streams and socket.
 */
package Server;

import SoldeNor.Log;

import dataModel.KBDataModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class ClientThread extends Thread {

    /**
     * Number of connections currently counted; changed only through the synchronized helpers
     * below.
     */
    static int threadPoolNr = 0;

    static synchronized int getThreadPool() { return threadPoolNr; }

    private static synchronized boolean addThread() {
        // With six already counted, a seventh caller gets false and the counter stays at six.
        if(threadPoolNr >= 6) return false;
        threadPoolNr++;
        return true;
    }

    private static synchronized void removeThread() { threadPoolNr--; }

    private Socket socket = null;
    private PrintWriter out;
    private BufferedReader in;
    private boolean terminated = false;

    public void terminate() { terminated = true; }

    public ClientThread(Socket socket) {
        // The name uses the count at construction time, so concurrent threads can get the same
        // name.
        super("ClientThread-nr.1" + getThreadPool());
        this.socket = socket;
        Log.outln("Nawiazano polaczenie z " + socket.getInetAddress() + " : " + socket.getPort());
    }
    public void close() throws IOException {
        if (out != null) out.close();
        if (in != null) in.close();
        if (socket != null) socket.close();
    }
    private void openStreams() throws IOException {
        out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
        in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
    }
    public void run() {
        try {
            // A refused thread never incremented the counter, so this path closes without calling
            // removeThread.
            if(!addThread()) {
                Log.outln("Error! To many connections!");
                KBDataModel.getInstance().getStanowisko().makeInfoEvent("Zbyt wiele połączeń równocześnie!");
                close();
                return;
            }
            try {
                openStreams();
                QuareDex kbmp = new QuareDex(this);
                KBDataModel.getInstance().getStanowisko().makeInfoEvent("Połączono z " + socket.getInetAddress());
                String inputLine, outputLine;    // komunikacja tekstowa
                try {
                    while ((inputLine = in.readLine()) != null) {
                        outputLine = kbmp.processInput(inputLine); // sprawdzanie komunikatu protokołu
                        out.println(outputLine);
                        // The flag is checked only after a reply is written, so terminate() takes
                        // effect after the next line arrives.
                        if(terminated) break;
                    }
                } catch (Exception e) {
                    Log.outlnErr(this," Wyjątek od komunikacji z KBMServer: "+e.getLocalizedMessage());
                }
            } finally {
                // Runs even if openStreams throws, balancing the successful addThread.
                removeThread();
                close();
            }
            KBDataModel.getInstance().getStanowisko().makeInfoEvent("Zakończono połączenie z " + socket.getInetAddress());
        } catch (IOException e) {
            Log.outlnErr(this," Wyjątek od komunikacji z KBMServer: "+e.getLocalizedMessage());
        }
    }
}
