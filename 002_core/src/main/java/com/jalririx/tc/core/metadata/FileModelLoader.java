/*
 * Loads data model XML into a MetaCache, either from a Model directory under the given path or,
 * when that directory is absent, from the Resource.zip archive there. loadAll parses every file or
 * entry whose name contains .processed.xml, while loadCore parses only three named models. Each
 * document is handed to MetaCache.processDocument. InitializeIds runs once after all documents are
 * in, so it sees the whole model.
 */
package com.jalririx.tc.core.metadata;

import com.jalririx.tc.core.log.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public final class FileModelLoader {
	private static final String DATAMODEL_SUFFIX = ".processed.xml";
	private static final String RESOURCE_FILENAME = "Resource.zip";
	private static final String DATAMODEL_FILENAME = "Model";

	    
    public static MetaCache loadAll(String dirPath)  {
    	
        MetaCache cache = new MetaCache();
        
        // The directory takes precedence; the archive is read only when the directory does not
        // exist.
        File modelDirInputDir = new File(dirPath, DATAMODEL_FILENAME);        
        if (modelDirInputDir.exists()) {
        	
	        for (String fileName : modelDirInputDir.list()) {
	            if (fileName.contains(DATAMODEL_SUFFIX)) {
	            	parseXmlFile(cache, (new File(modelDirInputDir, fileName)).getAbsolutePath());
	            }
	        }	        
        }
        else {
        	String resourcePath = dirPath + File.separator + RESOURCE_FILENAME;
        	
			try {
				try (ZipFile zipFile = new ZipFile(resourcePath);
						ZipInputStream zipInput = new ZipInputStream(new BufferedInputStream(new FileInputStream(resourcePath)))) {
					ZipEntry entry = null;
					while ((entry = zipInput.getNextEntry()) != null) {
						if (entry.isDirectory()) {
							continue;
						}
						// A name match anywhere in the entry path counts, e.g.
						// Model/stcCore.processed.xml.
						if (entry.getName().contains(DATAMODEL_SUFFIX)) {
							try (InputStream entryStream = zipFile.getInputStream(entry)) {
								parseXmlFile(cache, entryStream);
							}
						}
					}
					zipInput.closeEntry();
				}

			} catch (IOException e) {
				// A read error is only logged; the cache still gets its ids initialized and is
				// returned with whatever was parsed before the failure.
				e.printStackTrace();
				Log.error("Read zip file failed.");
			}
        }
        
        cache.InitializeIds();
        
        return cache;
    }

    public static MetaCache loadCore(String dirPath) {

        MetaCache cache = new MetaCache();
        
        File modelDir = new File(dirPath, DATAMODEL_FILENAME);
        // These are parsed in this order, and each one must be found for the zip branch to
        // succeed.
        String[] requiredModels = {
				 "stcFramework", "stcCore", "stcServerManager",
				};
        
        if (modelDir.exists()) {
        	
	        for (int i = 0; i < requiredModels.length; ++i) {        	
	        	// A missing file here is not fatal: parseXmlFile catches the IOException, prints
	        	// it, and the loop goes on.
	        	parseXmlFile(cache, (new File(modelDir, requiredModels[i] + DATAMODEL_SUFFIX)).getAbsolutePath());
	        }
        }
    	else {
    		for (int i = 0; i < requiredModels.length; ++i) {
        		String fileName = requiredModels[i];
        		String fullName = fileName + DATAMODEL_SUFFIX;
        		String resourcePath = dirPath + File.separator + RESOURCE_FILENAME;
				InputStream inputStream;
				try {
					// The archive is reopened and scanned once for each model.
					inputStream = readSpecifiedFileFromZip(resourcePath, fullName);				
					if (inputStream != null) {
						parseXmlFile(cache, inputStream);
						
					} else {
						Log.error("Can't read the required data model proxy: " + requiredModels[i]);
						// Returning null aborts the whole load, so callers must handle a null
						// cache; any models parsed so far are dropped.
						return null;
					}
				} catch (IOException e) {
					Log.error("Can't read the required data model proxy: " + requiredModels[i]);
					e.printStackTrace();
					return null;
				}
        	}
    	}

        cache.InitializeIds();
        
        return cache;
    }

    // Parser that does not resolve external entities or load external DTDs.
    private static SAXBuilder createBuilder() {
    	SAXBuilder builder = new SAXBuilder();
    	builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
    	builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    	builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    	return builder;
    }

    /**
     * Parse and I/O errors are printed and swallowed, so one bad document is skipped and the
     * calling loop keeps going.
     */
    private static void parseXmlFile(MetaCache cache,String filePathOnDisk) {
    	
		Document doc;
		try {
			doc = createBuilder().build(new File (filePathOnDisk));
			cache.processDocument(doc);
		} catch (JDOMException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    
    private static void parseXmlFile(MetaCache cache, InputStream stream) {
    	
		Document doc;
		try {
			doc = createBuilder().build(stream);
			cache.processDocument(doc);
		} catch (JDOMException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    
	/**
	 * @param zipFile      The name of this file contains path, like:
	 *                     "/opt/resource.zip".
	 * @param fileName     The name of file will read from zip file, like:
	 *                     "/dummy/file".
	 *
	 * @return InputStream The input stream of the specified file in zip file.
	 */	
	public static InputStream readSpecifiedFileFromZip(String zipFile,
			String fileName) throws IOException {
		// The first non-directory entry whose name contains fileName wins, and null is returned
		// when none matches. The entry is read whole, so the zip file is closed before returning.
		try (ZipFile zipMainFile = new ZipFile(zipFile);
				ZipInputStream zipInput = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)))) {
			ZipEntry entry = null;	
			while ((entry = zipInput.getNextEntry()) != null) {			
				if (entry.isDirectory()) {
					continue;
				}
				if (entry.getName().contains(fileName)) {				
					try (InputStream entryStream = zipMainFile.getInputStream(entry)) {
						return new ByteArrayInputStream(entryStream.readAllBytes());
					}
				}
			}
			return null;
		}
	}
}
