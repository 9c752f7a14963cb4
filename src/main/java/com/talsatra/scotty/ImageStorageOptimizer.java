package com.talsatra.scotty;

import com.talsatra.common.awt.MImage;
import com.talsatra.common.awt.MLayoutComponent;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Verringert den Speicherbedarf der Bilddaten von MImage.
 */
public class ImageStorageOptimizer {
	
	/** Argument typen fuer Reflection */
	protected static Class[] noArgumentTypes = new Class[0],
							 imageArgumentType = new Class[] { MImage[].class };
	
	/** Objekten fuer Reflection */
	protected static Object[] noArguments = new Object[0];
	                             
	/** Argumenttypen fuer Reflection */
	protected static Class[] objectArgumentType = new Class[] { Object.class };
	
	/**
	 * Durchsucht die global gelagerten Images nach gleichen Bilddaten;
	 * gleiche Bilder teilen sich danach dasselbe Datenarray.
	 */
	public static void optimizeMImageData() {
		Hashtable pictable = MImage.globalImages;
		if (pictable == null) {
			return;
		}
		
		Enumeration tenum = pictable.keys();
		Vector allpics = new Vector();
		while (tenum.hasMoreElements()) {
			MImage im = (MImage)tenum.nextElement();
			// Images that refer to an external URL take no part in sharing.
			if (im.getExternImageURL() == null) {
				allpics.addElement(im);
			}
		}
		
		// Each pass takes the first remaining image as reference, gives every later equal image
		// its data array and drops those from the list, so shared arrays come from one reference.
		// Example: [A, B, A2] with A2 equal to A: A2 gets A's array, A is removed, then B is
		// handled alone.
		while (allpics.size() > 0) {
			MImage im1 = (MImage)allpics.elementAt(0);
			for (int k = 1; k < allpics.size(); k++) {
				MImage im2 = (MImage)allpics.elementAt(k);
				if (imageEqual(im1, im2)) {
					im2.setImageData(im1.getImageData());
					allpics.removeElementAt(k);
					// Step back because the removal shifted the next element into slot k.
					k--;
				}
			}
			allpics.removeElementAt(0);	
		}
	}
	
	/**
	 * Loescht den globalen Bildcache von MImage, sofern vorhanden.
	 */
	public static void cleanImageCache() {
		if (MImage.globalImages != null) {
			// Replaced only when present, so a null cache stays null and optimizeMImageData keeps
			// returning early.
			MImage.globalImages = new Hashtable();	
		}				
	}
		
	/**
	 * Trifft Aussagen ueber die Gleichheit zweier Images
	 * @param im1 Das erste Image
	 * @param im2 Das zweite Image
	 * @return true, wenn die Bilder identische Daten enthalten
	 */
	private static boolean imageEqual(MImage im1, MImage im2) {
		
		byte[] dat1 = im1.getImageData();
		byte[] dat2 = im2.getImageData();
		
		// Two images without data count as equal.
		if (dat1 == null && dat2 == null) {
			return true;
		}
		if (dat1 == null && dat2 != null) {
			return false;
		}
		if (dat2 == null && dat1 != null) {
			return false;
		}
		
		if (dat1.length != dat2.length) {
			return false;
		}
		
		// Lengths already match here; the same array needs no byte comparison.
		if (dat1 == dat2) {
			return true;
		}
		
		for (int i = 0; i < dat1.length; i++) {
			if (dat1[i] != dat2[i]) {
				return false;
			}
		}		
		return true;
	}
	
	/**
	 * Reflektionsbasierter Optimizer, der die Images einer Komponente und
	 * ihrer Kinder auslagert.
	 * Die Daten von Images, die groesser als max_inline_image sind, landen in Einzeldateien.
	 * Die Datei wird aber nur dann erzeugt, wenn im Bilderhashtable der Key nicht bereits vorkommt.
	 * Die Datei wird unter dem Namen file_prefix + file_counter + ".mim" (Counter wird autoincrement)
	 * in dem angegebenen Verzeichnis file_path gespeichert
	 * @param mlc Dieses Objekt hat die Images
	 * @param file_path Pfadname fuer Datenfilelagerung
	 * @param virtual_path kompletter Pfad fuer Dateireferenz (/display/data)
	 * @param file_prefix Praefix fuer die Bilder (mda2)
	 * @param max_inline_image Maximale Bildgroesse fuer "inline" Bild Objekte
	 * @param data_table Hashtabelle mit bereits verwendeten Filenamen und dem Eintrag "FileCounter"
	 */
	public static void externalizeImages(MLayoutComponent mlc, String file_path,
										 String virtual_path,
										 String file_prefix,
										 int max_inline_image,
										 Hashtable data_table)
	{
		try {
			Class cl = mlc.getClass();
			MImage[] image = null;
			Method get_image_method = null;
			Method set_image_method = null;
			
			Hashtable data_hashtable = null;
			Vector hashtable_vector = null;
			
			// Images - existieren zwei Methoden
			try {
				get_image_method = cl.getMethod("getImage", noArgumentTypes);
				set_image_method = cl.getMethod("setImage", imageArgumentType);
				image = (MImage[])get_image_method.invoke(mlc, noArguments);
			} catch (Throwable ttt) {
				// Any failure on the getImage/setImage path lands here; if getData or setData is
				// also missing, the exception reaches the outer catch and neither this component
				// nor its children are processed.
				get_image_method = cl.getMethod("getData", noArgumentTypes);
				set_image_method = cl.getMethod("setData", objectArgumentType);
				Object data = get_image_method.invoke(mlc, noArguments);
				if (data instanceof Hashtable) {
					data_hashtable = (Hashtable)data;
					Enumeration ugh = data_hashtable.keys();
					Vector v = new Vector();
					hashtable_vector = new Vector();
					
					while (ugh.hasMoreElements()) {
						Object pika = ugh.nextElement();
						Object data_value = data_hashtable.get(pika);
						if (data_value instanceof MImage) {
							// hashtable_vector and the image array are filled in the same order,
							// so key i belongs to image i when the table is written back.
							hashtable_vector.addElement(pika);
							v.addElement(data_value);
						}
					}
					int len = hashtable_vector.size();
					if (len > 0) {
						image = new MImage[len];
						v.copyInto(image);
					}
			 	}
		 	}
			
			Object[] imageArgument = new Object[1];
			
			if (image != null && image.length > 0) {
				
				// data_table must hold "FileCounter" as a decimal string, otherwise parsing fails
				// and the whole call is abandoned without notice.
				int file_counter = 
					Integer.parseInt((String)(data_table.get("FileCounter")));
				
				MImage[] image_new = new MImage[image.length];
				for (int i = 0; i < image.length; i++) {
					if (image[i].getExternImageURL() == null) {
						byte[] image_data = image[i].getImageData();
						
						if (image_data != null) {
							if (image_data.length > max_inline_image) {
							
							    java.nio.ByteBuffer a_object = java.nio.ByteBuffer.wrap(image_data);
							    String filename = (String)
							    	data_table.get(a_object);
							// Only the first image with a given key writes a file; later ones
							// reuse the stored name and leave the counter unchanged.
							if (filename == null) {
							    // virtual_path is prepended without a separator, so it must end in
							    // one. Example: "/display/data/", "mda2" and counter 7 give the
							    // reference "/display/data/mda27.mim" and the file "mda27.mim" in
							    // file_path.
							    filename = virtual_path + file_prefix + file_counter + ".mim";
							    FileOutputStream file = new FileOutputStream(
							  	new File(file_path, file_prefix + file_counter + ".mim"));
								
								try {
									file.write(image_data);
								} finally {
								    file.close();
								}
								    data_table.put(a_object, filename);	
								    file_counter++;
								    data_table.put("FileCounter", "" + file_counter);
								}			
								
								image_new[i] = new MImage(filename, true); 
								image_new[i].setImageMode(image[i].getImageMode());
								image_new[i].setPosition(image[i].getPosition());
							}
							else {
								image_new[i] = image[i];
							}
						}
						else {
							image_new[i] = image[i];
						}
					}
					else {
						image_new[i] = image[i];
					}
				}
				// Stored back so sibling and child components continue the numbering instead of
				// reusing file names.
				data_table.put("FileCounter", "" + file_counter);
				
				
				if (data_hashtable != null) {
				    int len = hashtable_vector.size();
				    for (int i = 0; i < len; i++) {
				    	// Only keys that held an MImage are replaced; other entries stay as they
				    	// were.
				    	data_hashtable.put(hashtable_vector.elementAt(i),
				    					   image_new[i]);
					}
					imageArgument[0] = data_hashtable;
				}
				else {
					imageArgument[0] = image_new;
				}
				set_image_method.invoke(mlc, imageArgument);
				if (data_hashtable != null) {
					// Getter nach dem Setzen der Daten erneut aufrufen
					get_image_method.invoke(mlc, noArguments);
				}
			}
			
			MLayoutComponent[] c = null;
			try {
				if (Class.forName(
					  "com.talsatra.common.awt.MContainer").isInstance(mlc))
				{	
				    c = (MLayoutComponent[])mlc.getClass().
				    	getMethod("getMLayoutComponents", noArgumentTypes).
				    	invoke(mlc, noArguments);
		  		}
	 		}
	 		catch (Throwable ttt) {
				 
	 		}
			
			try {
	  			// Invisible components are fetched only when no visible list was obtained, so at
	  			// most one of the two lists is walked.
	  			if ((c == null) &&
	  			    Class.forName(
					  "com.talsatra.common.awt.MContainer").isInstance(mlc)) 
	  			{	
	 				c = (MLayoutComponent[])mlc.getClass().
	 					getMethod("getMInvisibleComponents", noArgumentTypes).
	 					invoke(mlc, noArguments);
	  			}
	 		}
	 		catch (Throwable ttt) {
				 
	 		}
			
			// iterate over children
			if (c != null) {
				for (int i = 0; i < c.length; i++) {
					// Children share data_table, so the counter and the reuse of file names span
					// the whole component tree.
					externalizeImages(
						c[i], file_path, virtual_path, file_prefix,
						max_inline_image, data_table);  
				}
			}
		} catch (Exception ex) {}
	}	
}
