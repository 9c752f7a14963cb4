/*
 * Animates a transition between two images on a component, and is itself the RGB filter that
 * produces each frame. A transform overload prepares the start and stop images and stores size,
 * position and transformation, then transform() replaces any running performer thread with a new
 * one running run. run moves the grade from 1/24 to 23/24, renders each frame with doFade or
 * doAlpha into currentImage and repaints the component; paint draws the latest frame at
 * xposition/yposition. The running flag and performer field are shared between the caller and the
 * worker thread.
 */
package com.talsatra.common.awt;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageProducer;
import java.awt.image.RGBImageFilter;

public class MTransformer extends RGBImageFilter implements Runnable {
	public final static int FADE = 1;
	public final static int ALPHA = 2;

	public transient volatile Thread performer = null;

	/**
	 * Cleared by stopTransformation or by a new transform; run then jumps to its last step and
	 * exits.
	 */
	private transient volatile boolean running;
	private transient Image startImage = null;
	private transient Image stopImage = null;
	private transient Image currentImage = null;
	private transient Image workImage = null;
	private transient Dimension bbox = null;
	private transient int xposition = 0;
	private transient int yposition = 0;
	private transient int transformation = 0;
	private transient Component comp = null;

	/**
	 * Filter settings read by filterRGB; setFilterMode sets them before each filtered image is
	 * produced.
	 */
	private int mode = 0;
	private float value = 1.0f;
	
	/**
	 * Unknown names give 0, for which run draws no frame and only repaints.
	 */
	public static int getTransformationID(String name) {
		if (name.equalsIgnoreCase("ALPHA")) {
			return ALPHA;
		} else if (name.equalsIgnoreCase("FADE")) {
			return FADE;
		} else {
			return 0;
		}
	}

	public void stopTransformation() {
		running = false;
	}
	
	public static String getTransformationName(int id) {
		switch (id) {
			case FADE :
				return "FADE";
			case ALPHA :
				return "ALPHA";
			default :
				return "NORMAL";
		}
	}

	public void paint(Graphics g) {
		if (g==null || currentImage == null) return;
		g.drawImage(currentImage, xposition, yposition, comp);
	}

	public void transform(
		Dimension size,
		Image start,
		Image stop,
		MVisibleComponent mcomp,
		int transformation)
	{
		comp = mcomp.getInternalComponent();
		MediaTracker track = new MediaTracker(comp);
		track.addImage(start, 0);
		track.addImage(stop, 1);
		try {
			// Blocks until both images are loaded; an interrupt is ignored.
			track.waitForAll();
		} catch (Exception e) {
		};
		startImage = start;
		stopImage = stop;
		bbox = size;
		xposition = 0;
		yposition = 0;
		this.transformation = transformation;
		transform();
	}

	public void transform(
		Dimension size,
		MImage start,
		MImage stop,
		MVisibleComponent mcomp,
		int transformation)
	{
		comp = mcomp.getInternalComponent();

		startImage = initImage(comp, 0, 0, size.width, size.height, start);
		stopImage = initImage(comp, 0, 0, size.width, size.height, stop);
		workImage = comp.createImage(size.width, size.height);
		currentImage = comp.createImage(size.width, size.height);

		bbox = size;
		xposition = 0;
		yposition = 0;
		this.transformation = transformation;
		transform();
	}

	/**
	 * Transforms only the given rectangle, drawn at posit; keeps the current transformation.
	 */
	public void transform(
		Rectangle rect,
		Point posit,
		MImage start,
		MImage stop,
		MVisibleComponent mcomp,
		int transformation) {

		comp = mcomp.getInternalComponent();

		// The images include the rectangle's offset, and the source is painted shifted by -rect.x,
		// -rect.y so the rectangle lands at the origin; rect (10,20,30,40) gives 40x60 images and
		// a 30x40 bbox.
		int width = rect.width + rect.x;
		int height = rect.height + rect.y;
		startImage = initImage(comp, -rect.x, -rect.y, width, height, start);
		stopImage = initImage(comp, -rect.x, -rect.y, width, height, stop);
		workImage = comp.createImage(width, height);
		currentImage = comp.createImage(width, height);

		bbox = new Dimension(rect.width, rect.height);
		xposition = posit.x;
		yposition = posit.y;
		transform();
	}

	private Image initImage(
		Component comp,
		int x,
		int y,
		int width,
		int height,
		MImage source) {
		MediaTracker track = new MediaTracker(comp);

		// The source is loaded fully before it is painted into res, so the copy holds the whole
		// image.
		source.loadImage(comp);
		track.addImage(source.getImage(), 0);
		try {
			track.waitForAll();
		} catch (Exception e) {
		};

		Image res = comp.createImage(width, height);
		source.paint(res.getGraphics(), x, y, width, height, comp);
		track.addImage(res, 0);
		try {
			track.waitForAll();
		} catch (Exception e) {
		};
		return res;
	}

	/**
	 * Stops a running transformation and starts a new performer thread.
	 */
	public void transform() {
		if (performer != null) {
			running = false;
			// Polls every 10 ms until the old thread's run clears performer, so two performers
			// never draw at once.
			while (performer != null) {
				try {
				  Thread.sleep(10);
				} catch (Exception e) { };
			}
		}
		performer = new Thread(this);
		performer.start();
	}

	public void run() {
		running = true;
		int maxlevel = 24;
		int i = 1;
		long st = System.currentTimeMillis();
		while (i < maxlevel) {
			if (!running) i = maxlevel-1;
			switch (transformation) {
				case FADE :
					doFade(startImage, stopImage, ((float) i) / ((float) maxlevel));
					break;
				case ALPHA :
					doAlpha(startImage, stopImage, ((float) i) / ((float) maxlevel));
					break;
			}
			comp.repaint();
			long et = System.currentTimeMillis();
			// Average milliseconds per step so far; the target is 300 ms per step.
			long sst = (et-st) / (i);

			// when too slow, skip steps to keep about 300 ms per step
			if (sst > 300) {
				int diff = (maxlevel-i);
				// rt is the number of steps that still fit into the total budget of 24 × 300 ms;
				// after step 5 with 2400 ms elapsed, sst is 480, diff 19 and rt (7200-2400)/300 =
				// 16, so i jumps to 8.
				float rt = (300*maxlevel- et + st)/(300f);
				if (rt < diff) {
					i = (int)( i + (diff - rt) );
				}
			} else {
				try {
				  Thread.sleep(300-sst);
				} catch (Exception e) { };
				i++;
			}
		}
		// The last frame drawn has grade 23/24, and currentImage keeps it after the thread ends.
		running = false;
		performer = null;
		comp.repaint();
	}

	private void drawCurrentImage(ImageProducer is) {
		// Filters with the current mode and waits for the result before publishing it to paint.
		workImage = comp.createImage(new FilteredImageSource(is, this));
		try {
			MediaTracker mt = new MediaTracker(comp);
			mt.addImage(workImage, 0);
			mt.waitForAll();
		} catch (Exception e) {
		};
		currentImage = workImage;
	}

	private void doFade(Image start, Image stop, float grade) {
		// The first half darkens start to black and the second half brightens stop from black:
		// grade 0.25 shows start at half brightness, grade 0.75 shows stop at half brightness.
		if (grade > 0.5f) {
			setFilterMode(FADE, (2f - grade * 2f));
			drawCurrentImage(stop.getSource());
		} else {
			setFilterMode(FADE, (grade * 2f));
			drawCurrentImage(start.getSource());
		}
	}

	private void doAlpha(Image start, Image stop, float grade) {
		MediaTracker mt = new MediaTracker(comp);
		// start is drawn opaque and stop is drawn over it with its alpha scaled by grade, so at
		// grade 0.5 the opaque pixels of stop get alpha 127.
		workImage = comp.createImage(bbox.width, bbox.height);
		workImage.getGraphics().drawImage(start, xposition, yposition, comp);
		try {
			mt.addImage(workImage, 0);
			mt.waitForAll();
		} catch (Exception e) {
		};
		setFilterMode(ALPHA, grade);
		Image tmpImage = comp.createImage(new FilteredImageSource(stop.getSource(), this));
		try {
			mt.addImage(tmpImage, 0);
			mt.waitForAll();
		} catch (Exception e) {
		};
		workImage.getGraphics().drawImage(tmpImage, xposition, yposition, comp);
		currentImage = workImage;
	}

	public void setFilterMode(int mode, float value) {
		this.value = value;
		// A mode outside 0..2 keeps the previous mode while value still changes;
		// canFilterIndexColorModel lets RGBImageFilter filter only the colour table of indexed
		// images, which works because filterRGB ignores x and y.
		if (mode > -1 && mode < 3) {
			this.mode = mode;
			canFilterIndexColorModel = true;
		}
	}

	public int filterRGB(int x, int y, int rgb) {
		int res = 0;
		switch (mode) {
			case FADE :
				// Scales each colour channel and keeps alpha: 0xFF804020 with value 0.5 becomes
				// 0xFF402010.
				float value_new = 1f - value;
				res = (rgb & 0xff000000)
					| (((int) (((rgb >> 16) & 0xff) * value_new)) << 16)
					| (((int) (((rgb >> 8) & 0xff) * value_new)) << 8)
					| (int) ((rgb & 0xFF) * value_new);
				break;
			case ALPHA :
				res =
					(rgb & 0xFFFFFF)
						| (((int) (((rgb >> 24) & 0xFF) * value)) << 24);
				break;
		}
		// Any other mode, such as 0, yields 0, a fully transparent pixel.
		return res;
	}
}
