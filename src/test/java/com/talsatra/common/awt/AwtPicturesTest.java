/*
 * Checks the picture, clock, ticker and palette components, built once in @BeforeAll with fixed
 * bounds through at and connected with wire into one LayoutRun that @AfterAll closes. All tests
 * share that run, so the "out" label and the canvases keep whatever earlier tests left in them.
 * Displayed pictures are solid-colour PNGs. Each check counts a colour's pixels in the component's
 * internal component and retries through LayoutRun.until until the count settles. Some tests build
 * a component or a Graphics outside the shared run.
 */
package com.talsatra.common.awt;

import static com.talsatra.common.awt.LayoutRun.at;
import static com.talsatra.common.awt.LayoutRun.wire;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The older M* picture, clock, ticker and palette components in a stored and reloaded layout. */
@Timeout(60)
class AwtPicturesTest {

    /**
     * This is shared by every test in the class, so changes to its components carry over between
     * tests.
     */
    static LayoutRun run;

    static MImage image(Color color) throws Exception {
        // Each picture is 40 by 40 pixels, that is 1600 of them. A count above 1000 therefore
        // means most of the picture is visible.
        BufferedImage img = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 40, 40);
        File file = File.createTempFile("pic", ".png");
        // The PNG is written to a temporary file that is removed when the JVM exits.
        file.deleteOnExit();
        ImageIO.write(img, "png", file);
        return new MImage(file.getPath(), false);
    }


    @BeforeAll
    static void layout() throws Exception {
        MLabel out = at(new MLabel(), "out", 10, 10, 300, 20);
        MLabelWithImage pics = at(new MLabelWithImage(), "pics", 10, 40, 60, 60);
        pics.setImage(new MImage[]{image(Color.red), image(Color.green)});
        MImageCanvas canvas = at(new MImageCanvas(), "canvas", 80, 40, 60, 60);
        MClock clock = at(new MClock(), "clock", 150, 40, 150, 40);
        // The extra "alarm" is the text the label receives when the clock sends ALARM.
        wire(clock, "ALARM", out, "SETTEXT", "alarm");
        MTicker ticker = at(new MTicker(), "ticker", 10, 110, 200, 30);
        MColorPalette colors = at(new MColorPalette(), "colors", 220, 110, 80, 40);
        // The chosen Color goes to the label, and the palette test expects its toString there.
        wire(colors, "COLORSELECTED", out, "SETTEXT");
        MImagePalette images = at(new MImagePalette(), "images", 310, 40, 100, 50);
        MImageCanvas chosen = at(new MImageCanvas(), "chosen", 420, 40, 60, 60);
        // The image the palette selects is added to the chosen canvas, where the palette test
        // looks for it.
        wire(images, "OBJECTSELECTED", chosen, "ADDIMAGE");
        MPanel panel = at(new MPanel(), "panel", 490, 40, 60, 60);
        // The panel's red and cyan pictures feed the two panel tests below.
        panel.setImage(new MImage[]{image(Color.red), image(Color.cyan)});
        run = new LayoutRun(out, pics, canvas, clock, ticker, colors, images, chosen, panel);
    }

    @AfterAll
    static void close() {
        run.close();
    }

    @Test
    void labelShowsItsNextPicture() throws Exception {
        Component c = run.<MLabelWithImage>get("pics").getInternalComponent();
        assertTrue(LayoutRun.until(() -> LayoutRun.pixels(c, Color.red) > 1000));
        // NEXTPIC is expected to answer the component's name as its data while switching from red
        // to green.
        assertEquals("pics", run.send("pics", "NEXTPIC", null));
        assertTrue(LayoutRun.until(() -> LayoutRun.pixels(c, Color.green) > 1000));
    }

    @Test
    void panelShowsItsNextPicture() throws Exception {
        Component c = run.<MPanel>get("panel").getInternalComponent();
        // The looped panel is expected to show cyan, its last picture, and then wrap back to red
        // on NEXTPIC.
        assertTrue(LayoutRun.until(() -> LayoutRun.pixels(c, Color.cyan) > 1000));
        run.send("panel", "NEXTPIC", null);
        assertTrue(LayoutRun.until(() -> LayoutRun.pixels(c, Color.red) > 1000));
    }

    @Test
    void panelWithoutLoopingStepsForwardFromItsFirstPicture() throws Exception {
        MPanel panel = new MPanel();
        // Without looping, one NEXTPIC from the first picture must land on index 1. This panel is
        // used directly through the static send, without any layout.
        panel.setImageLooped(false);
        panel.setImage(new MImage[]{image(Color.red), image(Color.cyan), image(Color.blue)});
        LayoutRun.send(panel, "NEXTPIC", null);
        assertEquals(1, panel.getActualImageIndex());
    }

    @Test
    void canvasShowsAddedImages() throws Exception {
        Component c = run.<MImageCanvas>get("canvas").getInternalComponent();
        run.send("canvas", "ADDIMAGE", image(Color.blue));
        assertTrue(LayoutRun.until(() -> LayoutRun.pixels(c, Color.blue) > 1000));
        run.send("canvas", "REMOVEALLIMAGES", null);
        // After REMOVEALLIMAGES no blue may remain, which means the canvas must repaint without an
        // image.
        assertTrue(LayoutRun.until(() -> LayoutRun.pixels(c, Color.blue) == 0));
        run.send("canvas", "ADDIMAGE", image(Color.blue));
        run.send("canvas", "ADDIMAGE", image(Color.yellow));
        run.send("canvas", "NEXTPIC", null);
        assertTrue(LayoutRun.until(() -> LayoutRun.pixels(c, Color.yellow) > 1000));
        run.send("canvas", "REMOVEALLIMAGES", null); // while on the second image
        run.send("canvas", "ADDIMAGE", image(Color.blue));
        // The canvas was on the second image when cleared. The single new image must still be
        // shown, whatever the earlier position was.
        assertTrue(LayoutRun.until(() -> LayoutRun.pixels(c, Color.blue) > 1000));
    }

    @Test
    void clockSendsItsAlarm() throws Exception {
        run.send("clock", "SETALARM", "noon"); // bad format: only a warning
        // The current minute is formatted as HH:mm, so the alarm is due right away.
        run.send("clock", "SETALARM", new SimpleDateFormat("HH:mm").format(new Date()));
        assertTrue(LayoutRun.until(() -> "alarm".equals(run.text("out"))));
    }

    @Test
    void clockSetsAnEarlierTimeForTomorrow() throws Exception {
        // The shared label may still hold "alarm" from another test, so it is cleared first.
        run.send("out", "SETTEXT", "");
        // A minute ago lies in the past, so the alarm belongs to tomorrow, and nothing may arrive
        // during the 2.5 s wait.
        run.send("clock", "SETALARM", new SimpleDateFormat("HH:mm").format(new Date(System.currentTimeMillis() - 60000)));
        Thread.sleep(2500);
        assertEquals("", run.text("out"));
    }

    @Test
    void colourStringWithFewerBlockPixelsThanColoursIsDrawn() {
        Graphics g = new BufferedImage(100, 20, BufferedImage.TYPE_INT_RGB).getGraphics();
        Color[] colors = {Color.red, Color.green, Color.blue};
        // Three colours are spread over a short block. The call runs on a separate thread and must
        // finish within five seconds.
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> GTools.drawColorString("Wait", 0, 15, 50, g.getFontMetrics(), g, 2, 0, colors));
    }

    @Test
    void labelCentresItsTextByDefault() {
        MLabelWithImage label = at(new MLabelWithImage(), "label", 0, 0, 200, 30);
        label.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 16));
        label.setText("WW");
        BufferedImage img = new BufferedImage(200, 30, BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        g.setColor(Color.white);
        label.paint(g);
        // The label is 200 wide and the text centred, so the leftmost 60 columns must stay black
        // (0) in every row.
        for (int x = 0; x < 60; x++)
            for (int y = 0; y < 30; y++) assertEquals(0, img.getRGB(x, y) & 0xffffff, x + "," + y);
    }

    @Test
    void imageTurnsByMinusNinetyDegrees() throws Exception {
        Component c = run.<MImageCanvas>get("canvas").getInternalComponent();
        BufferedImage img = new BufferedImage(2, 1, BufferedImage.TYPE_INT_RGB);
        // In the 2 by 1 image only the right pixel is white.
        img.setRGB(1, 0, 0xffffff);
        BufferedImage turned = new BufferedImage(1, 2, BufferedImage.TYPE_INT_RGB);
        turned.getGraphics().drawImage(ImageFilterLibrary.processImage(img, ImageFilterLibrary.ROTATE_IMAGE, -90, c), 0, 0, null);
        // Drawn into a 1 by 2 image, the rotation by -90 must move the right pixel to the top,
        // which is a quarter turn counter-clockwise.
        assertEquals(0xffffff, turned.getRGB(0, 0) & 0xffffff);
    }

    @Test
    void tickerRunsItsText() throws Exception {
        MTicker t = run.get("ticker");
        run.send("ticker", "SETTEXT", "News");
        run.send("ticker", "APPENDTEXT", "of the day");
        // APPENDTEXT is expected to add its text on a new line.
        assertEquals("News\nof the day", t.getText());
        run.send("ticker", "START", null);
        assertTrue(t.isRunning());
        run.send("ticker", "STOP", null);
        assertFalse(t.isRunning());
    }

    @Test
    void palettesSendTheChosenColourAndImage() throws Exception {
        Vector colors = new Vector();
        colors.add(Color.red);
        colors.add(Color.yellow);
        run.send("colors", "SETCOLORS", colors);
        // A String is not a Color, so the palette must keep two entries.
        run.send("colors", "ADDCOLOR", "pink"); // no Color: left out
        Container c = (Container) run.<MColorPalette>get("colors").getInternalComponent();
        assertEquals(2, c.getComponentCount());
        LayoutRun.idle();
        // The second swatch is yellow, and through the wire its toString reaches the label.
        LayoutRun.click(c.getComponent(1), 5, 5);
        assertEquals(Color.yellow.toString(), run.text("out"));
        run.send("images", "ADDOBJECT", image(Color.magenta));
        Container p = (Container) run.<MImagePalette>get("images").getInternalComponent();
        LayoutRun.idle();
        // Clicking the magenta image must put it on the chosen canvas through OBJECTSELECTED and
        // ADDIMAGE.
        LayoutRun.click(p.getComponent(0), 5, 5);
        Component chosen = run.<MImageCanvas>get("chosen").getInternalComponent();
        assertTrue(LayoutRun.until(() -> LayoutRun.pixels(chosen, Color.magenta) > 1000));
    }
}
