package com.talsatra.common.ibt;

import com.talsatra.common.awt.MAWTEvent;
import com.talsatra.common.tnmcore.MExpressionTokenizer;
import com.talsatra.common.tnmcore.Tools;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

/**
 * MFileRepository is an MBlet component to manage a file repository.
 * This component can also provide a content tree for GUIs.
 */
public class MFileRepository extends
		com.talsatra.common.awt.MInvisibleComponent implements
		java.lang.Runnable {

	static final long serialVersionUID = 8806406544486834829L;
	/**
	 * Static, so one table serves every instance. Setting it through any instance changes it for
	 * all of them.
	 */
	protected static Hashtable globalMimeTable;

	protected String repositoryRoot;
	protected Hashtable typeTable = new Hashtable();
	protected String iconFilePrefix = "file_";
	protected String iconDirectoryOpenedPrefix = "dir_opened_";
	protected String iconDirectoryClosedPrefix = "dir_closed_";

	protected boolean askForPermissions = false;
	protected String fileDateFormat;
	protected String directoryTemplate;
	protected String[] directoryListExceptions = null;
	protected int treeListDepth = 0;

	// if != null then type on entries that have to be loaded on need.
	protected String mimeForLoadOnNeed = null;
	
	/**
	 * Sets the template for file entries in the file list.
	 * Default is "$$<FileName>"
	 * Vartags can be:<BR>
	 * $$FileName : name of the file without path<BR>
	 * $$FileNameNoExt : name of the file without extension(without path)<BR>
	 * $$CurrentName : directory at this list-level<BR>
	 * $$FilePath : path of the specified file or directory relative to the repository-root<BR>
	 * $$CurrentPath : path of directory at this list-level relative to the repository-root<BR>
	 * $$FileDate : date of the file in format specified with setFileDateFormat()<BR>
	 * $$Directory : is entry directory ("DIR" : not directory "") <BR>
	 * $$Attributes : file attributes (being "r_" or "rw" for example)<BR>
	 * $$Size : size of the file<BR>
	 * $$Icon : file-type (used to get icons from resources)<BR>
	 */
	public void setDirectoryTemplate(String directoryTemplate) {
		this.directoryTemplate = directoryTemplate;
	}

	/**
	 * Returns the template of directory entries
	 */
	public String getDirectoryTemplate() {
		return directoryTemplate;
	}

	/**
	 * Sets the format for file dates.
	 * Default is "dd.MM.yyyy"
	 */
	public void setFileDateFormat(String fileDateFormat) {
		this.fileDateFormat = fileDateFormat;
	}

	/**
	 * Returns the file date Format
	 */
	public String getFileDateFormat() {
		return fileDateFormat;
	}

	/**
	 * Sets the global file mime type table
	 */
	public void setGlobalMimeTable(Hashtable table) {
		if (table != null){
			// A copy, so later changes to the caller's table do not reach the shared one. A null
			// table keeps the current one.
			globalMimeTable = (Hashtable)table.clone();
		}
	}

	/**
	 * Returns the global file mime type table
	 */
	public Hashtable getGlobalMimeTable() {
		setupGlobalMimeTable();
		// Returns a copy so callers cannot change the shared table. Keys are lowercase extensions
		// without the dot.
		return (Hashtable)globalMimeTable.clone();
	}

	/**
	 * Creates the global file mime type table if it is not yet set
	 */
	protected void setupGlobalMimeTable() {
		// Filled only when no table was set, so a table set before first use replaces these
		// defaults entirely.
		if (globalMimeTable == null){
			globalMimeTable = new Hashtable();
			// Fill mime types
			globalMimeTable.put("txt", "text/plain");
			globalMimeTable.put("html", "text/html");
			globalMimeTable.put("htm", "text/html");
			globalMimeTable.put("gif", "image/gif");
			globalMimeTable.put("png", "image/png");
			globalMimeTable.put("jpg", "image/jpeg");
			globalMimeTable.put("pdf", "application/pdf");
			globalMimeTable.put("ppt", "application/vnd.ms-powerpoint");
			globalMimeTable.put("avi", "video/x-msvideo");
		}
	}

	/**
	 * Sets the prefix for file icon names.
	 * Default is "file_"
	 * E.g. an icon of "first.png" would turn into (prefix "file_") "file_image/png"
	 */
	public void setIconFilePrefix(String iconFilePrefix){
		// null is stored as "", so icon names are built without a null check.
		if (iconFilePrefix != null){
			this.iconFilePrefix = iconFilePrefix;
		}else{
			this.iconFilePrefix = "";
		}
	}

	/**
	 * Returns the prefix for file icon names.
	 */
	public String getIconFilePrefix(){
		return iconFilePrefix;
	}

	/**
	 * Sets the prefix for opened directory icon names.
	 * Default is "dir_opened_"
	 */
	public void setIconDirectoryOpenedPrefix(String iconDirectoryOpenedPrefix){
		if (iconDirectoryOpenedPrefix != null){
			this.iconDirectoryOpenedPrefix = iconDirectoryOpenedPrefix;
		}else{
			this.iconDirectoryOpenedPrefix = "";
		}
	}

	/**
	 * Returns the prefix for opened directory icon names.
	 */
	public String getIconDirectoryOpenedPrefix(){
		return iconDirectoryOpenedPrefix;
	}

	/**
	 * Sets the prefix for closed directory icon names.
	 * Default is "dir_closed_"
	 */
	public void setIconDirectoryClosedPrefix(String iconDirectoryClosedPrefix){
		if (iconDirectoryClosedPrefix != null){
			this.iconDirectoryClosedPrefix = iconDirectoryClosedPrefix;
		}else{
			this.iconDirectoryClosedPrefix = "";
		}
	}

	/**
	 * Returns the prefix for closed directory icon names.
	 */
	public String getIconDirectoryClosedPrefix(){
		return iconDirectoryClosedPrefix;
	}

	/**
	 * Turns permission check mode on or off
	 */
	public void setPermissionCheckMode(boolean askForPermissions){
		this.askForPermissions = askForPermissions;
	}

	/**
	 * Returns whether permission check mode is on
	 */
	public boolean isPermissionCheckMode(){
		return askForPermissions;
	}

	/**
	 * Sets the directory exclude list.
	 * Entries with one of these names are left out of directory lists.
	 */
	public void setDirectoryListExceptions(String directoryListExceptions){
		this.directoryListExceptions = Tools.stringToArray(directoryListExceptions);
	}

	/**
	 * Returns the directory exclude list 
	 */
	public String getDirectoryListExceptions(){
		return Tools.arrayToString(directoryListExceptions, "\n");
	}

	/**
	 * Sets the mime type that will be used for entries that have not been loaded yet.
	 * If null (which is default), files will be loaded at the first time.
	 */
	public void setMimeForLoadOnNeed(String mimeForLoadOnNeed) {
		if (mimeForLoadOnNeed != null){
			// A blank value counts as null and turns load-on-need off.
			mimeForLoadOnNeed = mimeForLoadOnNeed.trim();
			if (mimeForLoadOnNeed.length() == 0){
				mimeForLoadOnNeed = null;
			}
		}
		this.mimeForLoadOnNeed = mimeForLoadOnNeed;
	}

	/**
	 * Returns the mime type that will be used for entries that have not been loaded yet.
	 * If null (which is default), files will be loaded at the first time.
	 */
	public String getMimeForLoadOnNeed() {
		return mimeForLoadOnNeed;
	}
	
	/**
	 * Sets the depth for listing all entries in a Tree structure.
	 * If a mime type for load on need is set it might be useful to set the depth to zero.
	 */
	public void setTreeListDepth(int treeListDepth) {
		// Negative depths are clamped to 0.
		if (treeListDepth < 0){
			this.treeListDepth = 0;
		}else{
			this.treeListDepth = treeListDepth;
		}
	}

	/**
	 * Returns the depth for listing all entries in a Tree structure.
	 */
	public int getTreeListDepth() {
		return treeListDepth;
	}
	/**
	 * Resolves a file entry to a beautiful java File class
	 *
	 * @param createSubDirs 	If true the called directories are created if not yet existing.
	 *					The last element in path is always interpreted as file so the for <BR	>
	 *					a path with directories foo/foo1/foo2 the directory-structure you'll get is
	 *					foo/foo1
	 * @param name		The name of the file entry (realtive to the repository root))
	 */
	protected java.io.File resolveEntryName(String name, boolean createSubDirs) throws Exception {
		return resolveEntryName(name, createSubDirs, askForPermissions);
	}

	/**
	 * Resolves a file entry to a beautiful java File class
	 *
	 * @param createSubDirs 	If true the called directories are created if not yet existing.
	 *					The last element in path is always interpreted as file so the for <BR	>
	 *					a path with directories foo/foo1/foo2 the directory-structure you'll get is
	 *					foo/foo1
	 * @param name		The name of the file entry (realtive to the repository root))
	 * @param askForPerm	If true the permissions for the entry are asked for
	 */
	protected java.io.File resolveEntryName(String name, boolean createSubDirs, boolean askForPerm) throws Exception {
		if (name == null){
			throw new java.io.FileNotFoundException("Can't resolve entry: null");
		}
		name = name.trim();
		// Any name containing "..", even inside "a..b", is refused. Surrounding blanks are trimmed
		// first.
		if (name.length() == 0 || name.indexOf("..") > -1){
			throw new java.io.FileNotFoundException("Can't resolve unallowed entry: "+name);
		}

		// The root is made absolute on every call, so a relative root follows the current working
		// directory. The root must be set before any entry is resolved.
		java.io.File pf = new java.io.File(new java.io.File(new java.io.File(repositoryRoot).getAbsolutePath()), name);
		if (askForPerm){
			askForPermissions(pf, createSubDirs);
		}
		if (createSubDirs) {
			// Only the parent directories are created. The last path element is left to the caller
			// as a file.
			java.io.File path = new java.io.File(pf.getParent());
			path.mkdirs();
		}
		return pf;
	}

	/**
	 * Asks the BG for read or write permissions
	 * It goes up the directory tree beginning with the file to open to see if a parent-directory
	 * is allowed or not.
	 * This means if you are allowed to read "a/b/c" and the BG forbids read-access of "a/b/c/d" but you want to read "a/b/c/d/e" the
	 * BG would usually allow it because "a/b/c/d/e" is a file. But the deep user would then acces a file of a forbidden directory.
	 * So the BG is asked with permission Check for file "a/b/c/d/e" then for "a/b/c/d" etc. until it reaches the root-directory.
	 * 
	 * @param file				file to work on
	 * @param isWriteMode		if true the BG send a <b>WRITEENTRYPERM.RECEIVEVALUE</b> else <b>READENTRYPERM.RECEIVEVALUE</b>
	 */
	protected void askForPermissions(java.io.File file, boolean isWriteMode) throws Exception {
		// Kept so the exception names the entry first asked for, not the last parent checked.
		java.io.File old_file = file;
		String root = new java.io.File(repositoryRoot).getAbsolutePath();
		int root_len = root.length()+1;
		// Walks from the entry up towards the root, asking once per level. root_len skips the
		// separator after the root, so the loop ends once the path is the root itself. With root
		// "/repo" (5 chars, root_len 6) and file "/repo/a/b", it asks for "a/b", then "a", then
		// stops at "/repo".
		for ( ; file.getAbsolutePath().length() >= root_len ; ){
			String name = file.getAbsolutePath().substring(root_len);
			String event_name;
			if (isWriteMode){
				event_name = "WRITEENTRYPERM.RECEIVEVALUE";
			}else{
				event_name = "READENTRYPERM.RECEIVEVALUE";
			}
			com.talsatra.common.awt.MAWTEvent ev = new com.talsatra.common.awt.MAWTEvent(this, event_name, event_name, name);
			ev.source = this;
			react(ev, ev.data);
			if (ev.data != null){
				// Only "1"/"true" grants and only "0"/"false" denies, in any case. Any other
				// reply, or none, passes the question to the parent directory.
				String perm = ev.data.toString().trim().toLowerCase();
				if (perm.equals("1") || perm.equals("true")) {
					return;
				}else if (perm.equals("0") || perm.equals("false")) {
					break;
				}
			}
			file = new java.io.File(file.getParent());
			if (file == null){
				break;
			}
		}
	
		// Reached when a level denied or no level granted. Silence at every level is a refusal.
		throw new java.io.IOException("No permissions to access entry "+old_file);
	}

	/**
	 * Returns the Mime type of a file.
	 * @param name	The name of the file entry (realtive to the repository root))
	 */
	public String getEntryMimeType(String name){
		String result = null;

		try{
			java.io.File f = resolveEntryName(name, false);
			if (f.exists()){
				// A directory is recognised before any extension is looked at. If resolving fails,
				// for example on a refused permission, the extension alone decides.
				if (f.isDirectory()){
					result = "x-directory/normal";
				}
			}
		}catch(Exception ee){}

		if (result == null){
			int index = name.lastIndexOf(".");
			// The dot must follow the last separator of either kind. "a.b/c" has no extension and
			// ends up as application/octet-stream.
			if (index > -1 && index > name.lastIndexOf("/") && index > name.lastIndexOf("\\")){
				String ext = name.substring(index+1).toLowerCase();
				setupGlobalMimeTable();
				result = (String)globalMimeTable.get(ext);
			}
		}
		
		if (result == null){
			result = "application/octet-stream";
		}
		return result;
	}
	
	/**
	 * Writes a file-entry into an OutputStream. If the file is a directory the result
	 * is written as a zip with an entry for each file and directory below it.
	 * The entry "cd" of the example directory would give: <BR>
	 * cd/main<BR>
	 * cd/a/a1<BR>
	 * cd/a/a2<BR>
	 * cd/b/b1<BR>
     * @param name		The name of the file entry (realtive to the repository root))
     * @param os		Where to write the output to
	 */
	public void writeEntryToStream(String name, java.io.OutputStream os){
		java.io.File file = null;
		try {
			file = resolveEntryName(name, false);
			writeEntryToStreamInternal(file, "", os);

		}catch (Exception ee){
			sendErrorMessage(ee,  "can't open file '"+name+"' as '"+file+"'");
		}
	}

	/**
	 * Does the info pressing into a zip-like format.
	 * @param current	current file entry. May be a directory
	 * @param relative	the path of the current entry relative to the actual dir-level. If current is a complete path this
	 * 					would be the name or this directory for the hierarchical zip-structure 
	 * @param os		where to write the output to. A plain file is copied directly into a stream that is no
	 * 					ZipOutputStream, a directory is then wrapped into a new ZipOutputStream
	 */
	protected void writeEntryToStreamInternal(java.io.File current, String relative, java.io.OutputStream os)  throws Exception {
		// Inside a zip, a directory becomes a name ending in "/" followed by its children. The
		// entry "cd" yields "cd/", "cd/a/", "cd/a/a1" and so on.
		if (os instanceof java.util.zip.ZipOutputStream){
			java.util.zip.ZipOutputStream zos = (java.util.zip.ZipOutputStream)os;
			if (current.isDirectory()){
				relative = relative+"/";
				java.util.zip.ZipEntry ze = new java.util.zip.ZipEntry(relative);
				zos.putNextEntry(ze);
				zos.closeEntry();
				String[] fl = current.list();
				for (int i = 0; i < fl.length; i++) {
					writeEntryToStreamInternal(new java.io.File(current, fl[i]), relative+fl[i], zos);
				}
			}else{
				java.util.zip.ZipEntry ze = new java.util.zip.ZipEntry(relative);
				zos.putNextEntry(ze);
				java.io.FileInputStream fos = new java.io.FileInputStream(current);
                int l = fos.available();
                byte[] buffer = new byte[l];
                fos.read(buffer);
                fos.close();
				zos.write(buffer, 0, l);
				zos.closeEntry();
			}
		}else{
			// simple no compressed data writing
			if (!current.isDirectory()){
				java.io.BufferedInputStream bis = new java.io.BufferedInputStream(new java.io.FileInputStream(current));
				try {
					java.io.BufferedOutputStream bos = new java.io.BufferedOutputStream(os);
					int b = 1;
					for ( ; (b = bis.read()) != -1 ; ){
						bos.write(b);
					}
					bos.flush();
				} finally {
					bis.close();
				}
			}else{
				java.util.zip.ZipOutputStream zos = new java.util.zip.ZipOutputStream(os);
				writeEntryToStreamInternal(current, current.getName(), zos);
				// finish() rather than close(), so the caller's stream stays open after the zip is
				// written.
				zos.finish();
			}
		}
	}

	 /**
     * Writes an entry into the repository. All file name with extensions given will be written under the repository-root.
     *
     * @param data					The Hashtable comprising the input data (String,InputStream,byte[]).
     *	<table border="0" cellspacing="1" cellpadding="2" width="100%">
     *	<tr><th>key            </th><th>message subsection</th></tr>
     *	<tr><td>filename       </td><td>The file name. Can be a full path <br/>
	 * 								(Usually ending with ".zip" if "application/x-zip" was chosen as mime)</td></tr>
     *	<tr><td>data           </td><td>The data to store (InputStream, String, byte[])</td></tr>
     *	<tr><td>content        </td><td>The data to store (InputStream, String, byte[]).<BR/>Only one of data and content will be taken</td></tr>
     *	<tr><td>mime       	</td><td>The mime type. One of the mime types set in the mimetable.</td></tr>
     *	<tr><td>overwrite 	</td><td>"true" or "false", it overwrites existing a file or does not and automatically creates a new version.</td></tr>
     *	<tr><td>version 	   </td><td>If given, the file name gets extended (before the extension of the file) with this attribute. E.g. file "aa.kjd" with version "4" makes "aa_4.kjd".</td></tr>
     *	</table>
     */
	public void storeEntry(Hashtable data) {
		if (data == null){
			return;
		}
		String name = (String)data.get("filename");	
		Object value = data.get("data");				
		if (value == null){
			value = data.get("content");				
		}
		String mime = (String)data.get("mime");			

		// The version is inserted before the null checks, so a version on a missing name is not
		// caught by them.
		name = getFileNameWithVersion(name, data.get("version"));
		if (name == null || value == null || mime == null){
			return;
		}
		// A String with a blank mime is stored as text/plain. A blank mime with other data stays
		// blank and is still stored.
		if (value instanceof String && mime.trim().length() == 0){
			mime = "text/plain";
		}
		try{
			Object owerwrite_obj = data.get("overwrite");
			if (owerwrite_obj == null){
				owerwrite_obj = "0";
			}else{
				owerwrite_obj = owerwrite_obj.toString().toLowerCase();
			}
			// "1" or "true" in any case overwrites in place. Any other value, or no key, keeps the
			// existing file and picks a new numbered name.
			if ("1".equals(owerwrite_obj) || "true".equals(owerwrite_obj)){
				// simply overwrite nothing to do
		
			// if the file exists take the next free name
			}else{
				java.io.File file = resolveEntryName(name, true, false);
				if (file.exists()){
					resolveEntryName(name, true); // make path
					String file_name = name;
					String suffix = "";
					int ext_index = file_name.lastIndexOf('.');
					// The extension is split off only if the dot follows a separator and is not
					// the leading dot of a bare dot-file. "dir/a.txt" keeps ".txt", while
					// ".profile" has no extension and becomes ".profile1".
					if (ext_index > 0 && ext_index > file_name.lastIndexOf('/') && // is more than nothing before . extension
						ext_index > file_name.lastIndexOf('\\') &&
						(!file.getName().startsWith(".") || file.getName().lastIndexOf('.') > 0)) // no ext when only start with . and no more .
					{
						suffix = file_name.substring(ext_index);
						file_name = file_name.substring(0, ext_index);
					}
					// go back before numbers 
					int long_index = file_name.length()-1;
					for ( ; long_index > 0 && (file_name.charAt(long_index) >= '0' && file_name.charAt(long_index) <= '9') ; ){
						long_index--;
					}
					long_index++;
					long long_value = 0;
					if (long_index < file_name.length()){
						// A digit run beyond the long range throws here. The outer catch reports
						// it as ERROR and nothing is stored.
						long_value = new Long(file_name.substring(long_index)).longValue();
						file_name = file_name.substring(0, long_index);
					}
					// Counts up until a name is free. "report7.txt" tries "report8.txt" first, and
					// "notes.txt" tries "notes1.txt".
					for ( ; ; ) {
						long_value++;
						name = file_name+long_value+suffix;
						try {
							if (!resolveEntryName(name, true).exists()){
								break;
							}
						} catch (Exception ee) {
							sendErrorMessage(ee,  "can't access entry '"+name+"'");
							return;
						}
					}
				}
			}
			java.io.InputStream is = null;
			// Strings are stored in the platform default charset. Only an InputStream with mime
			// "application/x-zip" is unpacked, into a directory of the entry's name.
			if (value instanceof String){
				is = new java.io.ByteArrayInputStream(((String)value).getBytes());
			}else if (value instanceof byte[]){
				is = new java.io.ByteArrayInputStream((byte[])value);
			}else if (value instanceof java.io.InputStream && mime.equals("application/x-zip")){
				copyZipStreamToFile((java.io.InputStream)value, name);
				return;
			}else if (value instanceof java.io.InputStream){
				is = (java.io.InputStream)value;
			}else{
				is = new java.io.ByteArrayInputStream(Tools.objectToByteArray(value));
			}
			copyStreamToFile(is, name);
		}catch(Exception ee){
			sendErrorMessage(ee,  "Can't store entry "+data);
		}
	}

	/**
	 * Creates a version-name by inserting the version number before extension (before ".")
	 */
	protected String getFileNameWithVersion(String name, Object version) {
		if (version != null){
			// The last dot anywhere in the path is used. "aa.kjd" with version 4 gives "aa_4.kjd",
			// while "v1.0/readme" gives "v1_4.0/readme".
			int point = name.lastIndexOf('.');
			if (point > -1){
				name = name.substring(0, point)+'_'+version+name.substring(point);
			}else{
				name = name+'_'+version;
			}
		}
		return name;
	}

	/**
	 * Copies a stream to a File entry name. Missing directories of the path get automatically created.
	 */
	protected void copyStreamToFile(java.io.InputStream is, String name) throws Exception{
		// Missing directories are created and, in permission mode, write access is asked first.
		// The given input stream is closed here.
		java.io.FileOutputStream  fo = new java.io.FileOutputStream(resolveEntryName(name, true));
		java.io.BufferedOutputStream bof = new java.io.BufferedOutputStream(fo);
		java.io.BufferedInputStream bis = new java.io.BufferedInputStream(is);
		try {
			int i = 1;
			for ( ; (i = bis.read()) != -1 ; ){
				bof.write(i);
			}
		} finally {
			bis.close();
			bof.close();
			fo.close();
		}
	}

	/**
	 * Unpacks a zip stream into the directory entry of the given name.
	 */
	protected void copyZipStreamToFile(java.io.InputStream is, String name) throws Exception{
		java.util.zip.ZipInputStream zi = new java.util.zip.ZipInputStream(is);
		for(;;){
			try {
				java.util.zip.ZipEntry ze = zi.getNextEntry();
				if (ze == null){
					break;
				}
				// Every entry that is not a directory is written, read up to its end whether or
				// not its header declares a size. Directory entries produce no file.
				if (!ze.isDirectory()){
					java.io.ByteArrayOutputStream bo = new java.io.ByteArrayOutputStream();
					int b;
					for ( ; (b = zi.read()) != -1 ; ){
						bo.write(b);
					}
					byte[] data = bo.toByteArray();
					String ename = ze.getName();
					// A leading separator is dropped so the entry lands under the target directory
					// and not at the root.
					if (ename.startsWith("/") || ename.startsWith("\\")){
						ename = ename.substring(1);
					}
					copyStreamToFile(new java.io.ByteArrayInputStream(data), name+"/"+ename);
					zi.closeEntry();
				}
			} catch (Exception ef) {
				ef.printStackTrace();
				throw ef;
			}
		}
	}

	/**
	 * Returns the text of a file. If the file is a directory one can get a list of its content
	 * with this method
	 *
	 * @param name		The name of the file entry (realtive to the repository root)
	 */
	public String getEntryAsText(String name){
		java.io.File file = null;
		try{

			file = resolveEntryName(name, false);

			if (file.isDirectory()){
				return getDirectoryList(file, name);
			}
			// A missing or unreadable file gives "", the same as a read error.
			if (!file.exists() || !file.canRead()){
				return "";
			}
			StringBuffer sb = new StringBuffer();
			java.io.BufferedReader br = new java.io.BufferedReader(new java.io.FileReader(file));
			String line = "";
			boolean second = false;
			// Lines are joined with "\n" and the final line end is dropped, so CRLF files come
			// back with LF only.
			for ( ; (line = br.readLine()) != null ; ){
				if (second){
					sb.append("\n");
				}else{
					second = true;
				}
				sb.append(line);
			}
			br.close();
			return sb.toString();
			
		}catch (Exception ee){
			sendErrorMessage(ee,  "can't open file '"+name+"' as '"+file+"'");
		}
		return "";
	}

	/**
	 * Returns the bytes of a file. If the file is a directory the bytes of its content list are returned.
	 *
	 * @param name		The name of the file entry (realtive to the repository root)
	 */
	public byte[] getEntryAsBytes(String name){
		java.io.File file = null;
		try{
			file = resolveEntryName(name, false);
			java.io.InputStream is;
			if (file.isDirectory()){
				is = new java.io.StringBufferInputStream(getDirectoryList(file, name));
			}else{
				is = new java.io.FileInputStream(file);
			}
			int l = is.available();
            byte[] buffer = new byte[l];
            is.read(buffer);
            is.close();
            return buffer;
		}catch (Exception ee){
			sendErrorMessage(ee,  "can't open file '"+name+"' as '"+file+"'");
		}
		// null, rather than an empty array, signals a failed read.
		return null;
	}

	/**
	 * Returns the list of a directory (only text till yet).
	 * Used to return a file list for the "get complete text of a file"-request, when 
	 * the entry is a directory.
	 */
	public String getDirectoryList(java.io.File directory, String relativePath) throws Exception {
		StringBuffer result = new StringBuffer();
		if (directory.isDirectory() && directory.canRead()){
			// Defaults are written back into the fields on first use. The getters then return
			// them, not null.
			if (fileDateFormat == null) {
				fileDateFormat = "dd.MM.yyyy";
			}
			if (directoryTemplate == null) {
				directoryTemplate = "$$<FileName>";
			}
			java.text.SimpleDateFormat format = new java.text.SimpleDateFormat(fileDateFormat);
			String[] f_list = directory.list();
			for (int i = 0; i < f_list.length; i++) {
				// Exclusions match whole entry names exactly. Entries appear in the order the file
				// system lists them.
				if (Tools.indexOf(directoryListExceptions, f_list[i]) > -1){
					continue;
				}
				if (result.length() > 0){
					result.append('\n');
				}
				java.io.File file = new java.io.File(directory, f_list[i]);

				MExpressionTokenizer vartok = new MExpressionTokenizer(directoryTemplate);
				for ( ; vartok.hasMoreTokens() ; ){
					String token = vartok.nextToken();
					if (vartok.getType() == MExpressionTokenizer.ERROR){
						Tools.printError(this, vartok.getLastErrorMessage());
					}else if (vartok.getType() == MExpressionTokenizer.COMMAND){
						if (token.equals("FileName")){
							result.append(file.getName());
						}else if (token.equals("FileNameNoExt")){
							// A name that starts with its only dot loses everything: ".cfg"
							// becomes "".
							int index = file.getName().lastIndexOf('.');
							int index2 = file.getName().lastIndexOf('/');
							int index3 = file.getName().lastIndexOf('\\');
							if (index > index2 && index > index3){
								result.append(file.getName().substring(0, index));
							}else{
								result.append(file.getName());
							}
						}else if (token.equals("CurrentName")){
							result.append(directory.getName());
						}else if (token.equals("FilePath")){
							// The entry's path, joined to the listed directory's relative path.
							result.append(relativePath+"/"+file.getName());
						}else if (token.equals("CurrentPath")){
							// The listed directory's own relative path.
							result.append(relativePath);
						}else if (token.equals("FileDate")){
							result.append(format.format(new java.util.Date(file.lastModified())));
						}else if (token.equals("Directory")){
							result.append(file.isDirectory() ? "DIR" : "");
						}else if (token.equals("Attributes")){
							if (file.canRead()) {
								result.append("r");
							} else {
								result.append("_");
							}
							if (file.canWrite()) {
								result.append("w");
							} else {
								result.append("_");
							}
						}else if (token.equals("Size")){
							result.append(file.length());
						}else if (token.equals("Icon")){
							String mime = getEntryMimeType(relativePath+"/"+f_list[i]);
							if (mime.equals("x-directory/normal")){
								result.append(iconDirectoryClosedPrefix+mime);
							}else{
								result.append(iconFilePrefix+mime);
							}
						}else {
							// Any other token is asked from listeners once per entry. An
							// unanswered request appends "null".
							com.talsatra.common.awt.MAWTEvent ev = new com.talsatra.common.awt.MAWTEvent(this, "EXTERNVARIABLE.RECEIVEVALUE", "EXTERNVARIABLE.RECEIVEVALUE", token);
							ev.source = this;
							react(ev, ev.data);
							result.append(""+ev.data);
						}
					}else if (vartok.getType() == MExpressionTokenizer.STRING){
						result.append(token);
					}
				}
			}
		}
		return result.toString();
	}

	/**
	 * In case of a directory deletes the files and directories below it recursively. Otherwise it deletes itself.
	 */
	protected void deleteFileRecursive(java.io.File file) throws Exception {
		if (file.isDirectory()){
			// Children go first because File.delete() does not remove a non-empty directory.
			// Failed deletes are not reported.
			String fl[] = file.list();
			for (int i = 0; i < fl.length; i++) {
				deleteFileRecursive(new java.io.File(file, fl[i]));
			}
		}
		file.delete();
	}

	/**
	 * Deletes a file. This means recursively when file is directory
	 * @param name		The name of the file entry (realtive to the repository root)
	 */
	public void deleteEntry(String name){
		java.io.File file = null;
		try{
			file = resolveEntryName(name, false, false);
			if (askForPermissions){
				askForPermissions(file, true);
			}
			deleteFileRecursive(file);
		}catch(Exception ee){
			sendErrorMessage(ee,  "Can't delete entry '"+file+"'");
		}
	}

	/**
	 * Returns a tree - of file-names
	 *
	 * @param spez			list of paths to get from the repository.
	 * @param showNameOnly 	is this set true only the last name element of the requested files only is returned
	 *						i.e. "a/b/c" would result in "c" else it returns "a/b/c" 
	 * @param dirsOnly		is this set true all files get skipped you get only directories
	 */
	public Object getRepositoryTreeList(String spez, boolean showNameOnly, boolean dirsOnly){
		String[] f_list = Tools.stringToArray(spez);
		// Roots are sorted by name before listing, and so are children in the recursive step.
		Tools.sortStrings(f_list, 0, f_list.length-1);
		Vector result_vec = new Vector();
		for (int i = 0 ; i < f_list.length  ; ++i){
			try{
				String mime = getEntryMimeType(f_list[i]);
				String mime_simple = mime;
				String icon_closed = null;
				String icon_opened = null;
			
				java.io.File file = resolveEntryName(f_list[i], false);
				if (mime.equals("x-directory/normal")){
					icon_closed = iconDirectoryClosedPrefix+mime;
					icon_opened = iconDirectoryOpenedPrefix+mime;
				}else{
					if (dirsOnly){
						continue;
					}
					mime_simple = "application/octet-stream";
					icon_closed = iconFilePrefix+mime;
				}
				String file_name = f_list[i];
				if (showNameOnly){
					file_name = file.getName();
				}
				// Roots always get their subtree at treeListDepth. Only their children can become
				// load-on-need placeholders.
				result_vec.addElement(new Object[] {file_name, mime_simple, f_list[i], 
								// file_data
							null,
								// recursive file_data
							getRepositoryTreeInternal(file, treeListDepth, dirsOnly),
							icon_closed, icon_opened
						});
			}catch(Exception ee){
				sendErrorMessage(ee,  "can't access repository '"+f_list[i]+"'");
			}
		}
		Object[] result = new Object[result_vec.size()];
		result_vec.copyInto(result);
		return result;
	}

	/**
	 * Recursively get a file data as object suitable for a tree structure. 
	 * @param parent		file to list childs of
	 * @param depth			how deep should this tree be listed.
	 * @param dirsOnly		if this is set we get only directories
	 */
	protected Object[] getRepositoryTreeInternal(java.io.File parent, int depth, boolean dirsOnly) throws Exception{
		if (!parent.isDirectory()){
			return new Object[0];
		}
		// An unreadable directory throws. When nested, the parent's loop reports it and leaves
		// that entry out.
		if (!parent.canRead()){
			throw new java.io.IOException("No Permissions to read "+parent.getAbsolutePath());
		}
		String[] f_list = parent.list();
		Tools.sortStrings(f_list, 0, f_list.length-1);
		Vector result_vec = new Vector();

		// Remove the absolute part of the real path
		int abslength = new File(repositoryRoot).getAbsolutePath().length();

		for (int i = 0 ; i < f_list.length  ; ++i){
			try{
				String part = new File(parent, f_list[i]).getAbsolutePath();
				part = part.substring(abslength);
				// Runs of leading slashes collapse to one: "//a/b" becomes "/a/b".
				if (part.startsWith("/")){
					int index = 1;
					for ( ; index < part.length() && part.charAt(index) == '/' ; ++index){}
					part = part.substring(index-1);
				}
				String mime = getEntryMimeType(part);
				String mime_simple = mime;
				String icon_closed = null;
				String icon_opened = null;
				boolean is_dir = mime.equals("x-directory/normal"); 
				if (dirsOnly && !is_dir){
					continue;
				}
				Object sub_tree_data;
				
				// With a load-on-need mime set, directories at depth 0 or below get no children,
				// no icons and the marker mime. A GUI can request them later. Without it, depth is
				// ignored and the whole subtree is listed.
				if (mimeForLoadOnNeed != null && depth <= 0 && is_dir){
					sub_tree_data = new Object[]{};
					mime_simple = mimeForLoadOnNeed;
				}else{
					if (is_dir){
						icon_closed = iconDirectoryClosedPrefix+mime;
						icon_opened = iconDirectoryOpenedPrefix+mime;
					}else{
						mime_simple = "application/octet-stream";
						icon_closed = iconFilePrefix+mime;
					}
					// Each level lowers depth by one. With treeListDepth 1, the root's child
					// directories are expanded and their child directories become placeholders.
					sub_tree_data = getRepositoryTreeInternal(new File(parent, f_list[i]), 
							depth - 1,
							dirsOnly);
				}
				// Row layout: display name, mime (directories keep x-directory/normal, files get
				// application/octet-stream or the load-on-need mime), path, file data (always
				// null), children, closed icon, opened icon (null for files).
				result_vec.addElement(new Object[] {f_list[i], mime_simple, part, 
								// file_data
							null,
								// recursive file_data. Empty if the entry is loaded on need
							sub_tree_data, 
							icon_closed, icon_opened
						});
			}catch(Exception ee){
				sendErrorMessage(ee,  "can't access entry '"+f_list[i]+"' in '"+parent+"'!");
			}
		}
		Object[] result = new Object[result_vec.size()];
		result_vec.copyInto(result);
		return result;
	}

	/**
	 * Returns the receivable MAWT events.<BR><BR>
	 * <table>
	 * <tr><th> event-name </th><th> event-data type</th></tr>
	 * <tr><td>DELETEENTRY <td> java.lang.String	- name of the entry to delete (Relative to repository root</td></tr>
	 * <tr><td>GETREPOSITORYTREELIST <td> java.lang.String	- name of an entry to get treelist for (relative to repository-root)</td></tr>
	 * <tr><td>GETREPOSITORYTREELISTSHORTROOTS <td> java.lang.String	- name of an entry to get treelist for (roots shown by name only)</td></tr>
	 * <tr><td>GETREPOSITORYTREEDIRS <td>	java.lang.String	- name of an entry to get treelist for (only directories are listed)</td></tr>
	 * <tr><td>GETREPOSITORYTREEDIRSSHORTROOTS <td>	java.lang.String	- name of an entry to get treelist for (only directories are listed, roots shown by name only)</td></tr>
	 * <tr><td>STOREENTRY <td> java.util.Hashtable	- the data to store (keys are "filename" and "data" (InputStream, String, byte[]) - See {@link #storeEntry(java.util.Hashtable) storeEntry}</td></tr>
	 * <tr><td>GETREPOSITORYROOT <td> java.lang.Object	- an object to get the repository root</td></tr>
	 * <tr><td>SETREPOSITORYROOT <td> java.lang.Object	- an object to set the repository root</td></tr>
	 * <tr><td>GETDIRECTORYTEMPLATE <td> java.lang.Object	- an object to get the template of a file (See {@link #setDirectoryTemplate(java.lang.String) setDirectoryTemplate}) on entries in a list</td></tr>
	 * <tr><td>SETDIRECTORYTEMPLATE <td> java.lang.Object	- an object to set the template of a file (See {@link #setDirectoryTemplate(java.lang.String) setDirectoryTemplate}) on entries in a list</td></tr>
	 * <tr><td>SETFILEDATEFORMAT <td> java.lang.Object	- an object to set the fileformat (See {@link #setFileDateFormat(java.lang.String) setFileDateFormat}) in the file-list</td></tr>
	 * <tr><td>GETFILEDATEFORMAT <td> java.lang.Object	- an object to get the fileformat (See {@link #setFileDateFormat(java.lang.String) setFileDateFormat}) in the file-list</td></tr>
	 * <tr><td>SETICONFILEPREFIX <td> java.lang.Object	- the prefix of file-object-icon -names (See {@link #setIconFilePrefix(java.lang.String)})</td></tr>
	 * <tr><td>GETICONFILEPREFIX <td> java.lang.Object	- the prefix of file-object-icon -names (See {@link #setIconFilePrefix(java.lang.String)})</td></tr>
	 * <tr><td>SETICONDIRECTORYOPENEDPREFIX <td> java.lang.Object	- the prefix of icon-names of an opened directory (See {@link #setIconDirectoryOpenedPrefix(java.lang.String)})</td></tr>
	 * <tr><td>GETICONDIRECTORYOPENEDPREFIX <td> java.lang.Object	- the prefix of icon-names of an opened directory (See {@link #setIconDirectoryOpenedPrefix(java.lang.String)})</td></tr>
	 * <tr><td>SETICONDIRECTORYCLOSEDPREFIX <td> java.lang.Object	- the prefix of icon-names of a closed directory (See {@link #setIconDirectoryClosedPrefix(java.lang.String)})</td></tr>
	 * <tr><td>GETICONDIRECTORYCLOSEDPREFIX <td> java.lang.Object	- the prefix of icon-names of a closed directory (See {@link #setIconDirectoryClosedPrefix(java.lang.String)})</td></tr>
	 * <tr><td>GETMIMETYPE <td> java.lang.String	- name of the entry to get MIME - type for (Relative to repository root</td></tr>
	 * <tr><td>WRITEENTRYTOSTREAM <td> java.lang.String or java.util.Hashtable	- name of the entry to write to a stream (Relative to repository root) or a Hashtable with {outputstream, filename, version} as <code>OutputStream</code> to write to and java.lang.String as filename.</td></tr>
	 * <tr><td>OUTPUTSTREAM.RECEIVEVALUE <td> java.io.OutputStream	- a stream to use for output if no is set in WRITEENTRYTOSTREAM</td></tr>
	 * <tr><td>GETENTRYASTEXT <td>  java.lang.String or java.util.Hashtable	- name of the entry to get TEXT from (Relative to repository root) or a Hashtable with {filename, version}.</td></tr>
	 * <tr><td>GETENTRYASBYTES <td> java.lang.String or java.util.Hashtable	- name of the entry to get Bytes from (Relative to repository root) or a Hashtable with {filename, version}.</td></tr>
	 * <tr><td>SETGLOBALMIMETABLE <td> java.util.Hashtable	- a Hashtable to set the global mime table</td></tr>
	 * <tr><td>GETGLOBALMIMETABLE <td> java.lang.Object	- an object to get the global mime table</td></tr>
	 *
	 * <tr><th colspan="2">VERY IMPORTANT</th></tr>
	 * <tr><td>READENTRYPERM.RECEIVEVALUE <td> java.lang.String	- ask for read-permissions - See {@link #askForPermissions(java.io.File, boolean) askForPermissions}.
	 * 												The String data is the name of entry relative to #repositoryRoot. Value of ev.data has to be set of/to either one of 'true', 'false', '1' or '0'.
	 *												If it is "1" or "true" everything is ok. If it is "0" or "false", or no parent directory is allowed, reading the file throws an exception</td></tr>
	 * <tr><td>WRITEENTRYPERM.RECEIVEVALUE <td> java.lang.String	- ask for write-permissions - See {@link #askForPermissions(java.io.File, boolean) askForPermissions}. 
	 *												The data(of any event) is the name of entry relative to #repositoryRoot. Value of ev.data has to be set of/to either one of 'true', 'false', '1' or '0'.
	 *												If it is "1" or "true" everything is ok. If it is "0" or "false", or no parent directory is allowed, writing to the file throws an exception.
	 *												This may also occur if creating a file</td></tr>
	 * <tr><td>EXTERNVARIABLE.RECEIVEVALUE <td> java.lang.String	- ask external variables for the actual file list template. Since this is done for each file this event may stress up everything.
	 *	The data(of the event) is the name of the variable requested. Its value any Object with given response.</td></tr>
	 * 
	 * </table>
	 */
	@Override
	public String[] getReceivableMAWTEvents() {
		String[] ret = {
			"DELETEENTRY",
			"GETREPOSITORYTREELIST",
			"GETREPOSITORYTREELISTSHORTROOTS",
			"GETREPOSITORYTREEDIRS",
			"GETREPOSITORYTREEDIRSSHORTROOTS",
			"STOREENTRY",
			"GETREPOSITORYROOT",
			"SETREPOSITORYROOT",
			"SETGLOBALMIMETABLE",
			"GETGLOBALMIMETABLE",
			"READENTRYPERM.RECEIVEVALUE",
			"WRITEENTRYPERM.RECEIVEVALUE",
			"ERROR",
			"SETFILEDATEFORMAT",
			"GETFILEDATEFORMAT",
			"SETICONFILEPREFIX",
			"GETICONFILEPREFIX",
			"SETICONDIRECTORYOPENEDPREFIX",
			"GETICONDIRECTORYOPENEDPREFIX",
			"SETICONDIRECTORYCLOSEDPREFIX",
			"GETICONDIRECTORYCLOSEDPREFIX",
			"SETDIRECTORYTEMPLATE",
			"GETDIRECTORYTEMPLATE",
			"GETMIMETYPE",
			"WRITEENTRYTOSTREAM",
			"OUTPUTSTREAM.RECEIVEVALUE",
			"GETENTRYASTEXT",
			"GETENTRYASBYTES",
			"EXTERNVARIABLE.RECEIVEVALUE"
		};
		// The superclass events come first in the combined list.
		String[] other = super.getReceivableMAWTEvents();
		ret = (String[])Tools.concatenate(other, ret);
		return ret;
	}
	@Override
	public void react(MAWTEvent ev) {
		// Each handled event is passed on with its result through react(ev, value). Getters also
		// leave the result in ev.data for the sender.
		if (ev.eventname.equals("DELETEENTRY") && ev.data != null){
			deleteEntry(ev.data.toString());
			react(ev, ev.data);
		}else if (ev.eventname.equals("GETREPOSITORYROOT")){
			react(ev, repositoryRoot);
			ev.data = repositoryRoot;
		}else if (ev.eventname.equals("SETREPOSITORYROOT") && ev.data != null){
			repositoryRoot = ev.data.toString();
			react(ev, ev.data);
		}else if (ev.eventname.equals("GETDIRECTORYTEMPLATE")){
			react(ev, directoryTemplate);
			ev.data = directoryTemplate;
		}else if (ev.eventname.equals("SETDIRECTORYTEMPLATE") && ev.data != null){
			setDirectoryTemplate(ev.data.toString());
			react(ev, ev.data);
		}else if (ev.eventname.equals("GETFILEDATEFORMAT")){
			react(ev, fileDateFormat);
			ev.data = fileDateFormat;
		}else if (ev.eventname.equals("SETFILEDATEFORMAT") && ev.data != null){
			setFileDateFormat(ev.data.toString());
			react(ev, ev.data);
		}else if (ev.eventname.equals("GETICONFILEPREFIX")){
			react(ev, iconFilePrefix);
			ev.data = iconFilePrefix;
		}else if (ev.eventname.equals("SETICONFILEPREFIX") && ev.data != null){
			setIconFilePrefix(ev.data.toString());
			react(ev, ev.data);
		}else if (ev.eventname.equals("GETICONDIRECTORYOPENEDPREFIX")){
			react(ev, iconDirectoryOpenedPrefix);
			ev.data = iconDirectoryOpenedPrefix;
		}else if (ev.eventname.equals("SETICONDIRECTORYOPENEDPREFIX") && ev.data != null){
			setIconDirectoryOpenedPrefix(ev.data.toString());
			react(ev, ev.data);
		}else if (ev.eventname.equals("GETICONDIRECTORYCLOSEDPREFIX")){
			react(ev, iconDirectoryClosedPrefix);
			ev.data = iconDirectoryClosedPrefix;
		}else if (ev.eventname.equals("SETICONDIRECTORYCLOSEDPREFIX") && ev.data != null){
			setIconDirectoryClosedPrefix(ev.data.toString());
			react(ev, ev.data);
		}else if (ev.eventname.equals("GETREPOSITORYTREELIST") && ev.data != null){
			Object data = getRepositoryTreeList(ev.data.toString(), false, false);
			react(ev, data);
			ev.data = data;
		}else if (ev.eventname.equals("GETREPOSITORYTREELISTSHORTROOTS")  && ev.data != null){
			Object data = getRepositoryTreeList(ev.data.toString(), true, false);
			react(ev, data);
			ev.data = data;
		}else if (ev.eventname.equals("GETREPOSITORYTREEDIRS") && ev.data != null){
			Object data = getRepositoryTreeList(ev.data.toString(), false, true);
			react(ev, data);
			ev.data = data;
		}else if (ev.eventname.equals("GETREPOSITORYTREEDIRSSHORTROOTS")  && ev.data != null){
			Object data = getRepositoryTreeList(ev.data.toString(), true, true);
			react(ev, data);
			ev.data = data;
		}else if (ev.eventname.equals("STOREENTRY") && ev.data != null){
			storeEntry((Hashtable)ev.data);	
			react(ev, ev.data);
		}else if (ev.eventname.equals("GETMIMETYPE") && ev.data != null){
			Object data = getEntryMimeType(ev.data.toString());
			react(ev, data);
			ev.data = data;
		}else if (ev.eventname.equals("WRITEENTRYTOSTREAM") && ev.data != null){
			try{
				Object version = null;
				java.io.OutputStream output = null;
				String filename;
				if (ev.data instanceof Hashtable){
					Hashtable dat = (Hashtable)ev.data;
					output = (java.io.OutputStream)dat.get("outputstream");
					filename = (String)dat.get("filename");
					version = dat.get("version");
				}else{
					filename = ev.data.toString();
				}
				// Without a stream in the Hashtable, listeners are asked for one. If none answers,
				// the write fails inside writeEntryToStream and is reported as ERROR.
				if (output == null){
					com.talsatra.common.awt.MAWTEvent ev_out = new com.talsatra.common.awt.MAWTEvent(this, "OUTPUTSTREAM.RECEIVEVALUE", "OUTPUTSTREAM.RECEIVEVALUE", null);
					ev_out.source = this;
					react(ev_out, ev_out.data);
					output = (java.io.OutputStream)ev_out.data;
				}
				writeEntryToStream(getFileNameWithVersion(filename, version), output);
			} catch (Exception ee) {
				Tools.printErrorStack(ee, "Can't write entry to stream.");
			}
			// Forwarded even when writing failed.
			react(ev, ev.data);
		}else if (ev.eventname.equals("GETENTRYASTEXT") && ev.data != null){
			String filename;
			if (ev.data instanceof Hashtable){
				filename = getFileNameWithVersion((String)((Hashtable)ev.data).get("filename"), ((Hashtable)ev.data).get("version"));
			}else{
				filename = ev.data.toString();
			}
			Object data = getEntryAsText(filename);
			react(ev, data);
			ev.data = data;
		}else if (ev.eventname.equals("GETENTRYASBYTES") && ev.data != null){
			String filename;
			if (ev.data instanceof Hashtable){
				filename = getFileNameWithVersion((String)((Hashtable)ev.data).get("filename"), ((Hashtable)ev.data).get("version"));
			}else{
				filename = ev.data.toString();
			}
			Object data = getEntryAsBytes(filename);
			react(ev, data);
			ev.data = data;
		}else if (ev.eventname.equals("SETGLOBALMIMETABLE") && ev.data instanceof Hashtable){
			setGlobalMimeTable((Hashtable)ev.data);
			react(ev, ev.data);
		}else if (ev.eventname.equals("GETGLOBALMIMETABLE") && ev.data != null){
			Object data = getGlobalMimeTable();
			react(ev, data);
			ev.data = data;
		}else{
			super.react(ev);
		}
	}

	protected void sendErrorMessage(Object exc, String err){
		// Listeners receive the exception text and the message joined by ":".
		com.talsatra.common.awt.MAWTEvent ev = new com.talsatra.common.awt.MAWTEvent(this, "ERROR", "ERROR", exc+":"+err);
		ev.source = this;
		react(ev, ev.data);
	}
}
