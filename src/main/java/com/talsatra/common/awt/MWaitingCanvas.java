/*
 * Animates a text on an AWT canvas by repainting it every 100 ms from a background thread while a
 * phase counter sweeps up and down. init computes the text, its metrics and position, an
 * off-screen copy of the background image and the sweep length from the color count. start
 * launches the thread, stop ends it, and run drives repaint, which paint turns into a call to
 * GTools.drawColorString with the current phase. The field j is the state shared between the
 * animation thread and painting.
 */
package com.talsatra.common.awt;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;

/*
   This class shows a waiting canvas
   The waiting canvas shows an animated charactertext.
   The animation depends on the colors, fed on init().
   The animation is controlled by start() and stop().
   If you want to change the colors or texts, init it again (with new parameters).
   (However, think of good optical behaviour)
*/

public class MWaitingCanvas extends Canvas implements Runnable
{
        /**
         * Off-screen image the size of the canvas; it holds the scaled background and each frame's
         * text before being copied to the screen. When null, paint draws the text straight onto
         * the screen graphics.
         */
        protected Image bgimage=null;
        protected int blocklen,step;
        protected Color[] colors;
        protected String waittext;
        protected int textwidth,textheight;
        /**
         * Current animation thread; volatile so that run sees stop's null, or a newer thread, and
         * quits its loop.
         */
        protected volatile Thread thread;
        /**
         * Phase of the sweep, written by run and read by paint.
         */
        protected int j;
        protected Point p;
        protected FontMetrics fm;

        public void init (String waittext, Color[] colors, Image bgImage)
        {
                try{
                        if (waittext==null) this.waittext="Bitte einen Augenblick Geduld !";
                        else this.waittext=waittext;
                        fm=getFontMetrics(getFont());
                        textwidth=fm.stringWidth(this.waittext);
                        textheight=fm.getHeight();
                        p=GTools.computeStringCoordinates(this,this.waittext);
                        // The off-screen image takes the canvas's current size, so init belongs
                        // after the canvas has been laid out; any exception here is swallowed and
                        // leaves the remaining fields unchanged.
                        bgimage=createImage(getSize().width,getSize().height);
                        if (bgImage!=null)
                        bgimage.getGraphics().drawImage(bgImage,0,0,getSize().width,getSize().height,this);
                        if (colors==null) this.colors=new Color[0];
                        else this.colors=colors;
                        // Ten phases per color: with three colors the sweep runs j from 0 to 29
                        // and back from 28 to 0, about 5.9 seconds per cycle at 100 ms a step.
                        blocklen=10*this.colors.length;
                        step=1;
                } catch(Exception e) {}
        }
        public void start()
        {
                // Only one thread is started while one is recorded; after stop, start creates a
                // new thread and the old one quits once it sees it is no longer current.
                if (thread==null)
                {
                        thread=new Thread(this,"Waiting Canvas");
                        thread.start();
                }
        }
        public void stop()
        {
                thread=null;
        }
        public void run()
        {
                try{
                        while (thread == Thread.currentThread())
                {
                                for (j=0;j < blocklen;j++)
                                {
                                        repaint();
                                        if (thread != Thread.currentThread()) break;
                                        Thread.sleep(100);
                                }
                                // Returning here instead of starting the downward sweep lets stop
                                // take effect within one step.
                                if (thread != Thread.currentThread()) return;
                                for (j=blocklen-2;j >= 0;j--)
                                {
                                        repaint();
                                        if (thread != Thread.currentThread()) break;
                                        Thread.sleep(100);
                                }
                }
                } catch(Throwable e){}
        }
        public void update(Graphics g)
        {
                // Skips the background clearing done by the default update, so each frame is
                // painted over the previous one.
                paint(g);
        }
        public void paint(Graphics gr)
        {
                try{
                        if (bgimage!=null)
                        {
                                Graphics ig=bgimage.getGraphics();
                                ig.setFont(getFont());
                                gr.setClip(0,0,getSize().width,getSize().height);
                                // The text is drawn into the off-screen image with phase j*step;
                                // step stays 1 after init.
                                GTools.drawColorString(waittext,p.x,p.y,textwidth,fm,ig,blocklen,j*step,colors);
                                ig.dispose();
                                gr.drawImage(bgimage,0,0,getSize().width,getSize().height,this);
                        }
                        else GTools.drawColorString(waittext,p.x,p.y,textwidth,fm,gr,blocklen,j*step,colors);
                } catch(Exception e){}
        }
}
