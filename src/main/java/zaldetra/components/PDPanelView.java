package zaldetra.components;

import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

/**
 * Las páginas recortadas que una plantilla de corte dispone sobre un PDF, en orden.
 */
public class PDPanelView {

	/**
	 * Una etiqueta: la página de origen y el rectángulo (en puntos PDF) que se recorta de ella.
	 */
	public static class Pagina {

		public final PDPage pagina;
		public final PDRectangle area;

		public Pagina(PDPage pagina, PDRectangle area) {
			this.pagina = pagina;
			this.area = area;
		}
	}

	private final List<Pagina> paginas = new ArrayList<>();

	public void add(Pagina pagina) {
		paginas.add(pagina);
	}

	public List<Pagina> pages() {
		return paginas;
	}
}
