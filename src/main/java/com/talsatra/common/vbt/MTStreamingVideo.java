/*
 * Shows a live picture feed read from a URL: a background thread connects, reads length-prefixed
 * frames, decodes each one into an AWT Image and repaints. SETVIDEOSOURCE starts a new reader
 * thread and STOPVIDEO stops it; a reader keeps running only while the thread field still refers
 * to it. image and imageData are replaced under the lock on this, which paint also takes. After
 * any read or connection error the reader waits two seconds and reconnects.
 */
package com.talsatra.common.vbt;

import com.talsatra.common.awt.MVisiblePlugin;
import com.talsatra.common.tnmcore.Tools;

import java.applet.Applet;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class MTStreamingVideo extends MVisiblePlugin implements Runnable {
	static final long serialVersionUID= 3773063074055314343L;
	protected transient byte[] imageData=null;
	protected transient Image image=null;
	protected transient Thread thread;
	protected transient Applet applet;
	protected transient URL imageurl;
	/**
	 * Milliseconds to pause after each frame.
	 */
	protected int delay=1000;
	
	public MTStreamingVideo() {
		super();
	    mvcomponent=new MTransparentComponent(this);
	    mvcomponent.addMouseListener(this);
  	}

	public Object mreactSETVIDEOSOURCE(Object nothing) {
		// Clearing thread stops any earlier reader; null data or a bad URL leaves the feed
		// stopped.
		thread=null;
		if (nothing==null)
			return null;
		try {
			imageurl=new URL(Tools.resolveURL(nothing.toString(),this));
	   	} catch (Exception exc) {
	   		exc.printStackTrace();
	   		return nothing;
	   	}
		thread=new Thread(this);
		thread.start();
		return nothing;
	}
	
	/**
	 * Returns true when no applet is known, so the feed also runs outside an applet.
	 */
	public boolean isActive() {
		if (applet==null)
			return true;
		return applet.isActive();
	}

	public void run() {
		applet=(Applet)configuration.get("ACTUALAPPLET");
		while (Thread.currentThread()==thread && isActive()) {
			InputStream input=null;
			try {
				URLConnection url_connection = imageurl.openConnection();
				// Caches are turned off so each connection fetches fresh data.
				url_connection.setDefaultUseCaches(false);
				url_connection.setUseCaches(false);
				url_connection.setAllowUserInteraction(true);
				url_connection.connect();
				input = url_connection.getInputStream();
				// each frame is a 4-byte big-endian length followed by the image bytes
				while (Thread.currentThread()==thread && isActive()) {
					int i=0;
					int length;
					// Tries up to 100 times, 1 ms apart, to read a length; readInt gives -1 when a
					// read hit the end of the stream.
					do {
						i++;
						length=readInt(input);
						try{Thread.sleep(1);} catch (Exception e) {};
					} while(length==-1 && i<100);
					// A negative length ends this connection through EOFException, which leads to
					// a reconnect.
					if (length<0)
						throw new EOFException();
					ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.min(length, 8192));
					byte[]                chunk = new byte[8192];
					// Reads exactly length bytes in pieces of at most 8192; a length of 20000 is
					// read as 8192, 8192 and 3616.
					while(buffer.size() < length){
						int tmp = input.read(chunk, 0, Math.min(chunk.length, length - buffer.size()));
						if (tmp==-1)
							throw new EOFException();
						buffer.write(chunk, 0, tmp);
					}
					byte[]                file_data = buffer.toByteArray();
					Image limage=mvcomponent.getToolkit().createImage(file_data);
					MediaTracker tracker=new MediaTracker(mvcomponent);
					tracker.addImage(limage,0);
		    		// Waits for decoding so paint never shows a half-loaded frame.
		    		try {tracker.waitForID(0);} catch (Exception e) {}
					synchronized(this) {
						imageData=file_data;
						image=limage;
					}
					repaint();
					try{Thread.sleep(delay);} catch (Exception e) {}
				}
			} catch (Exception exc) {
				// On failure, paint shows the last frame or a status text while the reader waits 2
				// seconds and retries; finally closes the stream.
				repaint();
				try{Thread.sleep(2000);} catch (Exception e) {}
			} finally {
				if (input!=null)
					try {input.close();} catch (IOException e) {}
			}
		}
	}
	
	private int readInt(InputStream ins) throws IOException {
		int ch1 = ins.read();
        int ch2 = ins.read();
        int ch3 = ins.read();
        int ch4 = ins.read();
        if ((ch1 | ch2 | ch3 | ch4) < 0) return -1;
        // Joins four bytes big-endian; bytes 0, 0, 1, 0 give 256.
        return ((ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0));
	}
	
	public Object mreactSTOPVIDEO(Object nothing) {
		// The reader exits at its next check; the last frame stays on screen.
		thread=null;
		return nothing;
	}
	
	public void paint(Graphics gr) {
		synchronized(this) {
			if (image!=null) {
				gr.drawImage(image,0,0,mvcomponent);
			} else if (thread==null)
				gr.drawString("No data",50,50);
			else
				gr.drawString("Reading data ...",50,50);
		}
	}
   
}
