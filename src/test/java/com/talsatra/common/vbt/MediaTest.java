/*
 * Checks media components in LayoutRun layouts, mostly by counting pixels of a known colour in the
 * component on screen. Every picture is a solid-colour PNG made by png, then served as frames by a
 * local FrameStreamServer, written to a temporary file, or passed as bytes. Loading and drawing
 * happen asynchronously, so the checks poll with LayoutRun.until instead of asserting at once. The
 * image map check calls the mouse handler directly and needs no window.
 */
package com.talsatra.common.vbt;

import static com.talsatra.common.awt.LayoutRun.at;
import static com.talsatra.common.awt.LayoutRun.wire;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.talsatra.common.awt.LayoutRun;
import com.talsatra.stubs.FrameStreamServer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Images at run time: the streaming video, the image worker's movie, the slide show, the colour palette. */
@Timeout(60)
class MediaTest {

    /**
     * Encodes a w by h image filled with one colour as PNG bytes; PanelsTest reuses it for its
     * image files.
     */
    static byte[] png(Color color, int w, int h) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        g.setColor(color);
        g.fillRect(0, 0, w, h);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }


    @Test
    void videoShowsTheFramesOfAStream() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from the server's address to
        // build the stream URL.
        HttpServer server = FrameStreamServer.start(0, 200, png(Color.red, 40, 30), png(Color.blue, 40, 30));
        try (LayoutRun run = new LayoutRun(at(new MTStreamingVideo(), "video", 10, 10, 100, 80))) {
            MTStreamingVideo video = run.get("video");
            Component c = video.getInternalComponent();
            run.send("video", "SETVIDEOSOURCE", "http://localhost:" + server.getAddress().getPort() + "/");
            // More than 1000 red pixels of the 100 by 80 component shows a frame was drawn; seeing
            // blue next shows the frames change.
            assertTrue(LayoutRun.until(() -> LayoutRun.pixels(c, Color.red) > 1000));
            assertTrue(LayoutRun.until(() -> LayoutRun.pixels(c, Color.blue) > 1000));
            run.send("video", "STOPVIDEO", null);
            // STOPVIDEO clears the playback thread field.
            assertNull(video.thread);
        } finally {
            // Stopping the server in finally releases the port even when an assert fails.
            server.stop(0);
        }
    }

    @Test
    void videoOfNoStreamShowsNothing() throws Exception {
        File junk = File.createTempFile("junk", ".bin");
        junk.deleteOnExit();
        Files.write(junk.toPath(), new byte[]{0, 0, 0, 9, 1, 2}); // a frame cut short
        try (LayoutRun run = new LayoutRun(at(new MTStreamingVideo(), "video", 10, 10, 100, 80))) {
            // A file URI to the cut-short frame is given in place of a stream.
            run.send("video", "SETVIDEOSOURCE", junk.toURI().toString());
            // This gives the reader time to try the frame; the image must still be null
            // afterwards.
            Thread.sleep(300);
            assertNull(run.<MTStreamingVideo>get("video").image);
            run.send("video", "STOPVIDEO", null);
        }
    }

    @Test
    void imageWorkerKeepsAndShowsItsMovie() throws Exception {
        // The worker is filled through mreact before the run, so the store and reload must keep
        // its image, frame and movie.
        MTImageWorker worker = at(new MTImageWorker(), "worker", 10, 10, 200, 120);
        Hashtable image = new Hashtable();
        image.put("ImageID", "dot");
        // The type is passed as text, like every other value in the table.
        image.put("ImageType", "" + MTImageWorker.T_IMAGE);
        image.put("ImageBounds", "0 0 30 30");
        image.put("ImageData", png(Color.red, 30, 30));
        worker.mreact("CREATEIMAGE", image);
        worker.mreact("CREATEFRAME", "f1");
        worker.mreact("SETCURRENTFRAMEID", "f1");
        worker.mreact("ADDIMAGETOCURRENTFRAME", "dot");
        worker.mreact("CREATEMOVIE", "m");
        worker.mreact("SWITCHTOMOVIE", "m");
        worker.mreact("ADDFRAMETOCURRENTMOVIE", "f1");
        worker.mreact("SETCURRENTFRAMEID", "none"); // no such frame: none is current
        try (LayoutRun run = new LayoutRun(worker)) {
            run.send("worker", "SWITCHTOMOVIE", "m");
            // The movie holds one frame, so the frame list is just "f1".
            assertEquals("f1", run.send("worker", "GETFRAMELIST", null));
            Component c = run.<MTImageWorker>get("worker").getInternalComponent();
            // More than 500 of the 900 pixels of the 30 by 30 image must be red.
            assertTrue(LayoutRun.until(() -> LayoutRun.pixels(c, Color.red) > 500));
            // The same table is reused with only the data changed, so CREATEIMAGE gets the
            // existing ID "dot", and switching to the movie again draws the blue picture.
            image.put("ImageData", png(Color.blue, 30, 30)); // the same ID again: the new picture
            run.<MTImageWorker>get("worker").mreact("CREATEIMAGE", image);
            run.send("worker", "SWITCHTOMOVIE", "m");
            assertTrue(LayoutRun.until(() -> LayoutRun.pixels(c, Color.blue) > 500));
        }
    }

    @Test
    void slideShowShowsAddedImages() throws Exception {
        File pic = File.createTempFile("pic", ".png");
        pic.deleteOnExit();
        Files.write(pic.toPath(), png(Color.green, 50, 50));
        try (LayoutRun run = new LayoutRun(at(new MTSlideShow(), "show", 10, 10, 100, 100))) {
            Component c = run.<MTSlideShow>get("show").getInternalComponent();
            run.send("show", "ADDIMAGE", pic.toURI().toString());
            assertTrue(LayoutRun.until(() -> LayoutRun.pixels(c, Color.green) > 1000));
            run.send("show", "REMOVEALLIMAGES", null);
            // After REMOVEALLIMAGES, the green count must fall to zero.
            assertTrue(LayoutRun.until(() -> LayoutRun.pixels(c, Color.green) == 0));
        }
    }

    @Test
    void colorPaletteSendsTheClickedColor() throws Exception {
        MTColorPalette palette = at(new MTColorPalette(), "palette", 10, 10, 200, 60);
        MTLabel out = at(new MTLabel(), "out", 10, 80, 200, 20);
        wire(palette, "COLORSELECTED", out, "SETTEXT");
        try (LayoutRun run = new LayoutRun(palette, out)) {
            // The colours arrive as newline-separated text, and a name and a hex value can be
            // mixed.
            run.send("palette", "SETCOLORS", "red\n#00ff00");
            // GETCOLORS answers in hex, so "red" comes back as "#ff0000".
            assertEquals("#ff0000\n#00ff00", run.send("palette", "GETCOLORS", null));
            // Child 1 is the button for the second colour, #00ff00.
            MTButton green = (MTButton) run.<MTColorPalette>get("palette").getMLayoutComponentAt(1);
            // Waits for layout before clicking, so the button has its size and place.
            LayoutRun.idle();
            LayoutRun.click(green.getInternalComponent(), 5, 5);
            assertEquals("#00ff00", run.text("out"));
        }
    }

    @Test
    void imageMapTellsLeavingARegionFromEnteringIt() {
        // One region covers (0, 0) to (10, 10): the move to (5, 5) enters it and the move to (50,
        // 50) leaves it, and each should fire one action event with a different ID.
        ImageMap map = new ImageMap();
        map.addRegion("a", new Rectangle(0, 0, 10, 10));
        List<Integer> ids = new ArrayList<>();
        map.addActionListener(e -> ids.add(e.getID()));
        map.mouseMoved(new MouseEvent(map, MouseEvent.MOUSE_MOVED, 0, 0, 5, 5, 0, false)); // in
        map.mouseMoved(new MouseEvent(map, MouseEvent.MOUSE_MOVED, 0, 0, 50, 50, 0, false)); // out
        assertEquals(2, ids.size());
        assertEquals(ActionEvent.ACTION_PERFORMED, ids.get(0));
        assertNotEquals(ids.get(0), ids.get(1));
    }
}
