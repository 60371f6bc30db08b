/*
 * Stand-in for com.sun.image.codec.jpeg.JPEGImageEncoder of old JDKs (absent from Java 17):
 * encode(BufferedImage) writes the image as JPEG through javax.imageio.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public class JPEGImageEncoder {
	private final OutputStream out;

	JPEGImageEncoder(OutputStream out) {
		this.out = out;
	}

	/** Writes the JPEG bytes without flushing the stream (ImageIO's own stream flushes on close). */
	public void encode(BufferedImage image) throws IOException {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		if (!ImageIO.write(image, "jpeg", jpeg))
			throw new IOException("No JPEG writer in javax.imageio");
		jpeg.writeTo(out);
	}
}
