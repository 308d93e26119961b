// Stand-in for the outside vudroid PDF renderer (native code, not in any registry):
// opens documents with Apache PDFBox instead.
package org.vudroid.pdfdroid.codec;

import java.io.File;
import java.io.IOException;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;

public class PdfContext {

	public PdfContext() {
	}

	/** Opens the PDF at path, or returns null when it cannot be read. */
	public PDDocument openDocument(String path) {
		if (path == null) {
			return null;
		}
		try {
			return Loader.loadPDF(new File(path));
		} catch (IOException e) {
			return null;
		}
	}
}
