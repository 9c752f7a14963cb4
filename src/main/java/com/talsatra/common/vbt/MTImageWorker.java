/*
 * Keeps three linked tables (images with a type, bounds and data, frames that stack image IDs over
 * a size, and movies that hold parallel arrays of frame IDs, delays and locations plus a size) and
 * paints them in one of three modes. Mode 0 lays out the current movie's frames as bordered slots
 * wrapped into rows and lets the user drag a slot to reorder it. Mode 1 shows the current frame
 * alone and resizes it by dragging its corner. Mode 2 plays the current movie on a background
 * thread. Image data becomes AWT images lazily through a cache that every image mutator
 * invalidates, and changes to frame lists or sizes go through validateMovieSize, which grows the
 * movie size and resizes the component for the active mode. The mreact methods expose these
 * operations as command handlers and report selections and sizes back through mreact events.
 */
package com.talsatra.common.vbt;

import com.talsatra.common.awt.GTools;
import com.talsatra.common.awt.MVisiblePlugin;
import com.talsatra.common.tnmcore.Tools;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Implements Runnable for the playback loop that setPaintMode starts in mode 2; the component
 * built in the constructor forwards its mouse and motion events to this object.
 */
public class MTImageWorker extends MVisiblePlugin implements MouseMotionListener, Runnable {

	static final long serialVersionUID = 1311124131655244678L;

	/**
	 * Image type codes stored at index 0 of each images entry; getPreparedImage builds an Image
	 * from a byte array for T_IMAGE and from a URL string for T_URL.
	 */
	public static final int T_IMAGE = 0;
	public static final int T_URL = 1;
	public static final int T_OVERLAY = 2;

	// saved parameters
	protected Hashtable movies = new Hashtable();  // <movieID> -> Object["Frame ID SZ", "Int Delay SZ", "Point Location", "Dimension PreferredSize"]
	/**
	 * Index 0 is a one-element Object[] wrapping the frame Dimension; indices 1 and up are image
	 * IDs drawn in order, so later IDs paint over earlier ones, and the same ID may appear more
	 * than once.
	 */
	protected Hashtable frames = new Hashtable();     // <frameID> -> Object[Object[size], <ImageID>, ...]
	protected Hashtable images = new Hashtable(); // <imageID> -> Object[<ImageType>, <ImageBounds>, <ImageData>]
	/**
	 * Volatile because the playback thread's run loop reads it to decide when to stop.
	 */
	protected volatile int paintMode = 0;
	/**
	 * Spacing between slots and the outer margin; every layout adds a further 3 pixels per side
	 * for the two 3D borders.
	 */
	protected int hGap = 5;
	protected int vGap = 5;

	// not saved parameters
	protected transient Hashtable preparedImages; // <imageID> -> Object[<ImageType>, <ImageBounds>, <Image>]
	protected transient String currentMovieID;
	/**
	 * -1 means no frame of the current movie is selected; currentFrameID can still name a frame
	 * picked by ID.
	 */
	protected transient int currentFrameIndex;
	protected transient String currentFrameID;
	/**
	 * Set by setPaintMode when playback starts and cleared by run when its loop ends; setPaintMode
	 * polls it to wait for the old loop.
	 */
	protected transient volatile Thread thread;
	/**
	 * Slot a dragged frame would be inserted before: frames.length means after the last frame, -1
	 * means no pending insert.
	 */
	protected transient int currentInsertIndex;
	protected transient boolean isDragging;
	/**
	 * Offset between the press point and the frame's lower-right corner in mode 1, so dragging
	 * resizes without the corner jumping to the pointer.
	 */
	protected transient int diffX;
	protected transient int diffY;

	public MTImageWorker() {
		mvcomponent = new MTransparentComponent(this);
		mvcomponent.addMouseListener(this);
		mvcomponent.addMouseMotionListener(this);
	}

	/**
	 * Each mode draws from the shared selection state; mode 2 reads currentFrameIndex as the
	 * playback thread advances it.
	 */
	public void paint(Graphics gr) {
		if (paintMode == 0) {
			if (currentMovieID != null) {
				Dimension size = getSize();
				drawMovie(gr, 0, 0, size.width, size.height, currentMovieID);
			}
		}
		else if (paintMode == 1) {
			if (currentFrameID != null) {
				// The 3 extra pixels leave room for the two border rectangles drawn up to 2 pixels
				// outside the frame.
				int local_x = 3 + hGap;
				int local_y = 3 + vGap;
				Object[] frame = (Object[]) frames.get(currentFrameID);
				Dimension frame_size = (Dimension) ((Object[]) frame[0])[0];

				// drawFrame narrows the clip to the frame, so the caller's clip is saved here and
				// restored before drawing the borders.
				Rectangle clip = gr.getClipBounds();
				drawFrame(gr, local_x, local_y, frame_size.width, frame_size.height, currentFrameID);				
				gr.setClip(clip);

				// Outer rectangle raised and inner one sunken, giving a recessed border in the
				// background colour.
				gr.setColor(getBackground());
				gr.draw3DRect(local_x - 2, local_y - 2, frame_size.width + 4, frame_size.height + 4, true);
				gr.draw3DRect(local_x - 1, local_y - 1, frame_size.width + 2, frame_size.height + 2, false);
			}
		}
		else if (paintMode == 2) {
			// When playback has not yet advanced from -1, or no movie is current, the lookup
			// throws and the catch simply skips drawing this pass.
			try {
				Object[] movie = (Object[]) movies.get(currentMovieID);
				String[] frames = (String[]) movie[0];
				Point[] locations = (Point[]) movie[2];
				Dimension movie_size = new Dimension((Dimension) movie[3]);
				drawFrame(gr, locations[currentFrameIndex].x, locations[currentFrameIndex].y,
						movie_size.width - locations[currentFrameIndex].x, 
						movie_size.height - locations[currentFrameIndex].y, frames[currentFrameIndex]);
			}
			catch (Exception e) {
				// do nothing
			}
		}
	}

	/**
	 * Each slot is the movie size plus 6 and slots are spaced by hGap. Example: movie 40x40, hGap
	 * 5 gives 46-pixel slots starting at x 8, 59 and 110; with width 150 the third slot would end
	 * at 156, so it wraps to y 8 + 46 + 5 = 59.
	 */
	public void drawMovie(Graphics gr, int x, int y, int width, int height, String movieID) {
		int local_x = hGap + 3;
		int local_y = vGap + 3;
		Object[] movie = (Object[]) movies.get(movieID);
		if (movie == null) return;
		String[] frames = (String[]) movie[0];
		Point[] locations = (Point[]) movie[2];
		Dimension movie_size = new Dimension((Dimension) movie[3]);
		movie_size.width += 6;
		movie_size.height += 6;
		Color old_color = gr.getColor();
		Rectangle clip = gr.getClipBounds();
		for (int i = 0;i < frames.length;i++) {
			Object[] frame = (Object[]) this.frames.get(frames[i]);
			Dimension frame_size = (Dimension) ((Object[]) frame[0])[0];
			gr.setColor(old_color);

			// wrap to the next row when the frame does not fit into the width
			if (local_x > hGap + 3) {
				if ((local_x + movie_size.width) > width) {
					// When the wrapping slot is the insert target, the marker is drawn at the end
					// of the old row here and again at the start of the new row below.
					if (i == currentInsertIndex && isDragging)
						drawInsertBox(gr, x + local_x + locations[i].x - 3 - (hGap / 2), y + local_y + locations[i].y - 2, movie_size);
					local_y += movie_size.height + vGap;
					local_x = hGap + 3;
				}
			}
			if ((i == currentInsertIndex) && isDragging)
				drawInsertBox(gr, x + local_x + locations[i].x - 3 - (hGap / 2), y + local_y + locations[i].y - 2, movie_size);

			// The frame is shifted by its location within the movie and clipped to the slot minus
			// its 6-pixel border.
			drawFrame(gr, x + local_x + locations[i].x, y + local_y + locations[i].y, 
					movie_size.width - locations[i].x - 6, 
					movie_size.height - locations[i].y - 6, frames[i]);
			gr.setClip(clip);

			gr.setColor(getBackground());
			// The raised flags swap for the selected slot, so it shows a border opposite to every
			// other slot.
			gr.draw3DRect(x + local_x - 2, y + local_y - 2, movie_size.width - 2, movie_size.height - 2, currentFrameIndex == i);
			gr.draw3DRect(x + local_x - 1, y + local_y - 1, movie_size.width - 4, movie_size.height - 4, currentFrameIndex != i);

			local_x += movie_size.width + hGap;
		}
		// An insert past the last frame puts the marker just after the last slot drawn, using that
		// slot's location.
		if (currentInsertIndex == frames.length) {
			if (frames.length > 0 && isDragging) {
				gr.setColor(old_color);
				drawInsertBox(gr, x + local_x + locations[frames.length - 1].x - 3 - (hGap / 2), y + local_y + locations[frames.length - 1].y - 2, movie_size);				
			}
		}
		gr.setColor(old_color);
	}

	/**
	 * Draws a 1-pixel-wide 3D bar as tall as a slot; callers position it in the gap before the
	 * target slot.
	 */
	public void drawInsertBox(Graphics gr, int x, int y, Dimension movie_size) {		
		gr.draw3DRect(x - 1, y, 1, movie_size.height, true);
	}

	/**
	 * Leaves the clip narrowed to the frame rectangle, so callers restore their own clip
	 * afterwards as paint and drawMovie do.
	 */
	public void drawFrame(Graphics gr, int x, int y, int width, int height, String frameID) {
		Object[] frame = (Object[]) frames.get(frameID);
		if (frame == null) return;
		Rectangle clip = gr.getClipBounds();
		clip = clip.intersection(new Rectangle(x, y, width, height));
		gr.setClip(clip);
		// Starts at 1 to skip the size holder at index 0.
		for (int i = 1;i < frame.length;i++) {
			Object[] image = getPreparedImage((String) frame[i]);
			if (image != null) {
				Rectangle bounds = ((Rectangle) image[1]);
				gr.drawImage((Image) image[2], x + bounds.x, y + bounds.y, mvcomponent);
			}
		}
	}

	/**
	 * Builds and caches an entry shaped like the images entry but with an Image in slot 2. Loading
	 * is synchronous, since MediaTracker.waitForAll blocks the calling thread, usually the
	 * painting one. Any failure, such as an unknown ID, a bad cast or a bad URL, prints the trace
	 * and returns null without caching, so the next paint tries again.
	 */
	public Object[] getPreparedImage(String imageID) {
		try {
			if (preparedImages == null) preparedImages = new Hashtable();
			Object[] ret = (Object[]) preparedImages.get(imageID);
			if (ret == null) {			
				ret = new Object[3];
				Object[] image_block = (Object[]) images.get(imageID);
				Rectangle bounds = (Rectangle) image_block[1];
				ret[0] = image_block[0];
				// A copy of the bounds keeps the cached entry apart from the Rectangle held in
				// images.
				ret[1] = new Rectangle(bounds);
				Image img_real = null;
				MediaTracker tracker = new MediaTracker(mvcomponent);
				switch (((Integer) image_block[0]).intValue()) {
				case T_IMAGE:
					Image img_tmp = mvcomponent.getToolkit().createImage((byte[])image_block[2]);
					tracker.addImage(img_tmp, 0);			
					tracker.waitForAll();
					// With positive bounds the decoded image is scaled into an offscreen image of
					// exactly that size; otherwise it keeps its natural size.
					if (bounds.width > 0 && bounds.height > 0) {
						img_real = mvcomponent.createImage(bounds.width, bounds.height);
						img_real.getGraphics().drawImage(img_tmp, 0, 0, bounds.width, bounds.height, mvcomponent);
					}
					else
						img_real = img_tmp;
					ret[2] = img_real;				
					break;
				case T_URL:
					// URL images are loaded at their natural size; only the bounds position is
					// used when drawing.
					img_real = mvcomponent.getToolkit().getImage(new URL(Tools.resolveURL((String) image_block[2], this)));
					tracker.addImage(img_real, 0);			
					tracker.waitForAll();
					ret[2] = img_real;				
					break;
				}
				preparedImages.put(imageID, ret);
			}
			return ret;
		}
		catch (Throwable exc) {
			exc.printStackTrace();
			return null;
		}
	}

	/**
	 * Replaces any frame with the same ID, dropping its image list; the given Dimension object is
	 * stored as the frame size.
	 */
	public void addFrame(String frameID, Dimension size, String[] imageIDs) {
		frames.put(frameID, new Object[] { new Object[] { size } } );
		addImagesToFrame(frameID, imageIDs);
	}

	/**
	 * Every movie goes through removeFramesFromMovie, even one without the frame, where an empty
	 * index list rebuilds its arrays unchanged and revalidates its size. Duplicate uses are all
	 * removed, e.g. [A,X,B,X] becomes [A,B].
	 */
	public void removeFrame(String frameID) {
		frames.remove(frameID);
		Enumeration keys = movies.keys();
		while (keys.hasMoreElements()) {
			String movieID = (String) keys.nextElement();
			Object[] movie = (Object[]) movies.get(movieID);
			String[] frames = (String[]) movie[0];
			Vector indexes = new Vector();
			for (int i = 0;i < frames.length;i++) {
				if (frames[i].equals(frameID)) {
					indexes.addElement(new Integer(i));
				}
			}
			int len = indexes.size();
			int[] indexes_arr = new int[len];
			for (int i = 0;i < len;i++)
				indexes_arr[i] = ((Integer) indexes.elementAt(i)).intValue();
			removeFramesFromMovie(movieID, indexes_arr);
		}
		if (frameID.equals(currentFrameID)) {
			currentFrameID = null;
			currentFrameIndex = -1;
		}
		repaint();
	}

	/**
	 * Appends the IDs after the existing ones, so they paint on top; an unknown frame ID is
	 * ignored.
	 */
	public void addImagesToFrame(String frameID, String[] imageIDs) {
		Object[] frame = (Object[]) frames.get(frameID);
		if (frame != null) {
			Object[] frame_new = new Object[frame.length + imageIDs.length];
			System.arraycopy(frame, 0, frame_new, 0, frame.length);
			System.arraycopy(imageIDs, 0, frame_new, frame.length, imageIDs.length);
			frames.put(frameID, frame_new);
			repaint();
		}
	}

	/**
	 * Keeps the size holder at index 0 and drops every occurrence of each listed ID; the intern()
	 * comparison matches equal strings.
	 */
	public void removeImagesFromFrame(String frameID, String[] imageIDs) {
		Object[] frame = (Object[]) frames.get(frameID);
		if (frame != null) {
			int i = 0;
			int j = 0;
			Vector v = new Vector();
			v.addElement(frame[0]);
			for (i = 1;i < frame.length;i++) {
				for (j = 0;j < imageIDs.length && ((String) frame[i]).intern() != imageIDs[j].intern();j++);
				if (j >= imageIDs.length) v.addElement(frame[i]);
			}
			frame = new Object[v.size()];
			v.copyInto(frame);
			frames.put(frameID, frame);
			repaint();
		}
	}

	/**
	 * Stores a copy of the size; it neither revalidates movie sizes nor repaints.
	 */
	public void setFrameSize(String frameID, Dimension size) {
		Object[] frame = (Object[]) frames.get(frameID);
		if (frame != null) {
			((Object[]) frame[0])[0] = new Dimension(size);
		}
	}

	/**
	 * Returns the stored Dimension itself, so changing it resizes the frame; an unknown frame
	 * gives 0x0.
	 */
	public Dimension getFrameSize(String frameID) {
		Object[] frame = (Object[]) frames.get(frameID);
		if (frame != null) {
			return (Dimension) ((Object[]) frame[0])[0];
		}
		else return new Dimension();
	}

	/**
	 * Replaces any image with the same ID and drops its cached Image so the next paint rebuilds
	 * it.
	 */
	public void addImage(String imageID, Object[] image) {
		images.put(imageID, image);
		if (preparedImages != null) preparedImages.remove(imageID);
	}

	/**
	 * Also strips the ID from every frame so no frame keeps referring to a deleted image.
	 */
	public void removeImage(String imageID) {
		images.remove(imageID);
		if (preparedImages != null) preparedImages.remove(imageID);
		Enumeration keys = frames.keys();
		while (keys.hasMoreElements()) {
			String frameID = (String) keys.nextElement();
			Object[] frame = (Object[]) frames.get(frameID);
			int count = 0;
			for (int i = 1;i < frame.length;i++) {
				if (frame[i].equals(imageID)) {
					count++;
				}
			}
			for (int i = 0;i < count;i++)
				removeImagesFromFrame(frameID, new String[] { imageID } );
		}
		repaint();
	}

	/**
	 * Dropping the cached entry forces the image to be rescaled to the new bounds on the next
	 * paint.
	 */
	public void setImageBounds(String imageID, Rectangle bounds) {
		Object[] image = (Object[]) images.get(imageID);
		if (image != null) {
			image[1] = new Rectangle(bounds);
			if (preparedImages != null) preparedImages.remove(imageID);
		}
	}

	public Rectangle getImageBounds(String imageID) {
		Object[] image = (Object[]) images.get(imageID);
		if (image != null) {
			return new Rectangle((Rectangle) image[1]);
		}
		else return new Rectangle();
	}

	public void setImageData(String imageID, int imageType, Object data) {
		Object[] image = (Object[]) images.get(imageID);
		if (image != null) {
			image[0] = new Integer(imageType);
			image[2] = data;
			if (preparedImages != null) preparedImages.remove(imageID);
		}
	}

	public Object getImageData(String imageID) {
		Object[] image = (Object[]) images.get(imageID);
		if (image != null) {
			return image[2];
		}
		else return null;
	}


	/**
	 * Returns -1 for an unknown image ID.
	 */
	public int getImageType(String imageID) {
		Object[] image = (Object[]) images.get(imageID);
		if (image != null) {
			return ((Integer) image[0]).intValue();
		}
		else return -1;
	}

	/**
	 * The ID is trimmed; an empty or existing ID is ignored. A new movie becomes current with no
	 * frame selected, and the three arrays must line up index by index.
	 */
	public void addMovie(String movieID, String[] frameIDs, int[] frameDelays, Point[] locations) {
		movieID = movieID.trim();
		if (movieID.length() <= 0) return;
		if (movies.containsKey(movieID)) return;
		currentMovieID = movieID;
		currentFrameIndex = -1;
		currentFrameID = null;
		// <movieID> -> Object["Frame ID SZ", "Int Delay SZ", "Point Location", "Dimension PreferredSize"]
		movies.put(movieID, new Object[] {new String[0], new int[0], new Point[] { }, new Dimension() });
		addFramesToMovie(movieID, frameIDs, frameDelays, locations);
		repaint();
	}

	public void removeMovie(String movieID) {
		movies.remove(movieID);
		if (movieID.equals(currentMovieID)) {
			currentMovieID = null;
			currentFrameID = null;
			currentFrameIndex = -1;
			repaint();
		}
	}

	/**
	 * Stores a copy with no check against the frames; a later validateMovieSize can only grow it
	 * back.
	 */
	public void setMovieSize(String movieID, Dimension size) {
		Object[] movie = (Object[]) movies.get(movieID);
		if (movie != null) {
			movie[3] = new Dimension(size);
		}
	}

	public Dimension getMovieSize(String movieID) {
		Object[] movie = (Object[]) movies.get(movieID);
		if (movie != null) {
			return new Dimension((Dimension) movie[3]);
		}
		else return new Dimension();
	}

	/**
	 * Negative delays are ignored; an index outside the movie throws.
	 */
	public void setFrameDelay(String movieID, int frameIndex, int delay) {
		Object[] movie = (Object[]) movies.get(movieID);
		if (movie != null) {
			if (delay > -1)
				((int[]) movie[1])[frameIndex] = delay;
		}
	}

	public int getFrameDelay(String movieID, int frameIndex) {
		Object[] movie = (Object[]) movies.get(movieID);
		if (movie != null) {
			return ((int[])movie[1])[frameIndex];
		}
		else return -1;
	}

	public void addFrameToMovie(String movieID, String frameID, int delay, Point location) {
		addFramesToMovie(movieID, new String[] { frameID }, new int[] { delay }, new Point[] { location });
	}

	/**
	 * Grows the three parallel arrays together; delays and locations need at least frameIDs.length
	 * entries. Example: [A] plus [B,C] gives [A,B,C], with delays and locations appended in the
	 * same order.
	 */
	public void addFramesToMovie(String movieID, String[] frameIDs, int[] delays, Point[] locations) {
		Object[] movie = (Object[]) movies.get(movieID);
		if (movie != null) {
			int old_len = ((String[]) movie[0]).length;
			String[] frame_ids_new = new String[old_len + frameIDs.length];
			int[] delays_new = new int[frame_ids_new.length];
			Point[] locations_new = new Point[frame_ids_new.length];
			System.arraycopy(movie[0], 0, frame_ids_new, 0, old_len);
			System.arraycopy(movie[1], 0, delays_new, 0, old_len);
			System.arraycopy(movie[2], 0, locations_new, 0, old_len);
			System.arraycopy(frameIDs, 0, frame_ids_new, old_len, frameIDs.length);
			System.arraycopy(delays, 0, delays_new, old_len, frameIDs.length);
			System.arraycopy(locations, 0, locations_new, old_len, frameIDs.length);
			movie[0] = frame_ids_new;
			movie[1] = delays_new;
			movie[2] = locations_new;
			validateMovieSize(movieID);
			if (movieID.equals(currentMovieID))
				repaint();
		}
	}

	/**
	 * Keeps each position not listed, so order and duplicates in indexes don't matter and
	 * out-of-range values are ignored. Example: [A,B,C] with {2,0} becomes [B].
	 */
	public void removeFramesFromMovie(String movieID, int[] indexes) {
		Object[] movie = (Object[]) movies.get(movieID);
		if (movie != null) {			
			Vector frames = new Vector();
			Vector delays = new Vector();
			Vector locations = new Vector();
			for (int i = 0;i < ((String[]) movie[0]).length;i++) {
				int j;
				for (j = 0;j < indexes.length && indexes[j] != i;j++);
				if (j >= indexes.length) {
					frames.addElement(((String[]) movie[0])[i]);
					delays.addElement(new Integer(((int[]) movie[1])[i]));
					locations.addElement(((Point[])movie[2])[i]);
				}
			}
			String[] frames_new = new String[frames.size()];
			frames.copyInto(frames_new);
			int[] delays_new = new int[delays.size()];
			for (int i = 0;i < delays_new.length;i++)
				delays_new[i] = ((Integer) delays.elementAt(i)).intValue();
			Point[] locations_new = new Point[locations.size()];
			locations.copyInto(locations_new);
			movie[0] = frames_new;
			movie[1] = delays_new;
			movie[2] = locations_new;
			validateMovieSize(movieID);
			if (movieID.equals(currentMovieID))
				repaint();
		}
	}

	/**
	 * Only grows the stored movie size, in place, to cover each frame's location plus size,
	 * skipping frame IDs missing from the table. For the current movie it then sizes the component
	 * for the paint mode and reports the movie size.
	 */
	protected void validateMovieSize(String movieID) {
		Object[] movie = (Object[]) movies.get(movieID);
		if (movie != null) {
			Dimension movie_size = (Dimension) movie[3];
			String[] frame_ids = (String[]) movie[0];
			Point[] locations = (Point[]) movie[2];
			for (int i = 0;i < locations.length;i++) {
				Object[] frame = (Object[]) frames.get(frame_ids[i]);
				if (frame == null) continue;
				Dimension frame_size = (Dimension)((Object[]) frame[0])[0];
				if ((locations[i].x + frame_size.width) > movie_size.width)
					movie_size.width = locations[i].x + frame_size.width;
				if ((locations[i].y + frame_size.height) > movie_size.height)
					movie_size.height = locations[i].y + frame_size.height;
			}
			if (movieID.equals(currentMovieID)) {
				if (paintMode == 0) {
					Dimension size = getSize();
					// Object[]{"Frame ID SZ", "Int Delay SZ", "Point Location", "Dimension PreferredSize"}
					// the layout is recomputed a few times so that the size settles on the wrapped rows
					for (int j = 0;j < 3;j++) {
						int local_x = 3 + hGap;
						int local_y = 3 + vGap;
						Dimension movie_size_local = new Dimension(movie_size);
						String[] frames = (String[]) movie[0];
						movie_size_local.width += 6;
						movie_size_local.height += 6;
						int max_local_x = local_x;
						for (int i = 0;i < frames.length;i++) {
							Object[] frame = (Object[]) this.frames.get(frames[i]);
							Dimension frame_size = (Dimension) ((Object[]) frame[0])[0];
							// Records the largest slot start seen before wrapping, which becomes
							// the width for the next pass.
							if (local_x > max_local_x) max_local_x = local_x;
							if (local_x > 3 + hGap) {
								if ((local_x + movie_size_local.width) > size.width) {
									local_y += movie_size_local.height + vGap;
									local_x = 3 + hGap;
								}
							}
							local_x += movie_size_local.width + hGap;
						}
						size.width = max_local_x;
						size.height = local_y + movie_size_local.height + vGap;	
						if (size.width < size.height) size.width = size.height;
					}
					setSize(size);
				}
				else if (paintMode == 1) {
					if (currentFrameID != null) {
						Object[] frame = (Object[]) frames.get(currentFrameID);
						Dimension frame_size = (Dimension) ((Object[]) frame[0])[0];
						setSize(frame_size.width + 6 + hGap * 2, frame_size.height + 6 + vGap * 2);
					}
				}
				else if (paintMode == 2) {
					setSize(movie_size.width + 6 + hGap * 2, movie_size.height + 6 + vGap * 2);
				}
				// Sends the size as "width height", e.g. "40 40".
				mreact("SENDSELECTEDMOVIESIZE", movie_size.width + " " + movie_size.height);
			}
		}
	}

	/**
	 * Follows drawMovie's layout using the component's current width. Negative coordinates of the
	 * given point are clamped to 0 in place. Each hit area spans the slot plus the gap and margin
	 * before it. Example with 46-pixel slots and gap 5: point (60,20) misses slot 0 (x 0 to 51)
	 * and hits slot 1, which starts at x 51.
	 */
	public int getFrameIndexAt(String movieID, Point point) {
		Object[] movie = (Object[]) movies.get(movieID);
		if (movie != null) {
			if (point.x < 0) point.x = 0;
			if (point.y < 0) point.y = 0;
			int local_x = 3 + hGap;
			int local_y = 3 + vGap;
			String[] frames = (String[]) movie[0];
			Dimension movie_size = new Dimension((Dimension) movie[3]);
			movie_size.width += 6;
			movie_size.height += 6;
			for (int i = 0;i < frames.length;i++) {
				Object[] frame = (Object[]) this.frames.get(frames[i]);
				Dimension frame_size = (Dimension) ((Object[]) frame[0])[0];
				if (local_x > 3 + hGap) {
					if ((local_x + movie_size.width) > getSize().width) {
						local_y += movie_size.height + vGap;
						// A point above the new row and to the right of the last slot start falls
						// in the empty end of the previous row and maps to the frame that wrapped.
						if (point.y < local_y && point.x >= local_x - hGap - 3)
							return i;
						local_x = 3 + hGap;
					}
				}
				Rectangle rect = new Rectangle(local_x - 3 - hGap, local_y - 3 - vGap, movie_size.width + hGap + 1, movie_size.height + vGap + 1);
				if (rect.contains(point)) 
					return i;				
				local_x += movie_size.width + hGap;
			}
			return -1;
		}
		else return -1;
	}

	public String getCurrentMovieID() {
		return currentMovieID;
	}

	/**
	 * Clears the frame index but not currentFrameID; an unknown ID leaves nothing to draw in mode
	 * 0.
	 */
	public void setCurrentMovieID(String movieID) {
		currentMovieID = movieID;
		currentFrameIndex = -1;
		validateMovieSize(currentMovieID);
		repaint();
	}

	public int getCurrentFrameIndex() {
		return currentFrameIndex;
	}

	public String getCurrentFrameID() {
		return currentFrameID;
	}

	/**
	 * Neither checks the ID nor repaints.
	 */
	public void setCurrentFrameID(String frameID) {
		currentFrameID = frameID;
	}

	/**
	 * Shallow copy: the nested arrays are still the live ones.
	 */
	public Hashtable getImages() {
		return (Hashtable)images.clone();
	}
	
	public Hashtable getFrames() {
		return (Hashtable)frames.clone();
	}
	
	public Hashtable getMovies() {
		return (Hashtable)movies.clone();
	}

	/**
	 * Switching away from mode 2 makes run's loop exit on its next check, and the wait below
	 * blocks the caller in 100 ms steps until run clears thread. Only mode 2 starts a new thread;
	 * other modes drop any pending insert.
	 */
	public void setPaintMode(int mode) {
		if (mode == paintMode) return;
		isDragging = false;
		paintMode = mode;
		if (currentMovieID != null)
			validateMovieSize(currentMovieID);
		// wait for a running playback thread to finish
		while (thread != null) {
			try { Thread.sleep(100); } catch (Exception exc) { }
		}
		if (paintMode == 2) {
			thread = new Thread(this);
			thread.start();
		}
		else
			currentInsertIndex = -1;
		repaint();
	}

	public int getPaintMode() {
		return paintMode;
	}

	/**
	 * In mode 0 a press on a slot selects that frame, starts a drag and reports the frame ID and
	 * size; a miss clears the selection. In mode 1 it records the corner offset. Inherited
	 * handling runs last and sees the updated selection.
	 */
	public void mousePressed(MouseEvent ev) {
		if (paintMode == 0) {
			if (currentMovieID != null) {
				currentFrameIndex = getFrameIndexAt(currentMovieID, ev.getPoint());
				if (currentFrameIndex != -1) {
					isDragging = true;
					currentInsertIndex = -1;
					Object[] movie = (Object[]) movies.get(currentMovieID);
					String[] frame = (String[]) movie[0];
					currentFrameID = frame[currentFrameIndex];
					mreact("FRAMESELECTED", currentFrameID);
					Dimension frame_size = (Dimension) ((Object[])((Object[]) frames.get(currentFrameID))[0])[0];
					mreact("SENDSELECTEDFRAMESIZE", frame_size.width + " " + frame_size.height);
				}
				else {
					currentFrameID = null;
					isDragging = false;
				}
				repaint();
			}
		}
		else if (paintMode == 1) {
			if (currentFrameID != null) {
				Object[] frame = (Object[]) frames.get(currentFrameID);
				Dimension frame_size = (Dimension) ((Object[]) frame[0])[0];
				diffX = ev.getX() - (3 + hGap + frame_size.width);
				diffY = ev.getY() - (3 + vGap + frame_size.height);
				isDragging = true;
			}
		}
		super.mousePressed(ev);
	}

	/**
	 * A double-click switches to mode 1. Otherwise a pending insert reorders. Example: [A,B,C,D]
	 * moving D (3) to slot 1 gives [A,D,B,C] and selects 1; moving A (0) to slot 3 gives [B,C,A,D]
	 * and selects 2. A target equal to the frame's index or one past it keeps the order.
	 */
	public void mouseReleased(MouseEvent ev) {
		if (paintMode == 0) {
			if (currentMovieID != null) {
				if (ev.getClickCount() > 1)
					setPaintMode(1);
				else if (currentInsertIndex > -1 && isDragging) {
					// move the dragged frame to the insert position
					Object[] movie = (Object[]) movies.get(currentMovieID);
					String[] frames = (String[]) movie[0];
					String[] frames_new = new String[frames.length];
					System.arraycopy(frames, 0, frames_new, 0, frames.length);
					// Copies let moveEntry read the old arrays while writing the new ones.
					int[] delays_new = ((int[]) movie[1]).clone();
					Point[] locations_new = ((Point[]) movie[2]).clone();
					String frame_id;
					if (currentInsertIndex < currentFrameIndex) {
						frame_id = frames[currentFrameIndex];
						System.arraycopy(frames, currentInsertIndex, frames_new, currentInsertIndex + 1, currentFrameIndex - currentInsertIndex);
						frames_new[currentInsertIndex] = frame_id;
						moveEntry(movie[1], delays_new, currentFrameIndex, currentInsertIndex);
						moveEntry(movie[2], locations_new, currentFrameIndex, currentInsertIndex);
						currentFrameIndex = currentInsertIndex;
					}
					else if (currentInsertIndex > currentFrameIndex + 1) {
						frame_id = frames[currentFrameIndex];
						System.arraycopy(frames, currentFrameIndex + 1, frames_new, currentFrameIndex, currentInsertIndex - currentFrameIndex - 1);
						frames_new[currentInsertIndex - 1] = frame_id;
						moveEntry(movie[1], delays_new, currentFrameIndex, currentInsertIndex);
						moveEntry(movie[2], locations_new, currentFrameIndex, currentInsertIndex);
						currentFrameIndex = currentInsertIndex - 1;
					}
					movie[0] = frames_new;
					movie[1] = delays_new;
					movie[2] = locations_new;
					currentInsertIndex = -1;
					repaint();
				}
			}
		}
		isDragging = false;
		super.mouseReleased(ev);
	}

	/**
	 * In mode 0 the slot under the pointer becomes the insert target, and a miss means after the
	 * last frame. In mode 1 the frame size follows the pointer. Example: 40x40 frame, hGap 5:
	 * corner at 48, press at 50 gives diffX 2, and dragging to 70 makes the width 68. Both paths
	 * need a current movie.
	 */
	public void mouseDragged(MouseEvent ev) {
		if (currentMovieID != null && currentFrameID != null) {
			if (paintMode == 0 && isDragging) {
				try {
					int frameIndex = getFrameIndexAt(currentMovieID, ev.getPoint());
					Object[] movie = (Object[]) movies.get(currentMovieID);
					String[] frames = (String[]) movie[0];
					if (frameIndex > -1) {
						currentInsertIndex = frameIndex;
					}
					else {
						currentInsertIndex = frames.length;
					}
					repaint();
				}
				catch (Exception e) {
				}
			}
			else if (paintMode == 1 && isDragging) {
				Object[] frame = (Object[]) frames.get(currentFrameID);
				Dimension frame_size = (Dimension) ((Object[]) frame[0])[0];
				frame_size.width = ev.getX() - diffX;
				frame_size.height = ev.getY() - diffY;
				// Clamped so a drag above or left of the frame's origin gives 0 instead of a
				// negative size.
				if (frame_size.width < 0) frame_size.width = 0;
				if (frame_size.height < 0) frame_size.height = 0;
				mreact("SENDSELECTEDFRAMESIZE", frame_size.width + " " + frame_size.height);
				if (currentMovieID != null) validateMovieSize(currentMovieID);
				repaint();
			}
		}
	}

	public void mouseMoved(MouseEvent ev) {
	}

	/**
	 * Moves one element with the same arithmetic as the frame ID shuffle in mouseReleased; 'to' is
	 * the insert slot counted before removal. Works on any array type through System.arraycopy.
	 */
	private static void moveEntry(Object src, Object dst, int from, int to) {
		if (to < from) {
			System.arraycopy(src, to, dst, to + 1, from - to);
			System.arraycopy(src, from, dst, to, 1);
		}
		else {
			System.arraycopy(src, from + 1, dst, from, to - from - 1);
			System.arraycopy(src, from, dst, to - 1, 1);
		}
	}

	/**
	 * Advances the index cyclically, repaints, then sleeps that frame's delay. With no movie or an
	 * empty frame list the lookup throws and the loop sleeps 100 ms before retrying. Clearing
	 * thread at the end releases setPaintMode's wait.
	 */
	public void run() {
		while (paintMode == 2) {
			try {
				Object[] movie = (Object[]) movies.get(currentMovieID);
				String[] frames = (String[]) movie[0];
				int[] delays = (int[]) movie[1];
				if (currentFrameIndex < frames.length - 1)
					currentFrameIndex++;
				else
					currentFrameIndex = 0;
				repaint();
				Thread.sleep(delays[currentFrameIndex]);
			}
			catch (Throwable exc) {
				// do nothing
				try { Thread.sleep(100); } catch (Exception exc2) {}
			}
		}
		thread = null;
	}

	///////////////////////////  MREACT functions  /////////////////////////////////

	// Paint mode functions
	public Object mreactSETMODE(Object mode) {
		// A non-numeric mode is ignored; the argument is returned unchanged.
		try {
			setPaintMode(Integer.parseInt(mode.toString()));
		}
		catch (Exception e) {
			// do nothing
		}
		return mode;
	}

	public Object mreactGETMODE(Object nothing) {
		return "" + getPaintMode();
	}

	// Movie functions
	public Object mreactCREATEMOVIE(Object movieID) {
		// Creates an empty movie, which addMovie also makes current.
		if (movieID != null)
			addMovie(movieID.toString(), new String[] { }, new int[] { }, new Point[] { });
		return movieID;
	}

	public Object mreactDESTROYSELECTEDMOVIE(Object nothing) {
		if (currentMovieID != null)
			removeMovie(currentMovieID);
		return nothing;
	}

	public Object mreactSWITCHTOMOVIE(Object movieID) {
		if (movieID != null) {
			setCurrentMovieID(movieID.toString());
			repaint();
		};
		return movieID;
	}

	/**
	 * Sorted IDs joined by newlines; any failure prints the trace and returns "".
	 */
	public Object mreactGETMOVIELIST(Object nothing) {
		try {
			String[] list = Tools.stringArrayFromEnumeration(movies.keys());
			Tools.sortStrings(list, 0, list.length-1);
			return Tools.arrayToString(list, "\n");
		}
		catch (Exception exc) {
			exc.printStackTrace();
			return "";
		}
	}

	/**
	 * Rejects empty or taken names; the same movie array is re-keyed and the selection follows it.
	 */
	public Object mreactRENAMESELECTEDMOVIE(Object name) {
		if (currentMovieID != null && name != null) {
			String name_str = name.toString().trim();
			if (name_str.length() <= 0) return name;
			if (movies.containsKey(name_str)) return name;
			String old_name = currentMovieID;
			Object movie = movies.get(old_name);
			movies.put(name_str, movie);
			currentMovieID = name_str;
			movies.remove(old_name);
		}
		return name;
	}

	/**
	 * Parses "width height"; a missing or bad token keeps that side's old value, and negatives
	 * become 0. Example: "30 x" sets width 30 only. validateMovieSize may then grow the size back
	 * to cover the frames.
	 */
	public Object mreactSETSELECTEDMOVIESIZE(Object dimension) {
		if (currentMovieID != null && dimension != null) {
			Object[] movie = (Object[]) movies.get(currentMovieID);
			Dimension movie_size = (Dimension) movie[3];
			StringTokenizer strtok = new StringTokenizer(dimension.toString());
			try { movie_size.width = Integer.parseInt(strtok.nextToken()); } catch (Exception e) { }
			try { movie_size.height = Integer.parseInt(strtok.nextToken()); } catch (Exception e) { }
			if (movie_size.width < 0) movie_size.width = 0;
			if (movie_size.height < 0) movie_size.height = 0;
			validateMovieSize(currentMovieID);
			repaint();
		}
		return dimension;
	}

	// Frames functions
	public Object mreactCREATEFRAME(Object frameID) {
		// New frames start at 40x40 with no images.
		if (frameID != null)
			addFrame(frameID.toString(), new Dimension(40, 40), new String[] {});
		return frameID;
	}

	public Object mreactDESTROYFRAME(Object frameID) {
		if (frameID != null)
			removeFrame(frameID.toString());
		return frameID;
	}

	public Object mreactADDFRAMETOCURRENTMOVIE(Object frameID) {
		// Only known frames are added, with a 150 ms delay at location (0,0).
		if (frameID != null && currentMovieID != null && frames.containsKey(frameID.toString()))
			addFrameToMovie(currentMovieID, frameID.toString(), 150, new Point());
		return frameID;
	}

	/**
	 * Removes by position, so only the selected use of the frame goes, not other uses of the same
	 * ID.
	 */
	public Object mreactREMOVESELECTEDFRAME(Object nothing) {
		if (currentMovieID != null && currentFrameIndex > -1)
			removeFramesFromMovie(currentMovieID, new int[] { currentFrameIndex } );
		return nothing;
	}

	/**
	 * Same "width height" parsing as the movie size, applied in place to the selected frame, then
	 * the current movie is revalidated.
	 */
	public Object mreactSETSELECTEDFRAMESIZE(Object dimension) {
		if (currentFrameID != null && dimension != null) {
			Object[] frame = (Object[]) frames.get(currentFrameID);
			Dimension frame_size = (Dimension) ((Object[]) frame[0])[0];
			StringTokenizer strtok = new StringTokenizer(dimension.toString());
			try { frame_size.width = Integer.parseInt(strtok.nextToken()); } catch (Exception e) { }
			try { frame_size.height = Integer.parseInt(strtok.nextToken()); } catch (Exception e) { }
			if (frame_size.width < 0) frame_size.width = 0;
			if (frame_size.height < 0) frame_size.height = 0;
			if (currentMovieID != null) validateMovieSize(currentMovieID);
			repaint();
		}
		return dimension;
	}

	public Object mreactSETSELECTEDFRAMEDELAY(Object delay) {
		if (currentMovieID != null && currentFrameIndex > -1) {
			try {
				setFrameDelay(currentMovieID, currentFrameIndex, Integer.parseInt(delay.toString()));
			} catch (Exception e) {
			}
		}
		return delay;
	}

	public Object mreactGETSELECTEDFRAMEDELAY(Object nothing) {
		if (currentMovieID != null && currentFrameIndex > -1) {
			return getFrameDelay(currentMovieID, currentFrameIndex) + "";
		}
		else return "-1";
	}

	public Object mreactGETFRAMELIST(Object nothing) {
		try {
			String[] list = Tools.stringArrayFromEnumeration(frames.keys());
			Tools.sortStrings(list, 0, list.length-1);
			return Tools.arrayToString(list, "\n");
		}
		catch (Exception exc) {
			exc.printStackTrace();
			return "";
		}
	}

	/**
	 * Puts the frame under the new name before removing the old one, and rewrites matching IDs in
	 * every movie's frame array in place.
	 */
	public Object mreactRENAMESELECTEDFRAME(Object name) {
		if (currentFrameID != null && name != null) {
			String name_str = name.toString().trim();
			if (name_str.length() <= 0) return name;
			if (frames.containsKey(name_str)) return name;
			String old_name = currentFrameID;
			Object frame = frames.get(old_name);
			frames.put(name_str, frame);
			Enumeration movie_list = movies.elements();
			while (movie_list.hasMoreElements()) {
				String[] ids = (String[]) ((Object[]) movie_list.nextElement())[0];
				for (int i = 0;i < ids.length;i++)
					if (ids[i].equals(old_name)) ids[i] = name_str;
			}
			currentFrameID = name_str;
			frames.remove(old_name);
		}
		return name;
	}

	public Object mreactSETCURRENTFRAMEID(Object frameID) {
		// Unknown IDs clear the selection. The index is kept during playback because run owns it
		// there.
		if (currentFrameID != null && currentFrameID.equals(frameID)) return frameID;
		if (frameID == null) 
			currentFrameID = null;
		else if (frames.containsKey(frameID.toString())) 
			currentFrameID = frameID.toString();
		else 
			currentFrameID = null;		
		if (paintMode != 2)
			currentFrameIndex = -1;
		repaint();
		return frameID;
	}

	public Object mreactGETCURRENTFRAMEID(Object nothing) {
		return currentFrameID;
	}

	// Images functions
	public Object mreactCREATEIMAGE(Object imageData) {
		// Expects a Hashtable with ImageID, ImageType, ImageBounds and ImageData. Bounds may be a
		// Rectangle; otherwise its string form goes to GTools.getBounds along with a 20x20
		// rectangle at the origin. A missing key throws, the trace is printed and nothing is
		// added.
		if (imageData instanceof Hashtable) {
			Hashtable data = (Hashtable) imageData;
			try {
				String image_id = data.get("ImageID").toString();
				Integer image_type = new Integer(data.get("ImageType").toString());
				Object image_bounds_object = data.get("ImageBounds");
				Rectangle image_bounds;
				if (image_bounds_object instanceof Rectangle)
					image_bounds = (Rectangle) image_bounds_object;
				else
					image_bounds = GTools.getBounds(image_bounds_object.toString(), new Rectangle(0, 0, 20, 20));
				Object image_data = data.get("ImageData");
				addImage(image_id, new Object[] { image_type, image_bounds, image_data });
			}
			catch (Exception exc) {
				exc.printStackTrace();
			}
		}
		return imageData;
	}

	public Object mreactDESTROYIMAGE(Object imageID) {
		if (imageID != null)
			removeImage(imageID.toString());
		return imageID;
	}

	public Object mreactADDIMAGETOCURRENTFRAME(Object imageID) {
		// Only known images are appended to the selected frame, on top of its existing images.
		if (imageID != null && currentFrameID != null && images.containsKey(imageID.toString()))
			addImagesToFrame(currentFrameID, new String[] { imageID.toString() } );
		return imageID;
	}

	public Object mreactREMOVESELECTEDIMAGE(Object nothing) {
		return nothing;
	}

	public Object mreactGETIMAGELIST(Object nothing) {
		try {
			String[] list = Tools.stringArrayFromEnumeration(images.keys());
			Tools.sortStrings(list, 0, list.length-1);
			return Tools.arrayToString(list, "\n");
		}
		catch (Exception exc) {
			exc.printStackTrace();
			return "";
		}
	}

	public Object mreactRENAMESELECTEDIMAGE(Object name) {
		return name;
	}

	public Hashtable mreactGETMOVIES(Object nothing) {
		// Returns the result of Tools.cloneObject on the table rather than the live movie table.
		return (Hashtable) Tools.cloneObject(movies);
	}

	public Object mreactSETMOVIES(Object object) {
		// If cloning gives null the table is emptied; otherwise the clone replaces it.
		Hashtable table = (Hashtable) Tools.cloneObject(object);
		if (table == null) movies.clear();
		else movies = table;
		return object;
	}

	public Hashtable mreactGETFRAMES(Object nothing) {
		return (Hashtable) Tools.cloneObject(frames);
	}

	public Object mreactSETFRAMES(Object object) {
		Hashtable table = (Hashtable) Tools.cloneObject(object);
		if (table == null) frames.clear();
		else frames = table;
		return object;
	}

	public Hashtable mreactGETIMAGES(Object nothing) {
		return (Hashtable) Tools.cloneObject(images);
	}

	public Object mreactSETIMAGES(Object object) {
		Hashtable table = (Hashtable) Tools.cloneObject(object);
		if (table == null) images.clear();
		else images = table;
		return object;
	}

	/**
	 * Adds this plugin's four event names to the inherited list.
	 */
	public String[] getPluginEvents() {
		return (String[]) Tools.concatenate(super.getPluginEvents(),
				new String[] { "FRAMESELECTED", "IMAGESELECTED", "SENDSELECTEDMOVIESIZE", "SENDSELECTEDFRAMESIZE" } );
	}

}
