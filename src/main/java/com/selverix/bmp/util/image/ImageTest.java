/*
 * Command-line check that loads the JPEG named by the first argument, prints its width and height,
 * and writes the same image out as a BMP file.
 */
package com.selverix.bmp.util.image;

import java.io.FileOutputStream;

public class ImageTest {

    public static void main(String args[]) {

        if (args.length < 1) {
            System.out.println("Usage: JpegImageTest input_fdef");
            System.exit(1);
        }

        JpegImage jpg = new JpegImage();

        try {
            jpg.loadFile(args[0]);
            BaseImage ai = jpg.getImageData();
            System.out.println("Width = " + ai.getCols());
            System.out.println("Height = " + ai.getRows());

            try (FileOutputStream fos = new FileOutputStream("c:\\tset.bmp")) {
                BmpImage bmp = new BmpImage();
                // setImageData copies size and color type into the BMP handler before writeStream
                // runs.
                bmp.setImageData(jpg.getImageData());
                bmp.writeStream(fos);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
