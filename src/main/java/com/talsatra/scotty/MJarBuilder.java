package com.talsatra.scotty;

import com.talsatra.common.awt.MContainer;
import com.talsatra.common.awt.MInvisibleComponent;
import com.talsatra.common.awt.MLayoutComponent;
import com.talsatra.common.awt.MSContainer;
import com.talsatra.common.awt.MVisibleComponent;
import com.talsatra.common.tnmcore.Configuration;
import com.talsatra.common.tnmcore.Tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

// Helper class for adding various objects including classes to the SCOTTy jar-file.
public class MJarBuilder {
	private static void addFileToZIP(String fileentry, String filename, ZipOutputStream zipstream) {
		try {
			ZipEntry ze = new ZipEntry(fileentry);
			FileInputStream fi = new FileInputStream(filename);
			byte dat[] = new byte[fi.available()];
			fi.read(dat);
			fi.close();
			ze.setSize(dat.length);
			ze.setTime(System.currentTimeMillis());
			zipstream.putNextEntry(ze);
			zipstream.write(dat, 0, dat.length);
		} catch (Exception e) {
			Tools.printError(e, "Can't write jar-entry: " + fileentry);
		}
	}

	private static String findPathToClass(String clname) {
		String cp = System.getProperty("java.class.path");
		String ps = System.getProperty("path.separator");
		StringTokenizer st = new StringTokenizer(cp, ps);
		File f;
		while (st.hasMoreTokens()) {
			String template = st.nextToken();
			f = new File(new File(template), clname);
			if (f.exists())
				return f.toString();
		}

		return null;
	}

	// Adds determined default classes to the given table.
	private static void addDefaultClasses(Class cl, Hashtable classtable, Hashtable local_classes, Configuration cfg) {
		if (cl.getName().startsWith("java")) {
			return;
		}
		if (cl != MLayoutComponent.class)
			addDefaultClasses(cl.getSuperclass(), classtable, local_classes, cfg);

		String cname = cl.getName();
		classtable.put(cname, cname);
		// Also add the first anonymous inner class, if there is one.
		try {
			String cln = Class.forName(cname + "$1").getName();
			classtable.put(cln, cln);
		} catch (Exception e) {
		}

		// Process some special classes..
		String classlist = (String) cfg.get(cname);
		if (classlist == null) {
			return;
		}

		StringTokenizer st = new StringTokenizer(classlist);
		while (st.hasMoreTokens()) {
			String cn = st.nextToken();
			try {
				Class c = Class.forName(cn);
				if (MLayoutComponent.class.isAssignableFrom(c)) {
					findAllClassesForComponentTree((MLayoutComponent) c.newInstance(), classtable, local_classes, cfg);
				} else {
					classtable.put(cn, cn);
				}
			} catch (Throwable exc) {
				classtable.put(cn, cn);
			}
		}
	}

	// Builds a complete table of all classes used directly or indirectly inside
	// the given component tree.
	private static Hashtable findAllClassesForComponentTree(MLayoutComponent comp, Hashtable classtable, Hashtable local_classes, Configuration cfg) {
		if (comp == null)
			return classtable;

		Class comp_class = comp.getClass();
		// Was this component already processed before?
		if (local_classes.get(comp_class.getName()) == null) {
			local_classes.put(comp_class.getName(), comp_class);
			addDefaultClasses(comp_class, classtable, local_classes, cfg);

			Class cl_imported = getBeanClass(comp);
			if (!cl_imported.equals(comp_class)) {
				local_classes.put(cl_imported.getName(), cl_imported);
				addDefaultClasses(cl_imported, classtable, local_classes, cfg);
			}

			try {
				// Try to add the internal component class.
				if (comp instanceof MVisibleComponent) {
					String iname = ((MVisibleComponent) comp).getInternalComponent().getClass().getName();
					if (iname.startsWith(""))
						classtable.put(iname, iname);
				}
			} catch (Exception exc) {
			}
		}

		try {
			// Try to add the container layout class.
			if (comp instanceof MContainer) {
				if (((MContainer) comp).getLayout() != null) {
					String lname = ((MContainer) comp).getLayout().getClass().getName();
					if (lname.startsWith(""))
						classtable.put(lname, lname);
				}

				MLayoutComponent[] children = ((MContainer) comp).getMLayoutComponents();
				if (children != null) {
					for (int u = 0; u < children.length; u++) {
						findAllClassesForComponentTree(children[u], classtable, local_classes, cfg);
					}
				}
			}
		} catch (Exception exc) {
		}

		try {
			// Process the invisible child components.
			if (comp instanceof MSContainer) {
				MInvisibleComponent[] children = ((MSContainer) comp).getMInvisibleComponents();
				if (children != null) {
					for (int u = 0; u < children.length; u++) {
						findAllClassesForComponentTree(children[u], classtable, local_classes, cfg);
					}
				}
			}
		} catch (Exception exc) {
		}

		return classtable;
	}

	/**
	 * Returns the class of the bean given by bean. If the bean parameter is an
	 * instance of the MInvisibleBeanImport class, the class of the object
	 * returned by its getBean() method is returned. Otherwise, or if that call
	 * fails, the method returns bean.getClass().
	 */
	protected static Class getBeanClass(Object bean) {
		Class ret = bean.getClass();
		String class_name = ret.getName();
		if (class_name.equals("") || class_name.equals("com.talsatra.common.ibt.MInvisibleBeanImport")) {
			try {
				Method m = bean.getClass().getMethod("getBean", Scotty.NOTYPES);
				Object beanObj;
				beanObj = m.invoke(bean, Scotty.NOARGS);
				return beanObj.getClass();
			} catch (Throwable e) {
			}
		}
		return ret;
	}

	private static void addClassToZIP(String classname, ZipOutputStream zo) {
		String filename = classname.replace('.', '/') + '.' + "class";
		String classpath = findPathToClass(filename);
		addFileToZIP(filename, classpath, zo);
	}

	public static void createJarFile(Configuration cfg, String filename, Vector basefiles, String baseclass, Hashtable extraclasses) throws Exception {
		FileOutputStream fo = new FileOutputStream(filename);
		ZipOutputStream zo = new ZipOutputStream(fo);
		// At first process the basic classes (defaultclasses).
		StringTokenizer st = new StringTokenizer(cfg.get("defaultclasses").toString());
		// This is a global table of all found classes.
		Hashtable globalClassTable = new Hashtable();
		while (st.hasMoreTokens()) {
			String data = st.nextToken();
			globalClassTable.put(data, data);
		}
		st = new StringTokenizer(cfg.get(baseclass).toString());
		while (st.hasMoreTokens()) {
			String data = st.nextToken();
			globalClassTable.put(data, data);
		}

		Hashtable local_classes = new Hashtable();
		for (int i = 0; i < basefiles.size(); i++) {
			Hashtable classtable = findAllClassesForComponentTree((MLayoutComponent) basefiles.elementAt(i), new Hashtable(), local_classes, cfg);
			Enumeration lenum = classtable.keys();
			while (lenum.hasMoreElements()) {
				String k = lenum.nextElement().toString();
				if (globalClassTable.get(k) == null) {
					globalClassTable.put(k, classtable.get(k));
				}
			}
		}

		// Now we have a table with all found classes. So add all classes.
		Enumeration genum = globalClassTable.keys();
		while (genum.hasMoreElements()) {
			addClassFromClasspathToZTIP(genum.nextElement().toString(), zo);
		}

		// Finally add the extra entries given as raw bytes.
		if (extraclasses != null) {
			Enumeration cn = extraclasses.keys();
			while (cn.hasMoreElements()) {
				String cname = (String) cn.nextElement();
				byte[] dat = (byte[]) extraclasses.get(cname);
				ZipEntry ze = new ZipEntry(cname);
				ze.setSize(dat.length);
				ze.setTime(System.currentTimeMillis());
				zo.putNextEntry(ze);
				zo.write(dat, 0, dat.length);
			}
		}
		zo.close();
		fo.flush();
		fo.close();
	}

	private static void addClassFromClasspathToZTIP(String classname, ZipOutputStream zo) throws Exception {
		ClassLoader cl = new MJarBuilder().getClass().getClassLoader();
		String filename = classname.replace('.', '/') + '.' + "class";
		InputStream ins = cl.getResourceAsStream(filename);
		if (ins == null) {
			Tools.printError(null, "Can't find class: " + classname);
			return;
		}
		ZipEntry ze = new ZipEntry(filename);
		ByteArrayOutputStream buff = new ByteArrayOutputStream();
		int b = 0;
		while ((b = ins.read()) != -1) {
			buff.write(b);
		}
		buff.close();
		byte[] dat = buff.toByteArray();

		ze.setSize(dat.length);
		ze.setTime(System.currentTimeMillis());
		zo.putNextEntry(ze);
		zo.write(dat, 0, dat.length);
	}
}
