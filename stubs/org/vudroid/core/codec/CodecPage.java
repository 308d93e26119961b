// Stand-in for the outside vudroid PDF renderer (native code, not in any registry):
// one page of a document, rendered to a Bitmap by Apache PDFBox.
package org.vudroid.core.codec;

import android.graphics.Bitmap;
import android.graphics.RectF;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;

public class CodecPage {
	private final PDDocument document;
	private final int pageIndex;

	public CodecPage(PDDocument document, int pageIndex) {
		this.document = document;
		this.pageIndex = pageIndex;
	}

	/** Media box width in points (page /Rotate ignored). */
	public int getWidth() {
		return Math.round(document.getPage(pageIndex).getMediaBox().getWidth());
	}

	/** Media box height in points (page /Rotate ignored). */
	public int getHeight() {
		return Math.round(document.getPage(pageIndex).getMediaBox().getHeight());
	}

	/**
	 * Renders the part of the page given by pageSliceBounds (fractions 0..1 of the page)
	 * stretched to exactly width x height pixels, on white.
	 */
	public Bitmap renderPdfBitmap(int width, int height, RectF pageSliceBounds) {
		PDPage page = document.getPage(pageIndex);
		// PDFBox draws the crop box, turned by the page's /Rotate.
		PDRectangle box = page.getCropBox();
		boolean turned = page.getRotation() % 180 != 0;
		float pageW = turned ? box.getHeight() : box.getWidth();
		float pageH = turned ? box.getWidth() : box.getHeight();

		// Size in pixels the whole page would have so that the slice fills width x height.
		float fullW = width / (pageSliceBounds.right - pageSliceBounds.left);
		float fullH = height / (pageSliceBounds.bottom - pageSliceBounds.top);

		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		try {
			g.setBackground(Color.WHITE);
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, width, height);
			g.translate(-pageSliceBounds.left * fullW, -pageSliceBounds.top * fullH);
			new PDFRenderer(document).renderPageToGraphics(pageIndex, g, fullW / pageW, fullH / pageH);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} finally {
			g.dispose();
		}

		int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
