// Stand-in for the outside vudroid PDF renderer (native code, not in any registry):
// holds a document opened with Apache PDFBox and hands out its pages.
package org.vudroid.core;

import android.net.Uri;

import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.vudroid.core.codec.CodecPage;
import org.vudroid.pdfdroid.codec.PdfContext;

public class DecodeServiceBase {
	private final PdfContext context;
	private PDDocument document;

	public DecodeServiceBase(PdfContext context) {
		this.context = context;
	}

	/** Opens a file Uri; on failure the service stays closed (no pages). */
	public void open(Uri uri) {
		document = context.openDocument(uri.getPath());
	}

	/** Returns the page, or null when no document is open or the number is out of range. */
	public CodecPage getPage(int pageNumber) {
		if (document == null || pageNumber < 0 || pageNumber >= document.getNumberOfPages()) {
			return null;
		}
		return new CodecPage(document, pageNumber);
	}

	/** Closes the document; afterwards there are no pages. */
	public void recycle() {
		if (document != null) {
			try {
				document.close();
			} catch (IOException e) {
				// nothing is left to release
			}
			document = null;
		}
	}

	public int getPageCount() {
		return document == null ? 0 : document.getNumberOfPages();
	}
}
