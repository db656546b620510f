/*
 * Opens a named resource as a stream, trying the classpath first and then fixed directories
 * relative to the working directory, and throws IllegalStateException when no readable file is
 * found.
 */
package org.valrenor.belote;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class ResourceLoader {
    private ResourceLoader() {}
    
	public synchronized static InputStream openResource(String filename) {
		InputStream rsc = ResourceLoader.class.getClassLoader().getResourceAsStream(filename);
		if (rsc!=null) return rsc;
		// The fallback order is engine test resources, engine main resources, then
		// src/test/resources; the error message names only the first and last of these.
		File tgtfile = new File(new File("engine/src/test/resources"), filename);
		if (!tgtfile.exists()) {
			String path = tgtfile.getAbsolutePath();
			tgtfile = new File(new File("engine/src/main/resources"), filename);
			if (!tgtfile.exists()) {
				tgtfile = new File(new File("src/test/resources"), filename);
				if (!tgtfile.exists()) throw new IllegalStateException("This file cannot be found. filename="+filename+", tried "+tgtfile.getAbsolutePath()+" and "+path);
			}
		}
		if (!tgtfile.canRead()) {
			throw new IllegalStateException("Can't access file. fileName="+tgtfile.getAbsolutePath());
		}
		try {
			return new FileInputStream(tgtfile);
		} catch (FileNotFoundException e) {
			throw new IllegalStateException();
		}
	}
}
