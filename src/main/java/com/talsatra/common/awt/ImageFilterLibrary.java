/*
 * Rotates images by multiples of 90 degrees. processImage sends mode 0 to rotateImage, which waits
 * through a MediaTracker for the full image so its size is known. rotateImageQuarter then grabs
 * the pixels, remaps them into a new array and builds a new image through the component. Other
 * modes and angles return the input unchanged, as does any failure, which is logged.
 */
package com.talsatra.common.awt;

import com.talsatra.common.tnmcore.Tools;

import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.ImageFilter;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;

/**
 * eine erweiterte ImageFilterLibrary, um zus\u00E4tzlich Bilder noch verarbeiten
 * zu k\u00F6nnen.
 */
public class ImageFilterLibrary extends ImageFilter{
	public static int ROTATE_IMAGE = 0;

	/**
	 * Mode 0, the value of ROTATE_IMAGE, expects param to be a Number of degrees.
	 */
	public static Image processImage(Image image,int mode,Object param,Component c) {
		if(mode == 0) {
			return rotateImage(image,((Number)param).doubleValue(),c);
		} else {
			return image;
		}
	}

	protected static Image rotateImage(Image image,double degree,Component c) {
		try {
			MediaTracker mt = new MediaTracker(c);
			mt.addImage(image,0);
			mt.waitForAll();

			int width = image.getWidth(c);
			int height = image.getHeight(c);

			// Angles such as 180 or -90 are rotated; e.g. 45 prints a message and returns the
			// original.
			if((degree%90) == 0) {
				return rotateImageQuarter(image,(int)degree,width,height,c);
			} else {
				System.err.println("Not implemented !");
				
				return image;
			}
		} catch(Throwable t) {
			Tools.printErrorStack(t,"ImageFilterLibrary.rotateImage:can't rotate image");
			return image;
		}
	}

	protected static Image rotateImageQuarter(Image image,int degree,
								int width,int height,Component c) {
		try {
			if((degree%360) == 0) {
				return image;
			} else {
				// Brings negative angles into 0..359; e.g. -90 becomes 270, and 90 or 270 swap the
				// width and height.
				degree = ((degree%360)+360)%360;
				int newwidth = width,newheight = height;
				if(degree == 90 || degree == 270) {
					newwidth = height;
					newheight = width;
				}
	
				int[] pixels = new int[width*height];
				PixelGrabber pg = new PixelGrabber(image,0,0,width,height,
														pixels,0,width);
				pg.grabPixels();
				int[] npixels = new int[newwidth*newheight];
	
	
				if(degree == 90) {
					// Clockwise: target (i,j) reads source row height-1-j, column i; for a 3x2
					// source the bottom-left pixel becomes the top-left.
					for(int i=0;i < newheight;i++) {
						for(int j=0;j < newwidth;j++) {
							npixels[i*newwidth+j] = 
								pixels[(height-j-1)*width+i];
						}
					}
				} else if(degree == 180) {
					for(int i=0;i < newheight;i++) {
						for(int j=0;j < newwidth;j++) {
							npixels[i*newwidth+j] = 
								pixels[(height-i-1)*width+(width-j-1)];
						}
					}
				} else if(degree == 270) {
					// Counter-clockwise: target (i,j) reads source row j, column width-1-i.
					for(int i=0;i < newheight;i++) {
						for(int j=0;j < newwidth;j++) {
							npixels[i*newwidth+j] = 
								pixels[j*width+(width-i-1)];
						}
					}
				}
				
				pixels = null;
				pg.abortGrabbing();
	
				// The scanline length is newwidth to match the new row layout.
				Image res = c.createImage(new MemoryImageSource(newwidth,
													newheight,npixels,0,newwidth));
	
				return res;
			}
		} catch(Throwable t) {
			Tools.printErrorStack(t,"ImageFilterLibrary.rotateImageQuarter:can't rotate image");
			return image;
		}
	}
}
