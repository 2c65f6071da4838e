/*
 * Image helpers: load from the classpath, streams, URLs or files, convert AWT images and icons to
 * ARGB BufferedImages, resize, and reduce images to black and white through the dithering and
 * monochrome filters. Two window icons are picked per OS at class load. Readers report failure
 * either by returning null after printing the error or, for files, by throwing.
 */
package text2barcode.utils;

import com.dalvitro.sdk.image.FloydSteinbergDithering;
import com.dalvitro.sdk.image.GrayScale;
import com.dalvitro.sdk.image.MonochromeFilter;
import com.dalvitro.sdk.image.PixelImageSwing;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.apache.commons.lang3.SystemUtils;

public class ImageUtils {
	/**
	 * Null when the resource is absent, since loadImageFromClasspath returns null for a missing
	 * URL.
	 */
	public static Image iconImage64;
	public static Image iconImage192;

	static {
		if (SystemUtils.IS_OS_MAC) {
			iconImage64 = loadImageFromClasspath("text2barcode/img/mac/icon_64.png");
			iconImage192 = loadImageFromClasspath("text2barcode/img/mac/logo_192.png");
		} else {
			iconImage64 = loadImageFromClasspath("text2barcode/img/icon_64.png");
			iconImage192 = loadImageFromClasspath("text2barcode/img/logo_192.png");
		}
	}

	/**
	 * Looks up the resource through the system class loader. Toolkit.getImage returns at once and
	 * loads the pixels later.
	 */
	public static Image loadImageFromClasspath(String resource) {
		URL url = ClassLoader.getSystemResource(resource);

		if (url == null) {
			return null;
		}

		return Toolkit.getDefaultToolkit().getImage(url);
	}

	/**
	 * Uses this class's loader, unlike loadImageFromClasspath. A missing resource yields a null
	 * stream, which readBufferedImage turns into null.
	 */
	public static BufferedImage readBufferedImageFromClasspath(String resource) {
		try (InputStream is = ImageUtils.class.getClassLoader().getResourceAsStream(resource)) {
			return readBufferedImage(is);
		} catch (IOException e) {
			e.printStackTrace(System.err);
		}
		return null;
	}

	/**
	 * Null input gives null. ImageIO.read also returns null when no reader recognizes the data.
	 */
	public static BufferedImage readBufferedImage(InputStream input)  {
		
		if(input == null) {
			return null;
		}
		
		try {
			
			return ImageIO.read(input);
		} catch (IOException e) {
			
			e.printStackTrace(System.err);
		}
		return null;
	}
	
	public static BufferedImage readBufferedImageFromUrl(URL url) {
		if (url == null)
			return null;
		try {
			return ImageIO.read(url);
		} catch (IOException e) {
			e.printStackTrace(System.err);
		}
		return null;
	}

	/**
	 * Checks existence, type and readability first, each with its own message. The
	 * undecodable-image exception is thrown inside the try, so it is caught and rewrapped like any
	 * read error, and the specific message survives only as the cause.
	 */
	public static BufferedImage readBufferedImageFromFileOrThrow(File file) throws IOException {
	    if (file == null) {
	        throw new IOException("Image file is null.");
	    }
	    if (!file.exists()) {
	        throw new IOException("Image file does not exist: " + file.getAbsolutePath());
	    }
	    if (!file.isFile()) {
	        throw new IOException("Path is not a file: " + file.getAbsolutePath());
	    }
	    if (!file.canRead()) {
	        throw new IOException("Cannot read image file: " + file.getAbsolutePath());
	    }
	    try {
	        BufferedImage img = ImageIO.read(file);
	        if (img == null) {
	            throw new IOException("Unable to decode image (unsupported format or corrupted file): "
	                    + file.getAbsolutePath());
	        }
	        return img;
	    } catch (IOException e) {
	        // Re-lanza para que el llamador pueda decidir.
	        throw new IOException("Failed to read image file: " + file.getAbsolutePath(), e);
	    }
	}

	/**
	 * Wrapping in ImageIcon waits for the image to finish loading, so width and height are known
	 * even for Toolkit images. A failed load reports -1 and ends in the IllegalArgumentException.
	 */
	public static BufferedImage convertToBufferedImage(Image img) {
		ImageIcon icon = new ImageIcon(img);

		Image image = icon.getImage();

		int width = image.getWidth(null);
		int height = image.getHeight(null);

		if (width > 0 && height > 0) {

			BufferedImage bimage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			Graphics2D bGr = bimage.createGraphics();
			bGr.drawImage(image, 0, 0, null);
			bGr.dispose();

			return bimage;
		}

		throw new IllegalArgumentException("Invalid width or height of image");
	}

	public static BufferedImage convertIconToBufferedImage(Icon icon) {
		if (icon instanceof ImageIcon) {
			ImageIcon imageIcon = (ImageIcon) icon;

			Image image = imageIcon.getImage();

			return convertToBufferedImage(image);
		} else {
			throw new IllegalArgumentException("El icono proporcionado no es un ImageIcon.");
		}
	}

	/**
	 * Aspect ratio is not kept: 400x200 resized to 100x100 is stretched. The output is always
	 * ARGB.
	 */
	public static BufferedImage resizeImage(BufferedImage original, int newWidth, int newHeight) {

		// Creamos una nueva imagen escalada
		Image tmp = original.getScaledInstance(newWidth, newHeight, Image.SCALE_SMOOTH);

		// Creamos un buffer de imagen con el nuevo tamaño
		BufferedImage resized = new BufferedImage(newWidth, newHeight, BufferedImage.TYPE_INT_ARGB);

		Graphics2D g2d = resized.createGraphics();
		g2d.drawImage(tmp, 0, 0, null);
		g2d.dispose();

		return resized;
	}
	
	/**
	 * Converts to gray with the default scale and diffuses the rounding error to neighbouring
	 * pixels, then returns the image held by the wrapper.
	 */
	public static BufferedImage applyFloydSteinbergDithering(BufferedImage bufferedImage) {
		
		PixelImageSwing imageSwing = new PixelImageSwing(bufferedImage);
		imageSwing.transform(new FloydSteinbergDithering(GrayScale.DEFAULT));
		return imageSwing.image;
	}
	
	public static BufferedImage applyFilterBlackAndWhite(BufferedImage bufferedImage) {
		
		PixelImageSwing imageSwing = new PixelImageSwing(bufferedImage);
		
		imageSwing.apply(GrayScale.DEFAULT);
		return imageSwing.image;		
	}

	/**
	 * The threshold is computed from this image's own histogram (Otsu's method), so each image
	 * gets its own cut between black and white.
	 */
	public static BufferedImage applyOtsuMonochrome(BufferedImage bufferedImage) {

		PixelImageSwing imageSwing = new PixelImageSwing(bufferedImage);

		int threshold = PixelImageSwing.calculateOtsuThreshold(imageSwing);

        imageSwing.apply(new MonochromeFilter(threshold));
        
        return imageSwing.image;
    }
	
}
