package br.ufsc.bridge.pec.backend.report.util;

import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperReport;

/**
 * JasperReports helpers: layouts (.jrxml on the classpath) compiled once, filled and exported to
 * PDF; text prepared for the text fields with HTML markup.
 */
public final class JasperUtils {

	/**
	 * Compiled layouts keyed by classpath path, so each layout is compiled once and not on every
	 * export.
	 */
	private static final Map<String, JasperReport> COMPILADOS = new ConcurrentHashMap<>();

	private JasperUtils() {
	}

	/**
	 * Line breaks of stored text as breaks of a text field with HTML markup.
	 */
	public static String replaceBreakLineCharacter(String texto) {
		// Covers "\r\n", "\r" and "\n"; "\r\n" is tried first so it becomes one <br>, not two.
		return texto == null ? null : texto.replaceAll("\r\n|\r|\n", "<br>");
	}

	/**
	 * layout is a classpath path, resolved relative to this class's package unless it starts with
	 * "/".
	 */
	public static byte[] exportPdf(String layout, Map<String, Object> parametros, JRDataSource dados) throws JRException {
		return JasperExportManager.exportReportToPdf(JasperFillManager.fillReport(compile(layout), parametros, dados));
	}

	private static JasperReport compile(String layout) throws JRException {
		JasperReport report = COMPILADOS.get(layout);
		if (report == null) {
			try (InputStream jrxml = JasperUtils.class.getResourceAsStream(layout)) {
				// getResourceAsStream gives null for a missing resource; this turns that into a
				// JRException naming the path.
				if (jrxml == null) {
					throw new JRException("Layout não encontrado: " + layout);
				}
				report = JasperCompileManager.compileReport(jrxml);
			} catch (java.io.IOException e) {
				throw new JRException(e);
			}
			COMPILADOS.put(layout, report);
		}
		return report;
	}
}
