package br.gov.alnovex.report.business.impl;

import br.gov.alnovex.report.business.api.etl.ETLException;

import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

import org.springframework.stereotype.Component;

/**
 * PDF of a JasperReports layout of the classpath (.jrxml, compiled once on first use), filled
 * with the parameters and one detail row per bean.
 */
@Component
public class ReportJasperService {

	private final Map<String, JasperReport> layouts = new ConcurrentHashMap<>();

	public byte[] exportPdf(String layout, Map<String, Object> parametros, Collection<?> linhas) throws ETLException {
		try {
			JasperReport report = layouts.get(layout);
			if (report == null) {
				try (InputStream jrxml = getClass().getResourceAsStream(layout)) {
					report = JasperCompileManager.compileReport(jrxml);
				}
				layouts.put(layout, report);
			}
			return JasperExportManager.exportReportToPdf(JasperFillManager.fillReport(report, new HashMap<>(parametros), new JRBeanCollectionDataSource(linhas)));
		} catch (JRException | java.io.IOException e) {
			throw new ETLException("Não foi possível gerar o PDF do relatório: " + e.getMessage(), e);
		}
	}
}
