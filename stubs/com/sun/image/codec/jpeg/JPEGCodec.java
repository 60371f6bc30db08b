/*
 * Stand-in for com.sun.image.codec.jpeg.JPEGCodec, the JPEG codec of old JDKs that Java 17 no
 * longer has. Only the member its callers use; the encoder writes through javax.imageio.
 */
package com.sun.image.codec.jpeg;

import java.io.OutputStream;

public class JPEGCodec {
	public static JPEGImageEncoder createJPEGEncoder(OutputStream dest) {
		return new JPEGImageEncoder(dest);
	}
}
