/*
 * Reads JPEG streams into a BaseImage that keeps the compressed bytes, and writes them out again.
 * Both readers walk marker segments from the start marker. They take resolution from APP0 and size
 * and gray-or-RGB from a start-of-frame segment, then wrap the bytes in a GrayImage or RgbImage2
 * with a DctDecoder attached. writeStream copies those bytes unchanged when that decoder is the
 * only one; otherwise it decodes and re-encodes at quality. readStreamPatched can also start a
 * second stream, patchedJpeg, which patchData completes.
 */
package com.selverix.bmp.util.image;

import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageEncoder;
import com.sun.media.jai.codec.JPEGEncodeParam;
import com.selverix.d2e.exceptions.SelverixIOException;
import com.selverix.d2e.util.compress.ImageCompressor;
import com.selverix.d2e.util.image.jpeg.JfifSegment;
import com.selverix.d2e.util.image.jpeg.JfxxSegment;
import com.selverix.d2e.util.image.jpeg.JpegMarker;
import com.selverix.d2e.util.image.jpeg.SofSegment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Jpg image wrapper
 */
public class JpegImage extends ImageHandler {

    public JpegImage() {
        super.format = JPEG_FORMAT;
    }
    /**
     * Passed to JPEGEncodeParam; used only when writeStream has to re-encode decoded samples.
     */
    float quality = 0.9f;
    /**
     * Stays null unless readStreamPatched got a patch and reached a frame header; while null,
     * patchData returns at once.
     */
    ByteArrayOutputStream patchedJpeg;

    public void setQuality(float quality) {
        this.quality = quality;
    }

    /**
     * Collects every byte readFrom consumes, so the image data is a copy of the stream from start
     * marker to end marker. It is null outside readFrom, which makes appendToBuffer a no-op.
     */
    ByteArrayOutputStream segmentBuffer = null;

    @Override
    public void readFrom(TiffStreamReader treader) throws SelverixIOException {
        segmentBuffer = new ByteArrayOutputStream();

        try {
        byte marker = 0;
        int itemLen = 0;

        byte[] item = null;
        com.selverix.d2e.util.image.jpeg.Segment seg = null;
        byte[] tmpBuf;
        // Each read is appended before any check on it, so the copy matches the input byte for
        // byte.
        tmpBuf = treader.readExact(2, "SOI");
        appendToBuffer(tmpBuf);
        if (tmpBuf[0] != JpegMarker.MARKER_PREFIX || tmpBuf[1] != JpegMarker.SOI) {
            throw new SelverixIOException(new IOException("Not a jpeg file"));
        }
        tmpBuf = treader.readExact(2, "past 1st SOI");
        appendToBuffer(tmpBuf);
        boolean endOfStream = false;
        // Stops at an end marker found where a marker is expected, or once the scan copy has
        // reached one.
        while ((tmpBuf[0] != JpegMarker.MARKER_PREFIX || tmpBuf[1] != JpegMarker.EOI) && !endOfStream) {
            if (tmpBuf[0] == JpegMarker.MARKER_PREFIX) {
                marker = tmpBuf[1];
                tmpBuf = treader.readExact(2, "tag length");
                appendToBuffer(tmpBuf);
                // The length is big-endian and counts its own two bytes: bytes 0x00 0x10 give 16,
                // so a 14-byte payload follows.
                itemLen = ((tmpBuf[0] & 0xFF) << 8) + (tmpBuf[1] & 0xFF);
                switch (marker) {
                    case JpegMarker.APP0:
                        // An APP0 with no segment parsed before it is read as JFIF; any later one
                        // as JFXX.
                        if (seg == null) {
                            seg = new JfifSegment(marker);
                        } else {
                            seg = new JfxxSegment(marker);
                        }
                        break;
                    case JpegMarker.SOF0:
                    case JpegMarker.SOF1:
                    case JpegMarker.SOF2:
                    case JpegMarker.SOF3:
                        seg = new SofSegment(marker);
                        break;
                    case JpegMarker.SOS: // copy the scan data up to the EOI marker
                        byte p0 = 0, p1 = 0;
                        // Scan data carries no length, so bytes are copied one at a time until a
                        // marker prefix is followed by the end marker. Any other byte after a
                        // prefix is copied as data.
                        while (!endOfStream) {
                            tmpBuf = treader.readExact(1, "get next byte");
                            p0 = tmpBuf[0];
                            appendToBuffer(tmpBuf);
                            if (p0 == JpegMarker.MARKER_PREFIX) {
                                tmpBuf = treader.readExact(1, "get next byte after potential marker");
                                p1 = tmpBuf[0];
                                appendToBuffer(tmpBuf);
                                if (p1 == JpegMarker.EOI) {
                                    endOfStream = true;
                                }
                            }
                        }
                        // Rebuilds the last two bytes as the end marker so the loop condition ends
                        // the walk on continue.
                        if (endOfStream) {
                            tmpBuf = new byte[2];
                            tmpBuf[0] = p0;
                            tmpBuf[1] = p1;
                        }
                        continue;
                    default:
                        //skip unknown/not yet supported segment
                        appendToBuffer(treader.readExact(itemLen - 2, "skipping unsupported tag"));
                        tmpBuf = treader.readExact(2, "get next tag");
                        appendToBuffer(tmpBuf);
                        continue;
                }
                try {
                    tmpBuf = treader.readExact(itemLen - 2, "reading segment");
                    appendToBuffer(tmpBuf);
                    seg.parse(tmpBuf, 0, itemLen - 2);
                } catch (IOException e) {
                    throw new SelverixIOException(e);
                }
                if (seg instanceof JfifSegment) {
                    super.resolutionX = ((JfifSegment) seg).getXDensity();
                    super.resolutionY = ((JfifSegment) seg).getYDensity();
                    // A density of exactly 1 is stored as 0; other values are kept.
                    if (super.resolutionX == 1) {
                        super.resolutionX = 0;
                    }
                    if (super.resolutionY == 1) {
                        super.resolutionY = 0;
                    }
                } else if (seg instanceof SofSegment) {
                    super.width = ((SofSegment) seg).getWidth();
                    super.height = ((SofSegment) seg).getHeight();
                    // One component means grayscale; any other count is taken as RGB.
                    if (((SofSegment) seg).getComponentCount() == 1) {
                        super.colorSpace = BaseImage.TYPE_GRAY;
                    } else {
                        super.colorSpace = BaseImage.TYPE_RGB;
                    }
                }
                // These two bytes must start the next marker, otherwise the loop throws "Bad
                // image".
                tmpBuf = treader.readExact(2, "get next tag 2");
                appendToBuffer(tmpBuf);
            } else {
                throw new SelverixIOException(new IOException("Bad image"));
            }
        }
        // takeBuffer also clears segmentBuffer, so later appendToBuffer calls write nowhere.
        item = takeBuffer();
        if (super.colorSpace == BaseImage.TYPE_RGB) {
            super.imageData = new RgbImage2(super.width, super.height, item);
        } else {
            super.imageData = new GrayImage(super.width, super.height, item);
        }
        // With the DctDecoder as the only compressor, writeStream passes the bytes through without
        // re-encoding.
        super.imageData.addCompressor(new com.selverix.d2e.util.compress.DctDecoder());
        } catch (IOException e) {
            throw new SelverixIOException(e);
        }
    }

    @Override
    public void readStream(InputStream inp) throws SelverixIOException {
        readStreamPatched(inp, null);
    }

    /**
     * Walks an in-memory copy of the whole stream by offset. With no scan-data case, segments are
     * skipped by their length up to the first frame header, where the walk stops. With a non-null
     * patch, patchedJpeg gets three parts in order: the bytes before that header, the patch
     * without its first two bytes, and the rest of the stream.
     */
    public void readStreamPatched(InputStream inp, byte[] patch) throws SelverixIOException {
        int inc = 0;
        byte marker = 0;
        int itemLen = 0;

        byte[] buf = null;
        byte[] item = null;
        com.selverix.d2e.util.image.jpeg.Segment seg = null;
        try {
            buf = inp.readAllBytes();
        } catch (IOException e) {
            throw new SelverixIOException(e);
        }        
        if (buf[0] != JpegMarker.MARKER_PREFIX || buf[1] != JpegMarker.SOI) {
            throw new SelverixIOException(new IOException("Not a jpeg file"));
        }
        inc += 2;
        while (inc < buf.length) {
            if (buf[inc] == JpegMarker.MARKER_PREFIX) {
                marker = buf[inc + 1];
                itemLen = ((buf[inc + 2] & 0xFF) << 8) + (buf[inc + 3] & 0xFF);
                switch (marker) {
                    case JpegMarker.APP0:
                        if (seg == null) {
                            seg = new JfifSegment(marker);
                        } else {
                            seg = new JfxxSegment(marker);
                        }
                        break;
                    case JpegMarker.SOF0:
                    case JpegMarker.SOF1:
                    case JpegMarker.SOF2:
                    case JpegMarker.SOF3:
                        seg = new SofSegment(marker);
                        if (patch != null) {
                            patchedJpeg = new ByteArrayOutputStream();
                            patchedJpeg.write(buf, 0, inc);
                            // The patch sits just before the frame header marker, so its segments
                            // come ahead of the frame in patchedJpeg.
                            patchedJpeg.write(patch, 2, patch.length-2);
                            patchedJpeg.write(buf, inc, buf.length-inc);
                        }
                        break;
                    default:
                        //skip unknown/not yet supported segment
                        inc += itemLen + 2;
                        continue;
                }
                try {
                    // Passes the payload's start and end offsets: for a segment at 2 with length
                    // 16 these are 6 and 18.
                    seg.parse(buf, inc + 4, inc + 2 + itemLen);
                } catch (IOException e) {
                    throw new SelverixIOException(e);
                }
                if (seg instanceof JfifSegment) {
                    super.resolutionX = ((JfifSegment) seg).getXDensity();
                    super.resolutionY = ((JfifSegment) seg).getYDensity();
                    if (super.resolutionX == 1) {
                        super.resolutionX = 0;
                    }
                    if (super.resolutionY == 1) {
                        super.resolutionY = 0;
                    }
                } else if (seg instanceof SofSegment) {
                    super.width = ((SofSegment) seg).getWidth();
                    super.height = ((SofSegment) seg).getHeight();
                    if (((SofSegment) seg).getComponentCount() == 1) {
                        super.colorSpace = BaseImage.TYPE_GRAY;
                    } else {
                        super.colorSpace = BaseImage.TYPE_RGB;
                    }
                    // This leaves the while loop, not the switch, so nothing after the first frame
                    // header is examined.
                    break;
                }
                inc += 2 + itemLen;
            } else {
                throw new SelverixIOException(new IOException("Bad image"));
            }
        }
        // The whole input array becomes the image data, including every byte after the frame
        // header.
        item = buf;
        if (super.colorSpace == BaseImage.TYPE_RGB) {
            super.imageData = new RgbImage2(super.width, super.height, item);
        } else {
            super.imageData = new GrayImage(super.width, super.height, item);
        }
        super.imageData.addCompressor(new com.selverix.d2e.util.compress.DctDecoder());
    }

    /**
     * Appends part of another JPEG stream to patchedJpeg. Starting after its first two bytes, APPn
     * segments are skipped by length, and everything from the first other marker onward is
     * written. Each position visited must hold a marker prefix, or an IOException is wrapped and
     * thrown. With patch true, the accumulated stream replaces the image's data; with false, bytes
     * are only added, so several calls can build it up.
     */
    public void patchData(byte[] bytes, boolean patch) throws SelverixIOException {
        if (patchedJpeg == null) {
            return;
        }
        try {
            int in = 2;
            while (in < bytes.length) {
                if (bytes[in] != JpegMarker.MARKER_PREFIX) {
                    throw new IOException("Data error - Jpeg marker");
                }
                int marker = bytes[in + 1];
                int itemLen = ((bytes[in + 2] & 255) << 8) + (bytes[in + 3] & 255);
                // APPn segments (0xE0..0xEF) are skipped, the rest is appended
                if (marker < JpegMarker.APP0 || marker > JpegMarker.APP15) {
                    patchedJpeg.write(bytes, in, bytes.length - in);
                    break;
                }
                in += itemLen + 2;
            }

        } catch (IOException e) {
            throw new SelverixIOException(e);
        }

        if (patch) {
            imageData.setData(patchedJpeg.toByteArray());
        }
    }


    @Override
    public void writeStream(OutputStream out) throws SelverixIOException {
        com.selverix.d2e.util.compress.StreamDecoder[] decoders = imageData.getCompressors();
        // Pass-through applies only when the image has exactly one compressor and it is the DCT
        // type, as both readers set up. Images given through setImageData with other compressors
        // get re-encoded.
        if (decoders == null || decoders.length != 1 || decoders[0].getCompressionType() != ImageCompressor.DCTDECODE_COMPRESSION) {
            int bufferedImageType;
            switch (imageData.getImageType()) {
                case BaseImage.TYPE_GRAY:
                    bufferedImageType = BufferedImage.TYPE_BYTE_GRAY;
                    break;
                case BaseImage.TYPE_RGB:
                    bufferedImageType = BufferedImage.TYPE_INT_RGB;
                    break;
                default:
                    // Color types other than gray and RGB return without writing; parseImage turns
                    // such images into RGB when they come through setImageData.
                    return;
            }
            BufferedImage img = new BufferedImage(width, height, bufferedImageType);
            byte[] byz = null;
            try {
                byz = imageData.getDecodedData();
            } catch (IOException e) {
                throw new SelverixIOException(e);
            }
            if (bufferedImageType == BufferedImage.TYPE_BYTE_GRAY) {
                int offset = 0;
                int rows = height;
                for (int i = 0; i < rows; ++i) {
                    for (int j = 0; j < width; ++j) {
                        // Decoded gray data holds one byte per pixel, row after row, so pixel (j,
                        // i) sits at i * width + j.
                        offset = i * width + j;
                        img.getRaster().setSample(j, i, 0, byz[offset] & 255);
                    }
                }
            } else {
                int i = 0;
                int rows = height;
                for (int j = 0; j < rows; ++j) {
                    for (int k = 0; k < width; ++k) {
                        // Each RGB pixel is three bytes. The masks drop the sign extension of Java
                        // bytes, so bytes -1, 0, 16 pack to 0xFF0010.
                        i = (j * width + k) * 3;
                        img.setRGB(k, j, ((byz[i] << 16) & 16711680) + ((byz[i + 1] << 8) & 65280) + (byz[i + 2] & 255));
                    }
                }
            }
            JPEGEncodeParam param = new JPEGEncodeParam();
            param.setQuality(quality);
            try {
                ImageEncoder encoder = ImageCodec.createImageEncoder("jpeg", out, param);
                encoder.encode(img);
                out.flush();
            } catch (IOException e) {
                throw new SelverixIOException(e);
            }
        } else {
            try {
                out.write(imageData.getData());
                out.flush();
            } catch (IOException e) {
                throw new SelverixIOException(e);
            }
        }
    }

    @Override
    public void parseImage() throws IOException {
        switch (imageData.getImageType()) {
            case BaseImage.TYPE_GRAY:
            case BaseImage.TYPE_RGB:
                break;
            default: // anything else is converted to RGB
                imageData = imageData.getImageOfType(BaseImage.TYPE_RGB);
                super.colorSpace = BaseImage.TYPE_RGB;
                break;
        }

    }

    /**
     * Ignores null or empty arrays and any call made while no buffer is open.
     */
    private final void appendToBuffer(byte[] tmp) throws IOException {
        if (segmentBuffer == null) {
            return;
        }
        if (tmp == null) {
            return;
        }
        if (tmp.length == 0) {
            return;
        }
        segmentBuffer.write(tmp);
    }

    /**
     * Hands the collected bytes over once; a second call returns null.
     */
    private final byte[] takeBuffer() {
        if (segmentBuffer == null) {
            return null;
        }
        byte[] val = segmentBuffer.toByteArray();
        segmentBuffer = null;
        return val;
    }
}
