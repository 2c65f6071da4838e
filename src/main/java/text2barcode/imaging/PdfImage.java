package text2barcode.imaging;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.commons.io.IOUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;

/**
 * Clase utilitaria para renderizar archivos PDF en objetos {@link BufferedImage}.
 *
 * <p>Utiliza Apache PDFBox internamente y expone una API liviana para:
 *
 * <ul>
 *   <li>Abrir un PDF desde una ruta.</li>
 *   <li>Obtener la cantidad total de páginas.</li>
 *   <li>Renderizar una página puntual o todas las páginas como imágenes.</li>
 * </ul>
 */
public class PdfImage extends ImageSequence
{

  /**
   * Render scale relative to the PDF's 72-dpi user space; 4 gives about 288 dpi, so an A4 page is
   * roughly 2380x3368 pixels.
   */
  public static final float DEFAULT_SCALE = 4f;
  public static final ImageType DEFAULT_IMAGE_TYPE = ImageType.RGB;
  public final PDDocument document;
  public final PDFRenderer pdfRenderer;
  private final float scale;
  private final ImageType imageType;

  /**
   * Crea un {@code PdfImage} a partir de un {@code PDDocument}.
   *
   * <p>Este constructor es privado: se usa el {@link Builder} o los factories
   * {@code PdfImage.from(...)}. Al crearse, inicializa el {@link PDFRenderer}.
   *
   * @param document Documento PDF ya cargado.
   */
  private PdfImage(PDDocument document, float scale, ImageType imageType)
  {
    this.document = document;
    // The renderer is bound to this document and becomes unusable once close() runs.
    this.pdfRenderer = new PDFRenderer(document);
    this.scale = scale;
    this.imageType = imageType;
  }

  /**
   * Builder con configuración avanzada (scale, ImageType) + factories desde distintas fuentes.
   */
  public static final class Builder
  {

    private float scale = DEFAULT_SCALE;
    private ImageType imageType = DEFAULT_IMAGE_TYPE;

    public Builder scale(float scale)
    {
      // Zero or negative scale would produce an empty or invalid image, so it is rejected up
      // front.
      if (scale <= 0) {
        throw new IllegalArgumentException("scale debe ser > 0");
      }
      this.scale = scale;
      return this;
    }

    public Builder imageType(ImageType imageType)
    {
      if (imageType == null) {
        throw new IllegalArgumentException("imageType es null");
      }
      this.imageType = imageType;
      return this;
    }

    public PdfImage from(InputStream inputStream) throws IOException
    {
      if (inputStream == null) {
        throw new IllegalArgumentException("El InputStream es null.");
      }
      // Declared outside try so a half-loaded document can be closed in the catch block.
      PDDocument doc = null;
      try {
        doc = PDDocument.load(inputStream);
        return new PdfImage(doc, scale, imageType);
      } catch (Exception e) {
        // Closes a document that loaded but failed afterwards; closeQuietly accepts null when
        // loading itself failed.
        IOUtils.closeQuietly(doc);
        throw new IOException(buildMessage("InputStream", null, e), e);
      }
    }

    public PdfImage from(File pdf) throws IOException
    {
      if (pdf == null) {
        throw new IllegalArgumentException("El archivo PDF es null.");
      }
      // Missing files fail with IllegalArgumentException here rather than the wrapped IOException
      // from loading.
      if (!pdf.exists()) {
        throw new IllegalArgumentException("No existe el archivo: " + pdf.getAbsolutePath());
      }

      PDDocument doc = null;
      try {
        doc = PDDocument.load(pdf);
        return new PdfImage(doc, scale, imageType);
      } catch (Exception e) {
        IOUtils.closeQuietly(doc);
        throw new IOException(buildMessage("File", pdf.getAbsolutePath(), e), e);
      }
    }

    public PdfImage from(String pdfPath) throws IOException
    {
      // Blank paths such as "  " are rejected before being turned into a File.
      if (pdfPath == null || pdfPath.trim().isEmpty()) {
        throw new IllegalArgumentException("La ruta del PDF está vacía o es null.");
      }
      return from(new File(pdfPath));
    }
  }

  /* ===========================
     FACTORIES (ESTÁTICOS)
     =========================== */
  /**
   * Carga un PDF desde un {@link InputStream} usando la configuración por defecto.
   *
   * <p>Atajo equivalente a:
   * <pre>{@code
   * new PdfImage.Builder().from(inputStream)
   * }</pre>
   *
   * @param inputStream Flujo con el contenido del PDF.
   * @return Instancia lista para renderizar (debe cerrarse al finalizar).
   * @throws IOException Si ocurre un error al leer o parsear el PDF.
   */
  public static PdfImage from(InputStream inputStream) throws IOException
  {
    return new Builder().from(inputStream);
  }

  /**
   * Carga un PDF desde un {@link File} usando la configuración por defecto.
   *
   * <p>Atajo equivalente a:
   * <pre>{@code
   * new PdfImage.Builder().from(file)
   * }</pre>
   *
   * @param pdf Archivo PDF.
   * @return Instancia lista para renderizar (debe cerrarse al finalizar).
   * @throws IOException Si ocurre un error al leer o parsear el PDF.
   */
  public static PdfImage from(File pdf) throws IOException
  {
    return new Builder().from(pdf);
  }

  /**
   * Carga un PDF desde una ruta en disco usando la configuración por defecto.
   *
   * <p>Atajo equivalente a:
   * <pre>{@code
   * new PdfImage.Builder().from(pdfPath)
   * }</pre>
   *
   * @param pdfPath Ruta absoluta o relativa al archivo PDF.
   * @return Instancia lista para renderizar (debe cerrarse al finalizar).
   * @throws IOException Si ocurre un error al leer o parsear el PDF, o el archivo no existe.
   */
  public static PdfImage from(String pdfPath) throws IOException
  {
    return new Builder().from(pdfPath);
  }

  private static String buildMessage(String sourceType, String sourceValue, Exception e)
  {
    StringBuilder sb = new StringBuilder();
    sb.append("No se pudo crear PdfImage desde ").append(sourceType);
    if (sourceValue != null) {
      sb.append(" (").append(sourceValue).append(")");
    }
    sb.append(". ");

    // Chooses the detail text by cause type; other exceptions also get their class name so the
    // cause stays identifiable.
    if (e instanceof IllegalArgumentException) {
      sb.append("Detalle: ").append(e.getMessage());
    } else if (e instanceof IOException) {
      sb.append("Error de I/O al leer el PDF. Detalle: ").append(e.getMessage());
    } else {
      sb.append("Error inesperado. Detalle: ")
        .append(e.getClass().getSimpleName()).append(": ")
        .append(e.getMessage());
    }
    return sb.toString();
  }

  /**
   * Renderiza una página concreta del PDF como {@link BufferedImage}.
   *
   * <p>La imagen se genera usando {@link PDFRenderer#renderImage(int, float, ImageType)}
   * con el {@code scale} y el {@code imageType} definidos por el {@link Builder}.
   *
   * @param pageIndex Índice de página a renderizar (comienza en 0).
   * @return Imagen {@link BufferedImage} de la página.
   * @throws IOException Si ocurre un error de renderizado o acceso al documento.
   */
  @Override
  public BufferedImage getImage(int pageIndex) throws IOException
  {
    return pdfRenderer.renderImage(pageIndex, scale, imageType);
  }

  /**
   * Obtiene la cantidad total de páginas del PDF.
   *
   * @return Número de páginas del documento.
   */
  @Override
  public int getPageCount()
  {
    return document.getNumberOfPages();
  }

  @Override
  public void close() throws IOException
  {
    // Releases PDFBox resources; callers must close every instance, ideally with
    // try-with-resources.
    document.close();
  }

  public static void main(String[] args)
  {

    try (PdfImage c = new Builder()
      .scale(4f)
      .imageType(ImageType.RGB)
      .from("C:\\Users\\demo\\Downloads\\imges\\F00468-5.pdf")) {

      List<BufferedImage> images = c.list();
      for (int i = 0; i < images.size(); i++) {
        BufferedImage img = images.get(i);

        File output = new File("C:\\Users\\demo\\Downloads\\imges\\" + i + ".png");
        ImageIO.write(img, "png", output);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
