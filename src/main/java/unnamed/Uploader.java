/*
 * Sends navigation states and Wi-Fi batches to a server over HTTP (setDoOutput makes each a POST),
 * and gets a server configuration back by uploading device info. The constructor creates both
 * queues and starts one worker thread per queue that calls uploadNavState or uploadWifi. Both of
 * these refuse to send until uploadDeviceInfo receives a ServerConfig that enables that kind of
 * logging. That config also sets the queue interval or, when logging is disabled, clears the queue
 * and ends its worker's loop. An upload counts as successful only when the server echoes back the
 * timestamp that was sent. Subclasses decide connectivity through isOnline.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public abstract class Uploader
{
    public DeviceInfo deviceInfo;
    private static String navStateUrl;
    private static String deviceInfoUrl;
    private static String wifiUrl;
    /**
     * Volatile because worker threads read these flags. Setting a finished flag ends its worker
     * once that queue is empty.
     */
    protected volatile boolean logFinished = false;
    public NavStateQueue logQueue;
    protected volatile boolean wifiFinished = false;
    public UploadQueue wifiQueue;
    public volatile boolean logLocationEnabled = true;
    public volatile boolean logWifiEnabled = true;
    /**
     * Stays false until a server config allows logging, so uploads are refused until
     * uploadDeviceInfo succeeds.
     */
    private volatile boolean navStateOk = false;
    private volatile boolean wifiOk = false;
    
    /**
     * The URLs are built once at class load from serverUrl, so later settings changes do not
     * affect them.
     */
    static
    {
        PositioningSettings settings = PositioningSettings.getInstance();
        navStateUrl = settings.serverUrl + "/uploadnavstate";
        deviceInfoUrl = settings.serverUrl + "/uploaddeviceinfo";
        wifiUrl = settings.serverUrl + "/uploadwifi";
    }

    public Uploader(DeviceInfo deviceInfo)
    {
        this.deviceInfo = deviceInfo;
        logQueue = new NavStateQueue();
        // The worker starts its thread inside its own constructor, so it can be running before
        // this constructor returns.
        new WebLogUploader(this, logQueue);
        wifiQueue = new UploadQueue();
        new WifiUploader(this, wifiQueue);
    }

    protected abstract boolean isOnline();

    /**
     * The workers keep draining what is queued and exit only when their queue is empty.
     */
    public final void shutdown()
    {
        logFinished = true;
        wifiFinished = true;
    }

    boolean uploadWifi(WifiBatch payload) {
        if (!wifiOk) {
            return false;
        }
        
        if (!isOnline())
            return false;

        HttpURLConnection huc = null;
        boolean success = false;
        
        try {
            URL url = new URL(wifiUrl);
            huc = (HttpURLConnection) url.openConnection();
    
            huc.setDoOutput(true);
            huc.setDoInput(true);
            huc.setUseCaches(false);
            huc.setDefaultUseCaches(false);
            huc.setRequestProperty("CONTENT_TYPE", "application/octet-stream");
            huc.setReadTimeout(10000);
            huc.connect();
            
            OutputStream os = huc.getOutputStream();
            
            // The timestamp is set just before writing, because the server's echo of it decides
            // success.
            payload.sentTime = MathUtils.utcTimeMillis();
            payload.writeTo(os);
        
            os.flush();
           os.close();    
        	
           DataInputStream in = new DataInputStream(huc.getInputStream());
    
           // readLong needs 8 bytes. A shorter reply throws EOFException, an IOException, so the
           // result is false.
           Long confirmationDT = in.readLong();
           in.close();
           // A mismatch returns false, and WifiUploader then waits 10 s and retries the same
           // batch.
           success = confirmationDT.longValue() == payload.sentTime;
    
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (huc != null)
                huc.disconnect();
        }
        return success;
    }

    boolean uploadDeviceInfo(DeviceInfo payload)
    {
        if (!isOnline())
            return false;
        
        HttpURLConnection huc = null;
        boolean success = false;
                
        try {
            URL url = new URL(deviceInfoUrl);
            huc = (HttpURLConnection) url.openConnection();
    
            huc.setDoOutput(true);
            huc.setDoInput(true);
            huc.setUseCaches(false);
            huc.setDefaultUseCaches(false);
            huc.setRequestProperty("CONTENT_TYPE", "application/octet-stream");
            huc.setReadTimeout(10000);
            huc.connect();
            
            OutputStream os = huc.getOutputStream();
    
            // The refreshed sentTime is later compared with the checksum in the server's reply.
            payload.refreshSentTime();
            payload.writeTo(os);
        
            os.flush();
           os.close();
           DataInputStream in = new DataInputStream(huc.getInputStream());
           
           ServerConfig srvConfig = null;
           try {
               // If parsing fails, srvConfig stays null, success stays false and no flag changes.
               srvConfig = ServerConfig.parse(in);
           } catch (Exception e) {
               e.printStackTrace();
           }
           
           in.close();
           
           if (srvConfig != null) {
               success = payload.sentTime.longValue() == srvConfig.checksum;
               // Enabling sets the queue's minimum interval from the server. Disabling sets
               // logFinished and empties the queue, so WebLogUploader's loop condition fails on
               // its next check.
               if (srvConfig.logLocation) {
                   navStateOk = true;
                   logQueue.minInterval = srvConfig.locUpdateInterval;
               } else {
                   navStateOk = false;
                   logFinished = true;
                   logQueue.states.clear();
                   logLocationEnabled = false;
               }
               if (srvConfig.logWifi) {
                   wifiOk = true;
                   // Replaces UploadQueue's 2000 ms default. For example, with 5000, a batch
                   // offered less than 5 s after the last accepted one is dropped.
                   wifiQueue.minInterval = srvConfig.wifiUpdateInterval;
               } else {
                   wifiOk = false;
                   wifiFinished = true;
                   wifiQueue.clear();
                   logWifiEnabled = false;
               }
               
           }
           
    
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (huc != null)
                huc.disconnect();
        }
        
        return success;
    }

    
    boolean uploadNavState(UploadPayload payload) {
        // navStateOk is set only by uploadDeviceInfo, so nothing is sent before a server config
        // arrives.
        if (!navStateOk) {
            return false;
        }
        if (!isOnline()) {
            return false;
        }

        HttpURLConnection huc = null;
        boolean success = false;

        try {
            URL url = new URL(navStateUrl);
            huc = (HttpURLConnection) url.openConnection();

            huc.setDoOutput(true);
            huc.setDoInput(true);
            huc.setUseCaches(false);
            huc.setDefaultUseCaches(false);
            huc.setRequestProperty("CONTENT_TYPE", "application/octet-stream");
            huc.setReadTimeout(10000);
            huc.connect();

            OutputStream os = huc.getOutputStream();

            payload.sentTime = MathUtils.utcTimeMillis();
            payload.writeTo(os);

            os.flush();
            os.close();

            DataInputStream in = new DataInputStream(huc.getInputStream());

            Long confirmationDT = in.readLong();
            in.close();
            success = confirmationDT.longValue() == payload.sentTime;

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (huc != null)
                huc.disconnect();
        }
        return success;
    }
}
