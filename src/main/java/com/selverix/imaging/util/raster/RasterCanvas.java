/*
 * An abstract drawing surface over a BufferedImage that keeps the current color, stroke, transform
 * and pen position, and builds a Graphics2D from the image that carries them. Drawing methods
 * create that graphics on first use. Shape methods return quietly when there is no image, and
 * lineTo returns null; the text methods and fillRectangle do no such check. Subclasses supply the
 * image and the raster and pixel hooks. initialize, reached through reset, restores the defaults
 * and drops the graphics, while setTransform, invert and drawFilteredRegion rebuild it after a
 * change.
 */
package com.selverix.imaging.util.raster;

import java.awt.BasicStroke;
import java.awt.Button;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ByteLookupTable;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.LookupOp;
import java.awt.image.WritableRaster;
import java.awt.peer.ButtonPeer;
import java.util.Map;

public abstract class RasterCanvas {
    /**
     * Stays null until a subclass creates an image; createGraphics can only build a graphics while
     * this is non-null.
     */
    protected BufferedImage image;
    protected int type;
    protected int channelCount;
    protected ColorModel cm;
    protected Rectangle bounds;
    protected Rectangle region;
    protected BasicStroke stroke;
    protected Color color;
    protected AffineTransform transform;
    /**
     * Shared by every drawing method, so a color or font set by one call stays in effect for the
     * next call unless that call sets its own.
     */
    protected Graphics2D graphics = null;
    protected byte depth;
    protected int penX;
    protected int penY;

    public static final String FORMAT_PNG = "PNG";
    public static final String FORMAT_JPG = "JPG";
    public static final String FORMAT_TIFF = "TIFF";
    public static final String FORMAT_BMP = "BMP";

    public static final byte MODE_NONE = 0x0;
    public static final byte MODE_ONE = 0x1;
    public static final byte TYPE_ZERO = 0;
    public static final byte TYPE_ONE = 0x1;
    public static final byte KIND_ZERO = 0x0;
    public static final byte KIND_ONE = 0x1;
    public static final byte KIND_TWO = 0x2;
    public static final byte KIND_THREE = 0x3;
    public static final byte KIND_FOUR = 0x4;
    public static final byte KIND_FIVE = 0x5;
    public static final byte BIT_DEPTH_1 = 1;
    public static final byte BIT_DEPTH_4 = 4;
    public static final byte BIT_DEPTH_8 = 8;
    public static final byte BIT_DEPTH_24 = 24;
    public static int DEFAULT_LEVEL = 3;
    public static int SECOND_LEVEL = 2;
    public static int NO_VALUE = -1;
    public static int UNIT_STEP = 1;
    public static int MAX_LEVEL = 9;

    /**
     * Delegates to initialize, so a subclass override of initialize also runs here.
     */
    public void reset() {
        initialize();
    }

    public BufferedImage getImage() {
        return image;
    }

    /**
     * Returns 0 rather than failing when no image exists yet; getHeight does the same.
     */
    public int getWidth() {
        int value = 0;
        if (image != null) {
            value = image.getWidth();
        }
        return value;
    }

    public int getHeight() {
        int value = 0;
        if (image != null) {
            value = image.getHeight();
        }
        return value;
    }

    public ColorModel getColorModel() {
        return cm;
    }

    public Object getDataElementsIn(Rectangle rect) {
        return getDataElements(rect.x, rect.y, rect.width, rect.height);
    }

    /**
     * The raster fills the given byte array only when its transfer type is byte with one element
     * per pixel; a 4x3 region then returns 12 bytes, row by row. Returns null when there is no
     * image.
     */
    public Object getDataElements(int x, int y, int width, int height) {
        if (image == null) {
            return null;
        }
        byte[] data = new byte[width * height];
        Object source = image.getRaster().getDataElements(x, y, width, height, data);
        return source;
    }

    public int getType() {
        return type;
    }

    public Rectangle getBounds() {
        return bounds;
    }

    public Rectangle getRegion() {
        return region;
    }

    public AffineTransform getTransform() {
        return transform;
    }

    /**
     * Rebuilds the graphics so the new transform applies at once; with no image only the field
     * changes, and createGraphics applies it later.
     */
    public void setTransform(AffineTransform transform) {
        this.transform = transform;
        createGraphics();
    }

    public Color getColor() {
        return color;
    }

    public Graphics2D getGraphics() {
        if (graphics == null) {
            createGraphics();
        }
        return graphics; //Either the current graphics or a new one based on current settings (creategraphics call), may be null
    }

    public BasicStroke getStroke() {
        return stroke;
    }

    /**
     * A newly built graphics picks the stroke up in createGraphics, so it is set directly only on
     * an existing one.
     */
    public void setStrokeWidth(int width) {
        stroke = new BasicStroke(width);
        if (graphics == null) {
            createGraphics();
        } else {
            graphics.setStroke(stroke);
        }
    }

    /**
     * Changes the existing bounds rectangle in place with its origin at 0,0, so it needs
     * initialize to have created bounds first.
     */
    public void setBounds(int width, int height) {
        bounds.setBounds(0, 0, width, height);
    }

    /**
     * Only the width and height of the argument are used; its x and y are ignored.
     */
    public void setSize(Rectangle bounds) {
        setBounds(bounds.width, bounds.height);
    }

    /**
     * A null color is ignored. Without an image the color is only stored, and createGraphics
     * applies it once an image exists.
     */
    public void setColor(Color color) {
        if (color != null) {
            this.color = color;
            if (image != null) { //graphics is only created when an image exists
                if (graphics == null) {
                    createGraphics(); //creates new graphics object assuming image exists
                }
                graphics.setColor(this.color);
            }
        }
    }

    public void setBlack() {
        setColor(Color.black);
    }

    public void setWhite() {
        setColor(Color.white);
    }

    /**
     * A null rect fills the whole image. The canvas color is set again here because fillRect may
     * have left the shared graphics with another color.
     */
    public void fillRectangle(Rectangle rect) {
        int x, y, width, height;
        if (rect == null) {
            x = 0;
            y = 0;
            width = image.getWidth();
            height = image.getHeight();
        } else {
            x = rect.x;
            y = rect.y;
            width = rect.width;
            height = rect.height;
        }
        if (graphics == null) {
            createGraphics();
        }
        graphics.setColor(color);
        graphics.fillRect(x, y, width, height);
    }

    /**
     * Unlike fillRectangle this does nothing without an image, and it leaves the given color on
     * the graphics, so later shape and line calls, which set no color, draw with it.
     */
    public void fillRect(Rectangle rect, Color color) {
        if (image != null) {
            int x, y, width, height;
            if (rect == null) {
                x = 0;
                y = 0;
                width = image.getWidth();
                height = image.getHeight();
            } else {
                x = rect.x;
                y = rect.y;
                width = rect.width;
                height = rect.height;
            }
            if (graphics == null) {
                createGraphics();
            }
            graphics.setColor(color);
            graphics.fillRect(x, y, width, height);
        }
    }

    /**
     * Sets the canvas color again before drawing; the font is whatever an earlier text call left
     * on the graphics.
     */
    public void drawText(int x, int y, String text) {
        if (graphics == null) {
            createGraphics();
        }
        graphics.setColor(color);
        graphics.drawString(text, x, y);
    }

    /**
     * The font stays on the graphics, so later drawText calls also use it.
     */
    public void drawFontText(int x, int y, Font font, String text) {
        if (graphics == null) {
            createGraphics();
        }
        graphics.setFont(font);
        graphics.setColor(color);
        graphics.drawString(text, x, y);
    }

    /**
     * style takes Font.PLAIN, BOLD or ITALIC bits and size is in points; the new font stays set,
     * as in drawFontText.
     */
    public void drawStyledText(int x, int y, String family, int style, int size, String text) {
        if (graphics == null) {
            createGraphics();
        }
        Font font = new Font(family, style, size);

        graphics.setFont(font);
        graphics.setColor(color);
        graphics.drawString(text, x, y);
    }

    /**
     * The map is passed to the Font constructor, which reads TextAttribute keys from it.
     */
    public void drawAttributedText(int x, int y, Map attributes, String text) {
        if (graphics == null) {
            createGraphics();
        }
        Font font = new Font(attributes);
        graphics.setFont(font);
        graphics.setColor(color);
        graphics.drawString(text, x, y);
    }

    /**
     * Moves the pen without drawing and returns the old position; with the pen at (0,0),
     * moveTo(5,7) returns (0,0) and the next lineTo starts at (5,7).
     */
    public Point moveTo(int x, int y) {
        Point current = new Point(penX, penY);
        penX = x;
        penY = y;
        return current;
    }

    public Point moveTo(Point pos) {
        return moveTo(pos.x, pos.y);
    }

    /**
     * Draws from the pen to (x,y) with the graphics' current color, then moves the pen to the end
     * point and returns the start point. The pen stays put when there is no image.
     */
    public Point lineTo(int x, int y) {
        if (image == null) {
            return null;
        }
        if (graphics == null) {
            createGraphics();
        }
        graphics.drawLine(penX, penY, x, y);
        Point current = new Point(penX, penY);
        penX = x;
        penY = y;
        return current;
    }

    public Point lineTo(Point pos) {
        return lineTo(pos.x, pos.y);
    }

    /**
     * createGraphics runs only when there is no graphics yet, and a false result (no image) skips
     * the draw; the shape methods below follow the same rule.
     */
    public void drawLine(int x1, int y1, int x2, int y2) {
        if (graphics == null && !createGraphics()) {
            return;
        }
        graphics.drawLine(x1, y1, x2, y2);
    }

    public void drawOval(int x, int y, int w, int h) {
        if (graphics == null && !createGraphics()) {
            return;
        }
        graphics.drawOval(x, y, w, h);
    }

    public void fillOval(int x, int y, int w, int h) {
        if (graphics == null && !createGraphics()) {
            return;
        }
        graphics.fillOval(x, y, w, h);
    }

    public void drawPolyline(int xPoints[], int yPoints[], int nPoints) {
        if (graphics == null && !createGraphics()) {
            return;
        }
        graphics.drawPolyline(xPoints, yPoints, nPoints);
    }

    public void drawPolygon(int xPoints[], int yPoints[], int nPoints) {
        if (graphics == null && !createGraphics()) {
            return;
        }
        graphics.drawPolygon(xPoints, yPoints, nPoints);
    }

    public void fillPolygon(int xPoints[], int yPoints[], int nPoints) {
        if (graphics == null && !createGraphics()) {
            return;
        }
        graphics.fillPolygon(xPoints, yPoints, nPoints);
    }

    public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        if (graphics == null && !createGraphics()) {
            return;
        }
        graphics.drawArc(x, y, width, height, startAngle, arcAngle);
    }

    public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        if (graphics == null && !createGraphics()) {
            return;
        }
        graphics.fillArc(x, y, width, height, startAngle, arcAngle);
    }


    /**
     * Hooks for subclasses, which supply the channel count, pixel depth, raster and image
     * creation, and per-pixel writes.
     */
    public abstract int getChannelCount();
    public abstract byte getPixelDepth();
    protected abstract WritableRaster readRaster(int x, int y, int width, int height, WritableRaster raster);
    protected abstract WritableRaster createRaster(DataBuffer dataBuffer, Point point);
    protected abstract BufferedImage createImage(int width, int height, byte data[]);
    protected abstract void prepare();
    public abstract void setPixel(int x, int y, int value);

    public ButtonPeer createButtonPeer(Button target) {
        return null;


    }


    /**
     * Builds a table mapping each value v in 0..allPelsOn to allPelsOn - v; with allPelsOn 255, 0
     * becomes 255 and 200 becomes 55, and with 1 the table is {1,0}. Any exception, such as a
     * negative allPelsOn failing at the array allocation, is printed and not rethrown.
     */
    public void invert(int allPelsOn) {
        if (image == null) {
            return;
        }
        try {
            byte[] invert = new byte[allPelsOn + 1];
            for (int i = 0; i <= allPelsOn; i++) {
                invert[i] = (byte) (allPelsOn - i);
            }
            invert[allPelsOn] = (byte) (0);
            ByteLookupTable byteLookupTable = new ByteLookupTable(0, invert);
            LookupOp lookupOp = new LookupOp(byteLookupTable, null);
            lookupOp.filter(image.getRaster(), image.getRaster()); //applies lookup to the pels in place
            // Replaces the graphics with a new one that carries the current stroke, color and
            // transform.
            createGraphics();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The field keeps the disposed object, so the lazy null checks in the drawing methods will not
     * replace it; createGraphics, called for example by setTransform or invert, or initialize
     * will.
     */
    public void dispose() {
        if (graphics != null) {
            graphics.dispose();
        }
    }

    /**
     * Defaults are a white color, a 1-pixel stroke and the identity transform; channelCount, cm
     * and depth are left as they are.
     */
    protected void initialize() {//called by reset, can be overridden
        image = null;
        type = 0;
        bounds = new Rectangle(0, 0, 0, 0);
        region = new Rectangle(0, 0, 0, 0);
        stroke = new BasicStroke(1);
        color = new Color(255, 255, 255);
        transform = new AffineTransform(); //identity
        if (graphics != null) {
            graphics.dispose();
        }
        graphics = null;
        penX = penY = 0;
    }

    /**
     * Each successful call makes a new Graphics2D from the image; with no image it returns false
     * and leaves the old graphics field as it was.
     */
    protected boolean createGraphics() {
        boolean handled = true;
        if (image != null) {
            graphics = image.createGraphics();
            graphics.setStroke(stroke);
            graphics.setColor(color);
            graphics.setTransform(transform);
        } else {
            handled = false;
        }
        return handled;
    }

    /**
     * getSubimage shares pixel data with its parent, so drawing into dst writes this canvas's
     * pixels at (x2,y2). Both rectangles must lie inside their images. The temporary graphics uses
     * default settings, not the canvas transform or color.
     */
    public void copyRegion(RasterCanvas source, int x1, int y1, int width, int height, int x2, int y2) {
        BufferedImage src = source.getImage().getSubimage(x1, y1, width, height);
        BufferedImage dst = image.getSubimage(x2, y2, width, height);
        dst.createGraphics().drawImage(src, 0, 0, null);
    }

    /**
     * The filter writes from src into dst, which shares pixels with this image; the graphics is
     * rebuilt afterwards, as in invert.
     */
    public void drawFilteredRegion(RasterCanvas source, int transparentColor, int x1, int y1, int width, int height, int x2, int y2) {
        BufferedImage src = source.getImage().getSubimage(x1, y1, width, height);
        BufferedImage dst = image.getSubimage(x2, y2, width, height);
        ColorKeyFilter filter = new ColorKeyFilter(transparentColor, false);
        filter.filter(src, dst);
        createGraphics();
    }
}
