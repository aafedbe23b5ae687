/*
 * Finds a peer on the local network by UDP broadcast, then serves one TCP connection to it and
 * offers read and write over that connection. The constructor starts a thread that calls findSabre
 * every two seconds while connected is false. When the local address differs from the saved one,
 * findSabre restarts the TCP server; otherwise it broadcasts a discovery packet. The server thread
 * accepts one connection, starts a UDP listener that passes detect and debug messages to the
 * GuiEvent handler, and sets connected. Any I/O failure calls Restart, which closes everything,
 * clears connected and starts a new server, so discovery resumes.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class network  {
    private final int TCP_PORT = 24870;
    private final int UDP_PORT = 24869;
    private final int UDP_LISTEN_PORT = 24868;
    private final int SOCKET_TIMEOUT = 5000;
    private Logger logger = Logger.getLogger(Sabre.class.getName());
    private GuiEvent eventHandler;
    private DatagramSocket udpSocket = null;
    private Thread   tcpServerThread;
    private Thread   connectThread;
    private Thread   udpThread;
    /**
     * Volatile because the connect loop reads it while the server thread and the callers of read
     * and write change it.
     */
    public volatile boolean   connected;
    private DataOutputStream out;
    private DataInputStream in;
    private String savedHostAddr;
    private Socket skt;
    private ServerSocket srvr;
    

    public network(GuiEvent handler) {
      connected = false;
      eventHandler = handler;
      savedHostAddr = "0.0.0.0";
      connectThread = new Thread(new ConnectSabre());
      connectThread.start();
      logger = Sabre.logger;
    }
    
    public void close()
    {
        connectThread.interrupt();
        StopTcpServer();
    }
    
    public boolean isConnected ()
    {
        return (connected);
    }
    
    public boolean write (byte[] data, int len)
    {
        boolean success = true;
        
        // When not connected nothing is sent and true is still returned.
        if (connected)
        {
            try
            {
              out.write (data, 0, len);
            }
            catch (IOException e)
            {
              logger.log (Level.INFO, "Exception during write of " + Integer.toString (len) + "bytes.");
              success = false;
              Restart();
            }
        }
        return (success);
    }
    
    /**
     * Unlike read and write this does not check connected, so it reaches in even before a
     * connection exists.
     */
    public int rxReadyCount()
    {
        int bytesAvailable = 0;
        try
        {
          bytesAvailable = in.available();
        } catch (IOException ex) {
          logger.log (Level.INFO, "IO Exception");
          Restart();
        }

        return (bytesAvailable);
    }
    
    public void setTimeout (int timeout)
    {
        try
        {
            skt.setSoTimeout (timeout);
        }
        catch (SocketException ex)
        {
             logger.log (Level.INFO, "Socket exception");
             Restart();
        }
    }
    
    /**
     * Returns 0 when not connected or after a failure, and -1 passes through from the stream at
     * end of input. A read that waits longer than the socket timeout also throws an IOException
     * and so restarts the server.
     */
    public int read (byte[] data, int off, int len)
    {
        int bytesRead = 0;
        if (connected)
        {
            try
            {
              bytesRead = in.read (data, off, len);
            }
            catch (IOException e)
            {
                logger.log (Level.INFO, "Exception during read");
                bytesRead = 0;
                Restart();
            }
        }
        return (bytesRead);
    }

private class UdpWatcher implements Runnable {

  @Override
  public void  run() {

    // Closes a socket left over from an earlier watcher so the listen port can be bound again.
    if (udpSocket != null)
      udpSocket.close();

    try {
      while (true) {
        try {
            // If binding fails, the catch below runs and the loop retries after one second.
            udpSocket = new DatagramSocket(UDP_LISTEN_PORT);
            byte[] receiveData = new byte[200];

            logger.log (Level.INFO, "Started UDP broadcast listening");

            DatagramPacket receivePacket = new DatagramPacket(receiveData, receiveData.length);
            // Ends only when receive throws, for example when StopTcpServer closes this socket.
            while (udpSocket != null) {
              udpSocket.receive(receivePacket);
              String rx = new String(receivePacket.getData(), 0, receivePacket.getLength());
              if (rx.contains ("SABREDET"))
              {
                // Takes the text after the first colon, so "SABREDET:abc" gives "abc"; with no
                // colon indexOf is -1 and the whole message is kept.
                String detMsg = rx.substring(rx.indexOf(':') + 1);
                eventHandler.event (GuiEventType.GUI_EVENT_DETECT, detMsg, false);
              }
              else if (rx.contains ("SABREDBG"))
              {
                String dbgMsg = rx.substring(rx.indexOf(':') + 1);
                eventHandler.event (GuiEventType.GUI_EVENT_DEBUG, dbgMsg, false);
              }
            }
        } catch (IOException e) {
          System.out.println(e);
          if (udpSocket != null) {
              udpSocket.close();
              udpSocket = null;
          }
        }

        // An interrupt from StopTcpServer usually arrives here, after the closed socket has made
        // receive fail, and ends the thread.
        Thread.sleep (1000);
      }
    } catch (InterruptedException ex) {

      logger.log (Level.INFO, "UdpWatcher exiting");
      if (udpSocket != null) {
          udpSocket.close();
      }
    }

    return;
  }

}


public void findSabre() {
    Set<String>  ipAddrs = new HashSet<String> ();
    
    try (DatagramSocket serverSocket = new DatagramSocket())
    {

        serverSocket.setBroadcast (true);
        String hostAddr = InetAddress.getLocalHost().getHostAddress();
        // Local address changed: restart the TCP server on the new address
        if (!hostAddr.equals(savedHostAddr))
        {
            savedHostAddr = hostAddr;
            Restart();
            return;
        }

        // Only physical interfaces that are up are used.
        for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            if (!networkInterface.isVirtual() && networkInterface.isUp()) {
                for (InetAddress inetAddress : Collections.list(networkInterface.getInetAddresses())) {
                    // One broadcast target for each IPv4 address of the interface
                    String broadcast = inetAddress.getHostAddress();
                    if (inetAddress instanceof Inet4Address)
                        ipAddrs.add (broadcast.substring(0, broadcast.lastIndexOf('.')) + ".255");

                }
            }
        }

        Iterator<String> it = ipAddrs.iterator();
        while (it.hasNext())
        {
            String broadcast = it.next();

            InetAddress IPAddress = InetAddress.getByName(broadcast);
            // Nine ASCII bytes spelling FINDSABRE, sent to UDP_PORT on each broadcast address.
            byte[] sendData = new byte[9];
            sendData[0] = 'F';
            sendData[1] = 'I';
            sendData[2] = 'N';
            sendData[3] = 'D';
            sendData[4] = 'S';
            sendData[5] = 'A';
            sendData[6] = 'B';
            sendData[7] = 'R';
            sendData[8] = 'E';

            DatagramPacket sendPacket =
                new DatagramPacket(sendData, sendData.length, IPAddress, UDP_PORT);

            serverSocket.send(sendPacket);
        }
    }
    catch (UnknownHostException e)
    {
        logger.log (Level.INFO, "Unknown Host Exception\n");
    }
    catch (IOException e)
    {
        logger.log (Level.INFO, "I/O Exception\n");
    }
}

  private class ConnectSabre implements Runnable {

    @Override
    public void  run() {

      try {
        while (true) {
          // While connected the loop only sleeps, and an interrupt from close ends it.
          if (!connected) {
                    findSabre();
          }
          Thread.sleep(2000);
        }
      }catch (InterruptedException ex)
      {}
    }
  }
  
  private void StartTcpServer()
  {    
    tcpServerThread = new Thread (new TCPServer());
    tcpServerThread.start();
  }
  
  /**
   * Called from Restart and from close. It closes the streams first, then the sockets, and
   * interrupts the UDP watcher.
   */
  private void StopTcpServer(){
      try
      {
        // Fields are still null before the first connection. A close failure throws and skips the
        // remaining closes, but connected is still cleared below.
        if (out != null)
            out.close();
        if (in != null)
            in.close();
        if (skt != null)
            skt.close();
        if (srvr != null)
            srvr.close();
        if (udpSocket != null)
            udpSocket.close();
        if (udpThread != null)
            udpThread.interrupt();
        logger.log (Level.INFO, "TCP Server Stopped");
      }
      catch (Exception e)
      {}
      connected = false;
  }
  
  /**
   * Can run on the caller's thread after a failed read or write, or on the connect loop when the
   * address changes.
   */
  private void Restart()
  {
        StopTcpServer();
        StartTcpServer();      
  }
  
  private class TCPServer implements Runnable {

    @Override
    public void  run() {
        
        try
        {                
            String localIP = InetAddress.getLocalHost().getHostAddress();
            // Saving the address here stops findSabre from starting another restart for the same
            // address.
            savedHostAddr = localIP;
            logger.log (Level.INFO, "Starting TCP server on " + localIP + " port " + Integer.toString(TCP_PORT) + ".\n");                
            // Fails if the port is still bound; the exception is logged and this thread ends with
            // connected still false.
            srvr = new ServerSocket(TCP_PORT);
            connected = false;

            // Blocks until a peer connects. Closing srvr in StopTcpServer makes this throw, and
            // that exception is logged below.
            skt = srvr.accept();
            // Reads that wait more than five seconds fail with a timeout, which read treats as an
            // error and follows with a restart.
            skt.setSoTimeout(SOCKET_TIMEOUT);
            logger.log (Level.INFO, "Server has inbound connection from " + skt.getInetAddress().getHostAddress() + "\n");                

            udpThread = new Thread(new UdpWatcher());
            udpThread.start();

            out = new DataOutputStream(skt.getOutputStream());            
            in = new DataInputStream(skt.getInputStream());

            // Set only after both streams exist, so read and write, which check connected first,
            // never use streams that have not been created yet.
            connected = true;                
        }
        catch(Exception e)
        {           
            logger.log (Level.INFO, "TCP Server:" + e.toString() + "\n");
        }
    } 
  }
}
