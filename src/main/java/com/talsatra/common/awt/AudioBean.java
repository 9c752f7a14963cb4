/*
 * Plays one audio clip that is loaded only when start() finds none, so a source set by setAudio is
 * not read until the next start. The clip is built either standalone from the working directory
 * or, once applyConfiguration has supplied an applet, against that applet's document base. react
 * maps START, STOP and SETAUDIO to start(), stop() and setAudio() and then passes the event and
 * its data on.
 */
package com.talsatra.common.awt;

import com.talsatra.common.tnmcore.Configuration;
import com.talsatra.common.tnmcore.Tools;

import java.applet.Applet;
import java.applet.AudioClip;
import java.io.File;
import java.net.URL;

/**
 * A component, that implements a container compatible
 * audio playing facility.
 * The supported events are: <tt>START, STOP, SETAUDIO</tt>.
 *
 */


public class AudioBean extends MInvisibleComponent {

    final static long  serialVersionUID = 8377726931837489507L;

    private transient AudioClip clip=null;
    private String audiourl="";
    private boolean loop=false;
    private transient Applet applet=null;


    public AudioBean() {
       super();
    }


    public void setLoop(boolean l) {
        loop=l;
    }


    public boolean getLoop() {
        return loop;
    }


    /**
     * A null name is ignored. Otherwise the current clip is stopped and dropped, so the next
     * start() loads the new source.
     */
    public void setAudio(String name) {
        if (name!=null) {
            if (clip!=null) {
                clip.stop();
                clip=null;
            }
            audiourl=name;
        }

    }


    public String getAudio() {
        return audiourl;
    }


    public void applyConfiguration(Configuration cfg) {
        if (cfg!=null) {
            // If this lookup yields null, loadAudioClip takes the standalone path.
            applet=(Applet)cfg.get("ACTUALAPPLET");
        }
    }


    private void loadAudioClip() {
        try {

            if (applet==null) {
                URL[] ul=new URL[1];


                // Only http and https names are absolute here. Anything else is appended to
                // user.dir, with a "/" added unless the name already starts with one. For example,
                // user.dir /home/app and "snd/a.au" give file:/home/app/snd/a.au.
                if (audiourl.toLowerCase().startsWith("http://") || audiourl.toLowerCase().startsWith("https://")) {
                    ul[0]=new URL(audiourl);
                }
                else {
                   ul[0]=new URL("file:"+System.getProperty("user.dir")+((audiourl.startsWith("/") || audiourl.startsWith(File.separator))?"":"/")+audiourl);
                }

                clip=Applet.newAudioClip(ul[0]);
            }
            else {
                URL nurl=null;
                if (audiourl.toLowerCase().startsWith("http://")) {
                    nurl=new URL(audiourl);
                }
                else {
                // URL(base, spec) resolves a relative name against the document base.
                nurl=new URL(applet.getDocumentBase(),audiourl);
                }
                clip=applet.getAudioClip(nurl);
            }
        }
        catch (Exception ee) {
            ee.printStackTrace();
            // On failure the clip stays null, so start() plays nothing and tries to load again on
            // its next call.
            clip=null;
        }
    }






    public void start() {
        if ((clip==null) && (audiourl!=null))
            loadAudioClip();

        if (clip!=null) {
            if(loop) clip.loop();
            else clip.play();
        }
    }



    public void stop() {
        if (clip!=null)
            clip.stop();
    }



    public String[] getReceivableMAWTEvents() {
        String[] ret={"START","STOP","SETAUDIO"};
        String[] other=super.getReceivableMAWTEvents();
        ret=(String[]) Tools.concatenate(other,ret);
        return ret;
    }



    public void react(MAWTEvent ev) {
        if (ev.eventname.equals("START")) {
            start();
        }
        else if (ev.eventname.equals("STOP")) {
            stop();
        }
        else if (ev.eventname.equals("SETAUDIO") && (ev.data!=null)) {
            setAudio((String)ev.data);
        }
        else {
            // Names handled by the superclass return here, so only START, STOP and SETAUDIO reach
            // the two-argument react below.
            super.react(ev);
            return;
        }
        react(ev,ev.data);
    }



}
