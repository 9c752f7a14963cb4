/*
 * Reads ZIP archives, either from a file opened with ZipFile or from in-memory, stream or URL
 * data, and writes new archives entry by entry through a ZipOutputStream. Work is requested
 * through the mreact methods, which share transient fields: the open archive and its entry names,
 * a cursor for stepwise extraction, a target directory, and the entry currently being written.
 * Extracted entries are either returned as text, bytes or deserialized objects, or written below a
 * base directory after a canonical-path check that keeps each file inside it. Writing needs
 * mreactCREATEZIPFILE, then mreactCREATEENTRY and mreactWRITEENTRY calls, then mreactCloseZIPFile
 * to finish the archive.
 */
package com.talsatra.common.ibt;

import com.talsatra.common.awt.MInvisiblePlugin;
import com.talsatra.common.tnmcore.Tools;

import java.io.File;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZIPBean extends MInvisiblePlugin {

	static final long serialVersionUID = 2425774139665381873L;
	
	/**
	 * When true, extractEntryDataInternal drops the calling thread to minimum priority and
	 * restores the saved priority in its finally block; unlike the fields below, it is kept when
	 * the bean is serialized.
	 */
	protected boolean isLowPriorityMode = false;

	protected transient String zipfile = null;

	/**
	 * Archive opened by mreactSetZIPFile; mreactExtractZIPFileTo hands it to its worker thread and
	 * clears this field.
	 */
	protected transient ZipFile zf = null;

	/**
	 * Entry names of zf in enumeration order, used for counting, stepwise extraction and
	 * extracting all entries.
	 */
	protected transient String[] files = null;

	/**
	 * Base directory for extracted and created files; null means the user.dir system property.
	 */
	protected transient String targetdir = null;

	/**
	 * Index into files of the next entry for mreactExtractNextEntry; reset to 0 by
	 * mreactSetZIPFile.
	 */
	protected transient int current = 0;

	/**
	 * When non-null this source wins over zf: a byte[], an InputStream, or any object whose
	 * toString resolves to a URL.
	 */
	protected transient Object zipdata = null;

	protected transient java.util.zip.ZipOutputStream zout = null;

	/**
	 * Entry open for writing; it is null between entries, and mreactWRITEENTRY ignores data while
	 * it is null.
	 */
	protected transient java.util.zip.ZipEntry zoutEntry = null;

	protected transient String zoutEntryName = null;

	/**
	 * This will cause the low priority mode of ZIPBean to be turned on or off.
	 */
	public void setLowPriorityMode(boolean isLowPriorityMode){
		this.isLowPriorityMode = isLowPriorityMode;
	}
	
	/**
	 * @return True, if in low priority mode, false otherwise
	 */
	public boolean isLowPriorityMode(){
		return isLowPriorityMode;
	}

	/**
	 * A null argument leaves the current directory unchanged.
	 */
	public Object mreactSetTargetDirectory(Object d) {
		if (d != null)
			targetdir = d.toString();
		return d;
	}

	public Object mreactSETZIPPEDDATA(Object data) {
		this.zipdata = data;
		return data;
	}

	/**
	 * A name returns that entry's text; null or an empty string returns an Object[] with the text
	 * of every entry, or null if there is none.
	 */
	public Object mreactExtractEntryTextData(Object obj) {
		return extractEntryDataInternal(obj, true, false);
	}

	/**
	 * Same as the text variant, but each result is raw bytes or, if the bytes hold a serialized
	 * object, that object.
	 */
	public Object mreactExtractEntryBinaryData(Object obj) {
		return extractEntryDataInternal(obj, false, false);
	}

	/**
	 * Entries written to disk yield null results, so the return is normally null; an entry whose
	 * path is an existing directory is returned in memory instead.
	 */
	public Object mreactExtractEntryIntoTextFiles(Object obj) {
		return extractEntryDataInternal(obj, true, true);
	}

	public Object mreactExtractEntryIntoBinaryFiles(Object obj) {
		return extractEntryDataInternal(obj, false, true);
	}

	/**
	 * This will cause a single data block or all data blocks to be extracted either directly as text or binary
	 * or into seperate files as text or binary files.
	 */
	protected Object extractEntryDataInternal(Object entryName, boolean isText, boolean writeToDisk){
		
		// With neither a stream source nor an open archive there is nothing to read.
		if( zf==null && zipdata==null )
			return null;
		
		// An empty name means the same as null: extract every entry.
		if( entryName!=null && entryName.toString().length()==0 )
			entryName = null;
				
		// Saved before any lowering so the finally block can restore it.
		int priority = Thread.currentThread().getPriority();
		if( isLowPriorityMode )
			Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
		
		// Collects non-null results in entry order; anything gathered before an exception is still
		// returned below.
		Vector results = new Vector();
		
		try{
			java.util.zip.ZipEntry entry;
			java.io.OutputStream output = null;
			java.io.InputStream input;
			
			if( zipdata!=null ){
				// If already the zip data file exists, use it, instead of opening the file
				if( zipdata instanceof byte[] )
					input = new java.io.ByteArrayInputStream((byte[])zipdata);
				else if( zipdata instanceof java.io.InputStream )
					input = (java.io.InputStream)zipdata;
				else{
					// Let's try if it is a URL from which we can read...
					try{
						// The string is resolved by Tools.resolveURL relative to this bean, and
						// caching is disabled so each call reads the current data.
						java.net.URL url;
						url = new java.net.URL(Tools.resolveURL(zipdata.toString(),this));
						java.net.URLConnection uc = url.openConnection();
						uc.setUseCaches(false);
						input = uc.getInputStream();
					}catch(Exception exc){
						Tools.printError(exc, "ZIP: Can't access url '"+zipdata+"' resolved as '"+zipdata.toString()+"'!");
						return null;
					}
				}
				
				// A stream is read sequentially, so a single entry is found by scanning past every
				// entry before it.
				java.util.zip.ZipInputStream zip_input = new java.util.zip.ZipInputStream(
						input
				);

				try{
				while ( (entry = zip_input.getNextEntry()) != null ) {
					
					if( entryName!=null ){
						if( ! entry.getName().equals(entryName) ){
							
							// the size is unknown (-1) for entries written with a data descriptor
							if( entry.getCompressedSize()>0 )
								zip_input.skip(entry.getCompressedSize());
							
							continue;
						}
					}
					
					// Listeners get the full entry path, then only its last segment.
					mreact("NEXTFILE", entry.getName());
					mreact("NEXTFILENAME", new java.io.File(entry.getName()).getName());
										
					if( writeToDisk )
						output = createOutputStream( entry.getName() );
					
					// output stays null when not writing to disk or when the target is an existing
					// directory, and then the data is returned.
					Object result = extractEntryData(zip_input,output,isText);

					// In single-entry mode the first matching entry ends the scan; the finally
					// block below closes the stream again, which is ignored.
					if( entryName!=null ){
						try{
							zip_input.close();
						}catch(Exception e){}
						return result;
					}
					
					if( result!=null )
						results.addElement(result);
				}
				}finally{
					try{
						zip_input.close();
					}catch(Exception e){}
				}
			}else{
				// With no name in the archive, getEntry returns null; the failure is caught below
				// after the events have fired, and null is returned.
				if( entryName!=null ){
					entry = zf.getEntry(entryName.toString());

					mreact("NEXTFILE", entryName.toString());
					mreact("NEXTFILENAME", new java.io.File(entryName
							.toString()).getName());

					input = zf.getInputStream(entry);
					
					if( writeToDisk )
						output = createOutputStream( entry.getName() );
					
					Object result = extractEntryData(input,output,isText);
					try{
						input.close();
					}catch(Exception e){}
					return result;
				}else{
					for (int i = 0; i < this.files.length; i++) {
	
						entry = zf.getEntry(this.files[i]);
	
						mreact("NEXTFILE", this.files[i]);
						mreact("NEXTFILENAME", new java.io.File(this.files[i])
								.getName());
						
						input = zf.getInputStream(entry);
	
						if( writeToDisk )
							output = createOutputStream( entry.getName() );
						
						Object result = extractEntryData(input,output,isText);
						try{
							input.close();
						}catch(Exception e){}
						if( result!=null )
							results.addElement(result);
					}
				}
			}
		}catch(Throwable exc){
			Tools.printErrorStack(exc, "ZIP: In  extractEntryDataInternal("+entryName+","+isText+"):");
		}finally{
			if (isLowPriorityMode)
				Thread.currentThread().setPriority(priority);
		}		
		// An empty result becomes null, not an empty array.
		if( results.size()==0 )
			return null;

		Object[] res_data = new Object[results.size()];
				
		results.copyInto(res_data);
		
		return res_data;
	}
	
	/**
	 * Resolves an entry name under targetdir or user.dir and maps both separator kinds to the
	 * platform separator. For example, base "/out" and entry "docs/a.txt" give "/out/docs/a.txt",
	 * while "../x" fails the base check with an IOException. Parent directories are created; an
	 * existing directory path returns null.
	 */
	protected java.io.OutputStream createOutputStream(Object entryName) throws java.io.IOException{
				
		String file_to_write_to = null;
		if (targetdir == null) {
			file_to_write_to = System.getProperty("user.dir");
		} else {
			file_to_write_to = targetdir.toString();
		}

		String base_dir = file_to_write_to;

		file_to_write_to = new java.io.File(new java.io.File(
				file_to_write_to), entryName.toString())
				.toString();

		file_to_write_to = file_to_write_to.replace('/',
				java.io.File.separatorChar);

		// replace \ in whatever source OS. Type !
		file_to_write_to = file_to_write_to.replace('\\',
				java.io.File.separatorChar);

		checkInsideBase(base_dir, file_to_write_to);

		java.io.File file = new java.io.File(file_to_write_to);

		// Failures here are ignored; if the directory really is missing, opening the
		// FileOutputStream fails instead.
		try {
			java.io.File dir_f = new java.io.File(file.getParent());
			dir_f.mkdirs();
		} catch (Exception exc) {
		}

		if (file.isDirectory()) {
			return null;
		}

		return new java.io.FileOutputStream(file_to_write_to);

	}

	/**
	 * Compares canonical paths, so ".." and symbolic links are resolved first. Appending the
	 * separator to the base makes "/out" accept "/out/a" but reject "/outside/a"; the base itself
	 * is also accepted.
	 */
	private static void checkInsideBase(String base, String path) throws java.io.IOException {
		String b = base.replace('/', File.separatorChar).replace('\\', File.separatorChar);
		String basePath = new File(new File(b), "").getCanonicalPath();
		String filePath = new File(path).getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!filePath.equals(basePath) && !filePath.startsWith(prefix))
			throw new java.io.IOException("Entry is outside of the target directory: " + path);
	}

	/**
	 * This will cause the extracted data to be returned or written into an
	 * output stream
	 */
	protected Object extractEntryData(java.io.InputStream input, java.io.OutputStream output, boolean isText) throws java.io.IOException{
		// The reader is never closed, because closing it would close the input, which for stream
		// sources is the shared ZipInputStream still being scanned.
		if (isText) {
			// extract text data ...

			java.io.BufferedReader reader = new java.io.BufferedReader(
					new java.io.InputStreamReader(input));

			String line;
			java.io.Writer writer;
			// Text is decoded and re-encoded with the platform default charset.
			if (output != null)
				writer = new java.io.OutputStreamWriter(output);
			else
				writer = new java.io.StringWriter();

			// Each line is rewritten with the platform line separator, so the original line
			// endings are not kept and a final newline is always added.
			while ((line = reader.readLine()) != null) {
				writer.write(line);
				writer
						.write(System
								.getProperty("line.separator"));
			}
			// Closing the writer also closes the output file.
			writer.close();

			return output!=null ? null : writer.toString();

		} else {
			
			java.io.BufferedInputStream input_s = new java.io.BufferedInputStream(input);
			
			java.io.OutputStream output_s = output!=null?output:new java.io.ByteArrayOutputStream();
			
			int value;
			while( (value=input_s.read())!=-1 ){
				output_s.write((byte)value);
			}
			
			// Closing ends the output file; for the in-memory buffer it has no effect on the bytes
			// already stored.
			output_s.close();
			
			if( output==null ){
			
				byte[] bytes = ((java.io.ByteArrayOutputStream)output_s).toByteArray();
									
				// if byte array is actually a serialized object, reproduce the object,
				// otherwise return the raw bytes
				Object result = Tools.byteArrayToObject(bytes);
				if( result==null )
					return bytes;
				
				return result;
				
			}else
				return null;
		}
	}

	/**
	 * Copies one named entry from zf under the target directory. It returns null only when obj or
	 * zf is null or the entry is a directory; on success, and on a logged failure, it returns obj.
	 */
	public Object mreactExtractEntry(Object obj) {
		if( obj==null )
			return null;
		if( zf==null )
			return null;
		try {
			java.util.zip.ZipEntry file = zf.getEntry(obj.toString());
			InputStream is = zf.getInputStream(file);

			String file_to_write_to = null;
			if (targetdir == null) {
				file_to_write_to = System.getProperty("user.dir");
			} else {
				file_to_write_to = targetdir.toString();
			}

			String base_dir = file_to_write_to;

			file_to_write_to = new java.io.File(new java.io.File(
					file_to_write_to), obj.toString())
					.toString();

			file_to_write_to = file_to_write_to.replace('/',
					java.io.File.separatorChar);

			// replace \ in whatever source OS. Type !
			file_to_write_to = file_to_write_to.replace('\\',
					java.io.File.separatorChar);

			checkInsideBase(base_dir, file_to_write_to);

			try {
				java.io.File dir_f = new java.io.File(file_to_write_to)
						.getParentFile();
				if (dir_f != null)
					dir_f.mkdirs();
			} catch (Exception exc) {
			}

			// Directory entries produce no file, but their parent directories have already been
			// created.
			if (file.isDirectory()) {
				is.close();
				return null;
			}

			java.io.FileOutputStream fr = new java.io.FileOutputStream(
					file_to_write_to);

			// Copies one byte at a time; the finally block closes both streams even when a read or
			// write fails.
			try {
				int b = is.read();

				while (b != -1) {
					fr.write(b);
					b = is.read();
				}
			} finally {
				is.close();

				fr.close();
			}

			return obj;

		} catch (Exception exc) {
			Tools
					.printError(exc,
							"can't extract file");
		}
		return obj;
	}

	/**
	 * Each call extracts one entry and advances the cursor, even if that extraction failed; once
	 * past the last entry, calls do nothing.
	 */
	public Object mreactExtractNextEntry(Object obj) {
		if (files != null) {
			if (files.length <= current)
				return obj;
			mreactExtractEntry(files[current]);
			current++;
		}

		return obj;
	}

	/**
	 * finish writes the archive's trailing directory before close. Errors are ignored and both
	 * fields are cleared, so later reads or writes find no open archive.
	 */
	public Object mreactCloseZIPFile(Object obj) {
		if (zf != null) {
			try {
				zf.close();
			} catch (Exception exc) {
			}
			zf = null;
		}
		if (zout != null) {
			try {
				zout.finish();
				zout.close();
			} catch (Exception exc) {
			}
			zout = null;
		}
		return obj;
	}

	/**
	 * Opens a new archive, closing any previous one, and returns its entry names joined by
	 * newlines. The cursor resets even for a null argument, and after a failed open files stays
	 * null, so the count is 0.
	 */
	public Object mreactSetZIPFile(Object obj) {
		current = 0;
		if (obj == null)
			return null;
		files = null;
		zipfile = obj.toString();
		try {
			if (zf != null)
				zf.close();
		} catch (Exception exc) {
		}
		zf = null;
		try {
			zf = new ZipFile(obj.toString());

		} catch (Exception exc) {
			Tools.printError(exc, "Error: '" + obj.toString()
					+ "' is not a zip file !");
			return null;

		}
		// This local name shadows the field, which is why the next line assigns through this.
		java.util.Enumeration files = zf.entries();
		this.files = Tools.stringArrayFromEnumeration(files);
	
		return Tools.arrayToString(this.files, "\n");

	}

	public Object mreactCountFiles(Object el) {
		if( files==null )
			return new Integer(0);
		return new Integer(files.length);
		
	}

	/**
	 * Extracts every entry of zf under tar, or under user.dir if tar is null; targetdir is not
	 * used. Work runs on a new thread and the method returns at once. The thread keeps its own
	 * references to the archive and names, so a later mreactSetZIPFile does not disturb it.
	 */
	public Object mreactExtractZIPFileTo(Object tar) {
		final Object target2 = tar;

		if (files == null)
			return null;
		// exec in seperate thread
		if (zf == null)
			return null;

		Thread th = new Thread() {
			private final ZipFile zf = ZIPBean.this.zf;
			private final String[] files = ZIPBean.this.files;

			public void run() {
				try {

					for (int i = 0; i < files.length; i++) {
						mreact("NEXTFILE", files[i]);
						mreact("NEXTFILENAME", new java.io.File(files[i])
								.getName());
						// in order to have visual feedback
						Thread.sleep(100);

						java.util.zip.ZipEntry file = zf.getEntry(files[i]);
						InputStream is = zf.getInputStream(file);

						String file_to_write_to = null;
						if (target2 == null) {
							file_to_write_to = System.getProperty("user.dir");
						} else {
							file_to_write_to = target2.toString();
						}

						String base_dir = file_to_write_to;

						file_to_write_to = new java.io.File(new java.io.File(
								file_to_write_to), files[i]).toString();

						file_to_write_to = file_to_write_to.replace('/',
								java.io.File.separatorChar);

						// replace \ in whatever source OS. Type !
						file_to_write_to = file_to_write_to.replace('\\',
								java.io.File.separatorChar);

						checkInsideBase(base_dir, file_to_write_to);

						try {
							java.io.File dir_f = new java.io.File(
									file_to_write_to).getParentFile();
							if (dir_f != null)
								dir_f.mkdirs();
						} catch (Exception exc) {
						}

						if (file.isDirectory()) {
							is.close();
							continue;
						}

						java.io.FileOutputStream fr = new java.io.FileOutputStream(
								file_to_write_to);

						try {
							int b = is.read();

							while (b != -1) {
								fr.write(b);
								b = is.read();
							}
						} finally {
							is.close();

							fr.close();
						}

					}
				} catch (Exception exc) {
					Tools
							.printError(exc,
									"can't extract file");
				} finally {
					try {
						zf.close();
					} catch (Exception exc) {
					}
				}
			}

		};
		// the extraction thread owns the zip file from now on and closes it when done
		zf = null;
		th.start();

		return tar;

	}

	/**
	 * Names of the events raised through mreact during extraction.
	 */
	public String[] getPluginEvents() {
		String[] myevents = { "NEXTFILE", "NEXTFILENAME" };
		return myevents;
	}

	// ================================
	// ZIP writing methods
	//
	public Object mreactCREATEZIPFILE(Object filename) {
		if (filename == null)
			return filename;

		File file;

		if (targetdir != null) {
			file = new File(targetdir, filename.toString());
		} else
			file = new File(filename.toString());

		try {
			this.zout = new ZipOutputStream(new java.io.FileOutputStream(file));
		} catch (Throwable exc) {
			Tools.printError(exc, "Can't create zip output file '" + file
					+ "'!");
		}
		return filename;
	}

	/**
	 * Any entry still open is closed first, so successive calls write entries one after another.
	 */
	public Object mreactCREATEENTRY(Object entryname) {
		if (zout == null)
			return entryname;

		mreactCLOSECURRENTENTRY(null);

		try {
			java.util.zip.ZipEntry ze = new java.util.zip.ZipEntry(
					entryname.toString());

			zout.putNextEntry(ze);

			this.zoutEntry = ze;

			this.zoutEntryName = entryname.toString();

		} catch (Throwable exc) {
			Tools.printError(exc, "Can't create zip entry '" + entryname
					+ "'!");
		}

		return entryname;
	}

	/**
	 * Strings are encoded with the platform default charset, byte arrays are written as they are,
	 * and any other object is Java-serialized. The entry size is kept as a running total of the
	 * bytes written, because closeEntry checks a set size against the data it received. For
	 * example, writes of 3 and 5 bytes give getSize -1, then 3, then 8.
	 */
	public Object mreactWRITEENTRY(Object data) {
		if (zout == null)
			return data;

		if (this.zoutEntry == null)
			return data;

		if (data == null)
			return data;

		try {

			java.io.ByteArrayOutputStream b_out = new java.io.ByteArrayOutputStream();

			byte[] data_arr = (byte[]) null;

			if (data instanceof String) {
				java.io.OutputStreamWriter out = new java.io.OutputStreamWriter(
						b_out);

				out.write((String) data, 0, ((String) data).length());

				out.flush();
				out.close();
			} else if (data instanceof byte[]) {
				data_arr = (byte[]) data;
			} else {
				ObjectOutputStream objout = new ObjectOutputStream(b_out);
				objout.writeObject(data);
				objout.flush();
				objout.close();
			}

			if (data_arr==null)
				data_arr = b_out.toByteArray();

			long entry_size = zoutEntry.getSize();

			if (entry_size > -1)
				entry_size += data_arr.length;
			else
				entry_size = data_arr.length;

			zoutEntry.setSize(entry_size);

			zout.write(data_arr, 0, data_arr.length);

		} catch (Throwable exc) {
			Tools.printError(exc, "Can't write folowing data into zip entry '"
					+ this.zoutEntryName + "':" + data);
		}

		return data;
	}

	/**
	 * Clearing zoutEntry makes mreactWRITEENTRY ignore data until the next mreactCREATEENTRY. If
	 * closeEntry fails, both fields stay set and the error message can name the entry.
	 */
	public Object mreactCLOSECURRENTENTRY(Object data) {

		if (zout == null)
			return data;

		if (this.zoutEntry == null)
			return data;

		try {

			this.zout.closeEntry();

			this.zoutEntry = null;
			this.zoutEntryName = null;

			this.zout.flush();

		} catch (Throwable exc) {
			Tools.printError(exc, "Can't close zip entry '" + this.zoutEntryName
					+ "'!");
		}

		return data;
	}
}
