package text2barcode.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import zaldetra.components.PDPanelView;
import zaldetra.model.PdfTemplate;
import zaldetra.utils.pdf.PdfFileDoc;

import text2barcode.license.LicenseManager;
import text2barcode.models.T2bTemplate;

public class ZaldeTraUtils {

	public static List<PdfTemplate> getTemplates() {
		try {
			return PdfTemplate.dao.all();
		} catch (Exception e) {
			Log.e(e);
			return new ArrayList<>();
		}
	}

	public static String extractUuid(String fullIdentifier) {
		// Buscar el último índice donde aparece " : "
		int separatorIndex = fullIdentifier.lastIndexOf(" : ");

		// The separator is 3 characters long, so text must follow it. For example, "Box : 1234"
		// gives "1234", while "Box : " comes back unchanged.
		if (separatorIndex != -1 && separatorIndex + 3 < fullIdentifier.length()) {
			// Extraer todo el texto después de " : "
			return fullIdentifier.substring(separatorIndex + 3);
		}

		// Si no se encuentra el separador o no hay texto
		// después, devolver el identificador original
		return fullIdentifier;
	}

	public static File cutPdf(T2bTemplate t2bTemplate, File pdfFile) throws Exception {
		String uuid = t2bTemplate.name;
		// Decide which the UUID to use
		if (t2bTemplate.shouldCropPdf) {
			uuid = t2bTemplate.printerPdf;
		}

		// Extract the uuid from a "xxx : uuid" identifier
		uuid = ZaldeTraUtils.extractUuid(uuid);

		// Find PDF cutting template
		PdfTemplate pdfTemplate = PdfTemplate.dao.find(uuid);
		if (pdfTemplate == null) {
			throw new Exception("Cutting template not found for this file");
		}
		
		return cutPdf(pdfTemplate, pdfFile);
	}

	public static File cutPdf(PdfTemplate pdfTemplate, File pdfFile) throws Exception {

		Log.d("ZaldeTra.cutPdf '%s' => '%s'", pdfTemplate.uuid, pdfFile);
		
		try {
			pdfTemplate.leerPdf(pdfFile); // load pdf

			PDPanelView pdfPanel = new PDPanelView();
			pdfTemplate.crearPaguinas(pdfPanel);
			PdfFileDoc doc = new PdfFileDoc(pdfTemplate);
			doc.validVersionPrueba = !LicenseManager.get().canTry();
			doc.cutPages(pdfPanel.pages());

			// The caller owns the returned temp file. It is not marked for deletion here.
			File tmp = File.createTempFile("cut", ".pdf");
			doc.save(tmp, false);
			return tmp;
		} finally {
			pdfTemplate.cerrarPdf();
		}
	}
}
