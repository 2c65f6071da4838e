/*
 * Enumerates rendered pages with a cursor, while subclasses supply only the page count and how one
 * page is produced; list renders all pages on its own.
 */
package text2barcode.imaging;

import java.awt.image.BufferedImage;
import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public abstract class ImageSequence implements Enumeration<BufferedImage>, Closeable {

  private int currentIndex;

  @Override
  public boolean hasMoreElements() {
    return currentIndex < getPageCount();
  }

  @Override
  public BufferedImage nextElement() {
    try {
      BufferedImage r = getImage(currentIndex);
      currentIndex++;
      return r;
    } catch (Exception e) {
      throw new RuntimeException(e.getMessage(), e);
    }
  }

  public abstract int getPageCount();

  public abstract BufferedImage getImage(int pageIndex) throws IOException;

  /**
   * Ignores and leaves unchanged the enumeration cursor, rendering pages 0 to getPageCount()-1
   * into memory at once.
   */
  public List<BufferedImage> list() throws IOException {
    List<BufferedImage> r = new ArrayList<>();
    for (int i = 0; i < getPageCount(); i++) {
      r.add(getImage(i));
    }
    return r;
  }
}
