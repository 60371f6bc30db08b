/*
 * Serves a four-digit numeric check code as a 50 by 18 JPEG and remembers the code in the session
 * under VERTIFY_CODE_ATTR. doGet draws the digits with one space inserted at a random position,
 * encodes the image to the response, and only then replaces the session value with the digits
 * without the space; doPost does the same by calling doGet.
 */
package com.ai.frame.loginmgr.webaction;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.security.SecureRandom;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 产生校验码的类
 */
public class VertifyCodeServlet extends HttpServlet {

	private static final SecureRandom RANDOM = new SecureRandom();

	public void doGet(HttpServletRequest request, HttpServletResponse response)throws ServletException, IOException {
		// nextDouble gives [0,1), so this is 0..9999; values below 1000 gain 1000, e.g. 0.0473
		// gives 473 then 1473, so the code always has four digits.
		long parityNum = (long) (RANDOM.nextDouble() * 10000);
		if (parityNum < 1000) {
			parityNum += 1000;
		}
		String parityString = String.valueOf(parityNum);		
		StringBuffer sb = new StringBuffer();
		// Index 0..3; the space goes before the digit at that index, so for 1473 and index 2 the
		// drawn text is "14 73".
		int blankPosition = (int)(Math.random() * parityString.length());
		for (int i=0; i < parityString.length();i++){
			if (i == blankPosition)
				sb.append(" ");
			sb.append(parityString.charAt(i));
		}
		String parityStringWithBlank = sb.toString();
		
		BufferedImage image = new BufferedImage(50, 18, BufferedImage.TYPE_INT_RGB);
		Graphics g2d = image.getGraphics();
		Font font = new Font(g2d.getFont().getFontName(), Font.PLAIN, 18);
        g2d.setFont(font);
        
        g2d.setColor(Color.white);
        g2d.fillRect(0, 0, image.getWidth(), image.getHeight());
        // draw some random little dots
        g2d.setColor(Color.white);
        for(int i = 0; i < (int)(Math.random()*10)+15; i++){
        	// x, y, width, height. ( with 0,0 in the upper-left corner )  
        	g2d.fillRect((int) (Math.random()*image.getWidth()),(int) (Math.random() * image.getHeight()), 2, 2);
        }
        // draw the parity code string and send it out  
        Color rgb = new Color(0, 0, 0);
        g2d.setColor(rgb);
        g2d.drawString(parityStringWithBlank, 0, 15);         
        g2d.dispose();        
		//对图片进行输出编码
		try {
			JPEGImageEncoder encoder = JPEGCodec
					.createJPEGEncoder(response.getOutputStream());
			encoder.encode(image);		
			// Runs after encode, so if encoding throws, the catch below leaves the earlier session
			// code in place.
			request.getSession().removeAttribute("VERTIFY_CODE_ATTR");
			request.getSession().setAttribute("VERTIFY_CODE_ATTR", parityString);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public void doPost(HttpServletRequest request, HttpServletResponse response)throws ServletException, IOException {
		doGet(request,response);
	}

}
