/*
 * Draws a string with an AWT font into a one-bit Bitmap sized for a target resolution. Each
 * drawing method scales the font or the graphics by dpi / 72, measures the text against the shared
 * fontRenderContext, and allocates a binary image into the field target. It then draws the
 * baseline at the line's ascent and passes the image to BufferedImageConverter.convertToRaster,
 * which builds the Bitmap. Each also lowers the caller's point.y by that baseline offset. When the
 * system property pjaEnabled is "yes", images come from PJABufferedImageUtil instead of the
 * BufferedImage constructor.
 */
package com.selverix.imaging.util.raster;

import com.selverix.d2e.util.PJABufferedImageUtil;
import com.selverix.d2e.util.debug.Debug;
import com.selverix.d2e.util.debug.DebugContext;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.font.LineMetrics;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * <p/>
 * Create rastered images from strings and font attributes using AWT Font capabilities.
 * 
 */
public class AwtFontRasterizer {
	private static final DebugContext debugContext = Debug
			.getDC("com.selverix.d2e.util.raster.AwtFontRasterizer.getTextRaster");

	/**
	 * Points per inch: a point size times targetDpi / 72 gives pixels.
	 */
	private static final int pointsPerInch = 72;

	/**
	 * Taken once per instance from the graphics of a 1-by-1 binary image; every text measurement
	 * runs against it.
	 */
	private FontRenderContext fontRenderContext = createFontRenderContext();

	/**
	 * Cleared and replaced by every drawing call, so all calls on one instance share it.
	 */
	private BufferedImage target = null;

	private final FontRenderContext createFontRenderContext() {
		BufferedImage workbuf = null;
		FontRenderContext fcl = null;
		if ("yes".equalsIgnoreCase(System.getProperty("pjaEnabled"))) {
			PJABufferedImageUtil buf = new PJABufferedImageUtil();
			workbuf = (BufferedImage) buf
					.getPJABufferedImageObject(1, 1,
							BufferedImage.TYPE_BYTE_BINARY);
			fcl = workbuf.createGraphics().getFontRenderContext();
		} else {
			workbuf = new BufferedImage(1, 1, BufferedImage.TYPE_BYTE_BINARY);
			fcl = workbuf.createGraphics().getFontRenderContext();
		}

		return fcl;
	}

	public Bitmap rasterizeScaled(Font font, float finalFontSize,
			String text, int targetDpi, int targetWidth, Point point) {
		DebugContext dc = debugContext;
		dc.entry();
		if (dc.isEnabled(9)) {
			dc.log(9, "font=" + font.getFontName() + " : text="
					+ text + " : targetDpi=" + targetDpi + " : targetWidth="
					+ targetWidth + " : point=" + point);
		}
		Font f = font;
		float fcx = 1.0f;
		float origSize = f.getSize2D();
		if (origSize != finalFontSize) {
			fcx = finalFontSize / origSize;
		}
		float scl = fcx;
		// Example: a 12 pt font asked for at 18 pt and 300 dpi gives fcx 1.5 and scl 1.5 × 300 /
		// 72 = 6.25.
		scl *= targetDpi / (float) pointsPerInch;
		Font font2 = f.deriveFont(AffineTransform.getScaleInstance(scl, scl));
		Rectangle2D rtbd = font2.getStringBounds(text, fontRenderContext);
		int w = targetWidth;
		// For non-empty text whose string bounds have zero width or height, TextLayout bounds
		// replace them, and w starts from that width instead of targetWidth.
		if (rtbd != null && text.length() > 0
				&& (rtbd.getBounds().getHeight() == 0.0
				|| rtbd.getBounds().getWidth() == 0.0)) {
			TextLayout layout = new TextLayout(text, font2, fontRenderContext);
			rtbd = layout.getBounds();
			w = (int) rtbd.getWidth();
		}
		int tw = (int) rtbd.getWidth();
		if (w < tw)
			w = tw;
		LineMetrics lm = font2.getLineMetrics(text, fontRenderContext);
		float descent = lm.getDescent();
		// Ascent plus descent: the room one line of glyphs needs, without the inter-line gap.
		float h = lm.getHeight() - lm.getLeading();
		if (h == 0.0f && rtbd != null)
			h = (float) rtbd.getHeight();
		int effectiveHeight = (int) (h + 0.5);
		int effectiveWidth = w;
		int type = BufferedImage.TYPE_BYTE_BINARY;
		target = null;
		if ("yes".equalsIgnoreCase(System.getProperty("pjaEnabled"))) {
			PJABufferedImageUtil buf = new PJABufferedImageUtil();
			target = (BufferedImage) buf.getPJABufferedImageObject(
					effectiveWidth, effectiveHeight, type);
		} else if (effectiveWidth > 0 && effectiveHeight > 0) {
			target = new BufferedImage(effectiveWidth, effectiveHeight, type);
		}
		// With no image, for example a non-positive width or height outside the pjaEnabled path,
		// an 8-by-8 Bitmap of eight zero bytes is returned and point is left unmoved.
		if (target == null) {
			return new Bitmap(8,8,new byte[8],Bitmap.BINARY_FORMAT,"text that could not be rastered by awt",0);
		}
		Graphics2D ig2 = target.createGraphics();
		ig2.setFont(font2);
		// h minus descent is the ascent, so descenders end at the bottom row; point.y then drops
		// by the same distance, changing the caller's Point in place.
		ig2.drawString(text, 0.0f, h - descent);
		point.y -= h - descent;
		Bitmap raster = BufferedImageConverter.convertToRaster(target,
				text);
		ig2.dispose();
		dc.exit();
		return raster;
	}

	public Bitmap rasterizeFixedSize(Font font, float finalFontSize,
			String text, int targetDpi, int targetWidth, Point point) {
		DebugContext dc = debugContext;
		dc.entry();
		if (dc.isEnabled(9)) {
			dc.log(9, "font=" + font.getFontName() + " : text="
					+ text + " : targetDpi=" + targetDpi + " : targetWidth="
					+ targetWidth + " : point=" + point);
		}
		Font f = font;
		float fcx = 1.0f;
		float origSize = f.getSize2D();
		if (origSize != finalFontSize) {
			fcx = finalFontSize / origSize;
		}
		float scl = fcx;
		scl *= targetDpi / (float) pointsPerInch;
		Font font2 = f.deriveFont(AffineTransform.getScaleInstance(scl, scl));
		Rectangle2D rtbd = font2.getStringBounds(text, fontRenderContext);
		// Unlike rasterizeScaled, targetWidth is multiplied by scl, the width is at least 1.5
		// times the text width, and the height is truncated rather than rounded. Example: text 200
		// px wide gives tw 300, which beats targetWidth 40 at scl 6.25 (250).
		int w = (int) (targetWidth * scl);
		int tw = (int) (rtbd.getWidth() + rtbd.getWidth() / 2);
		if (w < tw)
			w = tw;
		LineMetrics lm = font2.getLineMetrics(text, fontRenderContext);
		float descent = lm.getDescent();
		float h = lm.getHeight() - lm.getLeading();
		int effectiveHeight = (int) h;
		int effectiveWidth = w;
		int type = BufferedImage.TYPE_BYTE_BINARY;
		target = null;
		if ("yes".equalsIgnoreCase(System.getProperty("pjaEnabled"))) {
			PJABufferedImageUtil buf = new PJABufferedImageUtil();
			target = (BufferedImage) buf.getPJABufferedImageObject(
					effectiveWidth, effectiveHeight, type);
		} else if (effectiveWidth > 0 && effectiveHeight > 0) {
			target = new BufferedImage(effectiveWidth, effectiveHeight, type);
		}
		if (target == null) {
			return new Bitmap(8,8,new byte[8],Bitmap.BINARY_FORMAT,"text that could not be rastered by awt",0);
		}

		Graphics2D ig2 = target.createGraphics();
		ig2.setFont(font2);
		ig2.drawString(text, 0.0f, h - descent);
		point.y -= h - descent;
		Bitmap raster = BufferedImageConverter.convertToRaster(target,
				text);
		ig2.dispose();
		dc.exit();
		return raster;
	}

	/**
	 * finalFontSize equals the font's own size, so fcx stays 1 and only dpi / 72 scales.
	 */
	public Bitmap rasterize(Font font, String text, int targetDpi,
			int targetWidth, Point point) {
		return rasterizeScaled(font, font.getSize2D(), text, targetDpi,
				targetWidth, point);
	}

	public Bitmap rasterizeJustified(Font font, String text, int targetDpi,
			int targetWidth, Point point) {
		DebugContext dc = debugContext;
		dc.entry();
		if (dc.isEnabled(9)) {
			dc.log(9, "font=" + font.getFontName() + " : text="
					+ text + " : targetDpi=" + targetDpi + " : targetWidth="
					+ targetWidth + " : point=" + point);
		}
		// Here the graphics, not the font, is scaled by cx, so measurements are in points and cx
		// turns them into pixels; the canvas also gets a tenth of its width as slack.
		float cx = targetDpi / (float) pointsPerInch;
		Rectangle2D rtbd = font
				.getStringBounds(text, fontRenderContext);
		LineMetrics lm = font.getLineMetrics(text, fontRenderContext);
		float descent = lm.getDescent();
		float h = lm.getHeight() - lm.getLeading();
		int w = targetWidth;
		int tw = (int) (rtbd.getWidth() * cx);
		if (tw > w)
			w = tw;
		int effectiveHeight = (int) (h * cx);
		int effectiveWidth = w + w / 10;
		int type = BufferedImage.TYPE_BYTE_BINARY;
		target = null;
		if ("yes".equalsIgnoreCase(System.getProperty("pjaEnabled"))) {
			PJABufferedImageUtil buf = new PJABufferedImageUtil();
			target = (BufferedImage) buf.getPJABufferedImageObject(
					effectiveWidth, effectiveHeight, type);
		} else if (effectiveWidth > 0 && effectiveHeight > 0) {
			target = new BufferedImage(effectiveWidth, effectiveHeight, type);
		}
		if (target == null) {
			return new Bitmap(8,8,new byte[8],Bitmap.BINARY_FORMAT,"text that could not be rastered by awt",0);
		}
		Graphics2D ig2 = target.createGraphics();
		ig2.scale(cx, cx);
		FontRenderContext frc = ig2.getFontRenderContext();
		GlyphVector gv = font.createGlyphVector(frc, text);
		float widthAdjust = 0f;
		int glen = gv.getNumGlyphs();
		// w is never below targetWidth, so widthAdjust is zero or negative and glyphs only move
		// closer together. Example: targetWidth 400, w 500, 11 glyphs and cx about 4.17 give -100
		// / 10 / 4.17 ≈ -2.4 units per gap. A targetWidth of 0 or a single glyph leaves spacing
		// alone.
		if (targetWidth > 0 && glen > 1)
			widthAdjust = (float) (targetWidth - w) / (glen - 1)
					/ cx;
		if (widthAdjust != 0) {
			if (dc.isEnabled(9))
				dc.log(9, "widthAdjust=" + widthAdjust);
			// Glyph i shifts by i times widthAdjust, so glyph 0 stays put; in the example the last
			// glyph moves 24 units, which is 100 pixels.
			for (int i = 1; i < glen; i++) {
				Point2D pt = gv.getGlyphPosition(i);
				pt.setLocation(pt.getX() + widthAdjust * i, pt.getY());
				gv.setGlyphPosition(i, pt);
			}
		}
		ig2.drawGlyphVector(gv, 0.0f, h - descent);
		// The baseline offset is in scaled units, so cx converts it to pixels before point.y is
		// moved.
		point.y -= (h - descent) * cx;
		Bitmap raster = BufferedImageConverter.convertToRaster(target,
				text);
		ig2.dispose();
		dc.exit();
		return raster;
	}
}
