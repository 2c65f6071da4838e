package zaldetra.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

import text2barcode.json.JsonDB;
import text2barcode.json.JsonDao;
import text2barcode.json.JsonModel;
import zaldetra.components.PDPanelView;

/**
 * Plantilla de corte: las áreas (en milímetros, desde la esquina superior izquierda de la página)
 * que se recortan de cada página del PDF, cada una como una etiqueta. Un archivo .pdl es esta
 * plantilla en JSON.
 */
@JsonTypeName("pdfTemplate")
public class PdfTemplate extends JsonModel {

	public static final JsonDao<PdfTemplate> dao = JsonDB.getDao(PdfTemplate.class);

	private static final float PUNTOS_POR_MM = 72f / 25.4f;

	@JsonProperty
	public String nombre;

	@JsonProperty
	public String rutaSalida;

	@JsonProperty
	public List<Area> areas = new ArrayList<>();

	private PDDocument documento;

	/**
	 * Un rectángulo de corte en milímetros.
	 */
	public static class Area {

		@JsonProperty
		public float x, y, ancho, alto;

		public Area() {
		}

		public Area(float x, float y, float ancho, float alto) {
			this.x = x;
			this.y = y;
			this.ancho = ancho;
			this.alto = alto;
		}
	}

	public void leerPdf(File archivo) throws IOException {
		cerrarPdf();
		documento = PDDocument.load(archivo);
	}

	/**
	 * Lays the areas over every page, page by page and in the template's order. An area is
	 * clipped to its page; one wholly outside the page is left out.
	 */
	public void crearPaguinas(PDPanelView vista) {
		for (PDPage pagina : documento.getPages()) {
			PDRectangle caja = pagina.getCropBox();
			for (Area area : areas) {
				float izquierda = Math.max(caja.getLowerLeftX(), caja.getLowerLeftX() + area.x * PUNTOS_POR_MM);
				float derecha = Math.min(caja.getUpperRightX(), caja.getLowerLeftX() + (area.x + area.ancho) * PUNTOS_POR_MM);
				float arriba = Math.min(caja.getUpperRightY(), caja.getUpperRightY() - area.y * PUNTOS_POR_MM);
				float abajo = Math.max(caja.getLowerLeftY(), caja.getUpperRightY() - (area.y + area.alto) * PUNTOS_POR_MM);
				if (derecha > izquierda && arriba > abajo) {
					vista.add(new PDPanelView.Pagina(pagina, new PDRectangle(izquierda, abajo, derecha - izquierda, arriba - abajo)));
				}
			}
		}
	}

	public void cerrarPdf() {
		if (documento != null) {
			try {
				documento.close();
			} catch (IOException ignored) {
			}
			documento = null;
		}
	}

	@Override
	public String toString() {
		return nombre;
	}
}
