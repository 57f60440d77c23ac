/*
 * Keeps typed preferences as strings in a Properties map that is loaded from an XML file and
 * written back to it. The constructor reads the file only if it exists. Getters parse the stored
 * string and return the caller's default when the key is absent or the text does not parse. Put
 * methods change only the in-memory map and return this so calls can be chained; nothing reaches
 * disk until save().
 */
package app.core2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

public class PrefsStore {
	public Properties properties = null;
	public File file = null;
	
	public PrefsStore(String path) {
		properties = new Properties();
		file = new File(path);
		if (!file.exists()) return;
		// A load failure is swallowed, so the store starts empty or partly filled.
		try {properties.loadFromXML(new FileInputStream(file));} catch (Exception e) {}                        
	}
	public boolean save() {
		// Rewrites the whole file from the map; an I/O error returns false instead of throwing.
		try (FileOutputStream out = new FileOutputStream(file)) {properties.storeToXML(out,"");} catch (Exception e) {return false;}
		return true;
	}	
	public boolean getBoolean(String key, boolean defValue) {
		if (!properties.containsKey(key)) return defValue;
		// Only the exact text "true" gives true, so a stored "TRUE" or "1" reads as false.
		return "true".equals(properties.getProperty(key)) ? true:false;
	}		
	public int getInt(String key, int defValue) {
		if (!properties.containsKey(key)) return defValue;		
		try {
			return Integer.valueOf(properties.getProperty(key));		
		} catch (Exception e) {return defValue;}
	}
	public int [] getIntArray(String key, int defValue[]) {
		if (!properties.containsKey(key)) return defValue;	
		String value = properties.getProperty(key);
		// Arrays are stored as "[a:b:c]"; text without both brackets returns the default.
		if (value.length()<2 || value.charAt(0) !='[' || value.charAt(value.length()-1)!=']') return defValue;
		String[] split = value.substring(1, value.length()-1).split(":");
		// Both "[]" and "[:]" give an empty array; "[:]" splits to zero elements.
		if (split.length==0 || value.length()==2) return new int[0];				
		try {
			int out[] = new int[split.length];			
			// Any element that is not an integer, as in "[1:x]", makes the method return the
			// default.
			for (int i=0;i<split.length;i++) out[i] = Integer.valueOf(split[i]);
			return out;
		} catch (Exception e) {}
		return defValue;
	}
	public long getLong(String key, long defValue) {
		if (!properties.containsKey(key)) return defValue;
		try {
			return Long.valueOf(properties.getProperty(key));		
		} catch (Exception e) {return defValue;}		
	}
	public PrefsStore putBoolean(String key, boolean value) {	
		properties.setProperty(key, String.valueOf(value)); return this;
		
	}
	public PrefsStore putInt(String key, int value) {			
			return putString(key, ""+value);		
	}	
	public PrefsStore putIntArray(String key, int values[]) {			
		StringBuffer buffer = new StringBuffer();
		buffer.append("[");
		// For example, {1,2,3} becomes "[1:2:3]", the form getIntArray parses.
		for (int i=0; i<values.length;i++) buffer.append(values[i]+(i<values.length-1?":":""));
		return putString(key, buffer.append("]").toString());		
	}
	public PrefsStore putLong(String key, long value) {
		return putString(key, ""+value);	
		
	}
	public PrefsStore putString(String key, String value) {			
		properties.setProperty(key,value); return this;
		
	}	 
}
