package zaldetra.utils.pdf;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

import zaldetra.components.PDPanelView;
import zaldetra.model.PdfTemplate;

/**
 * El PDF de salida de un corte: una página por área, del tamaño del área. En la versión de prueba
 * cada página lleva la marca "VERSION DE PRUEBA".
 */
public class PdfFileDoc {

	public static final String MARCA_PRUEBA = "VERSION DE PRUEBA";

	public final PdfTemplate plantilla;
	public final PDDocument documento = new PDDocument();
	public boolean validVersionPrueba;

	public PdfFileDoc(PdfTemplate plantilla) {
		this.plantilla = plantilla;
	}

	public void cutPages(List<PDPanelView.Pagina> paginas) throws IOException {
		for (PDPanelView.Pagina origen : paginas) {
			// The imported page shares the source's content; only its boxes change
			PDPage pagina = documento.importPage(origen.pagina);
			pagina.setMediaBox(origen.area);
			pagina.setCropBox(origen.area);
			if (validVersionPrueba) {
				marcar(pagina, origen.area);
			}
		}
	}

	private void marcar(PDPage pagina, PDRectangle area) throws IOException {
		try (PDPageContentStream cs = new PDPageContentStream(documento, pagina, PDPageContentStream.AppendMode.APPEND, true, true)) {
			cs.beginText();
			cs.setFont(PDType1Font.HELVETICA_BOLD, 8);
			cs.newLineAtOffset(area.getLowerLeftX() + 4, area.getLowerLeftY() + 4);
			cs.showText(MARCA_PRUEBA);
			cs.endText();
		}
	}

	/**
	 * Saves the cut pages; with abrir, the file is then opened with the desktop's viewer.
	 */
	public void save(File archivo, boolean abrir) throws IOException {
		try {
			documento.save(archivo);
		} finally {
			documento.close();
		}
		if (abrir) {
			Desktop.getDesktop().open(archivo);
		}
	}
}
