package com.talsatra.scotty;

import com.talsatra.common.tnmcore.Configuration;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Image;

/***********************************************************************************************************************
 * <p>
 * Title: PluginFileReader
 * 
 * <p>
 * Description: PluginFileReader is a helper class, that is used to read the resource files that ship together with a
 * plugin.
 */
public class PluginFileReader {
	public static BufferedReader openReader(String fname) throws Exception {
		return new BufferedReader(new InputStreamReader(openInputStream(fname)));
	}

	public static InputStream openInputStream(String fname) throws Exception {
		System.err.println("Loading: " + fname);
		return Class.forName("com.talsatra.scotty.PluginFileReader").getResourceAsStream(fname);
	}

	public static boolean checkForResource(String fname) {
		try {
			InputStream is = openInputStream(fname);
			if (is == null)
				return false;
			is.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static Image readImage(Device device, String fname) throws Exception {
		InputStream is = openInputStream(fname);
		Image res = new Image(device, is);
		if (is != null)
			is.close();
		return res;
	}

	public static String readSingleLine(String fname) throws Exception {
		BufferedReader br = openReader(fname);
		String res = br.readLine();
		br.close();
		return res;
	}

	// Reads the non-empty, trimmed lines of a resource; returns null if there are none.
	public static String[] readList(String fname) throws Exception {
		Vector data = new Vector();
		BufferedReader br = openReader(fname);
		String line = "";

		while ((line = br.readLine()) != null) {
			line = line.trim();
			if (line.length() > 0)
				data.addElement(line);
		}
		br.close();
		if (data.size() > 0) {
			String res[] = new String[data.size()];
			data.copyInto(res);
			return res;
		} else
			return null;
	}

	// Reads a configuration file.
	public static Configuration readConfiguration(String fname) throws Exception {
		return Configuration.readConfiguration(openInputStream(fname));
	}
}
