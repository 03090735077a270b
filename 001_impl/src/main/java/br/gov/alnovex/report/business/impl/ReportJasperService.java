package br.gov.alnovex.report.business.impl;

import br.gov.alnovex.report.business.api.etl.ETLException;
import br.ufsc.bridge.pec.backend.report.util.JasperUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

import org.springframework.stereotype.Component;

/**
 * PDF of a JasperReports layout of the classpath (.jrxml, compiled once on first use), filled
 * with the parameters and one detail row per bean.
 */
@Component
public class ReportJasperService {

	public byte[] exportPdf(String layout, Map<String, Object> parametros, Collection<?> linhas) throws ETLException {
		try {
			// The parameters are copied into a new HashMap, so the caller's map is not handed on.
			return JasperUtils.exportPdf(layout, new HashMap<>(parametros), new JRBeanCollectionDataSource(linhas));
		} catch (JRException e) {
			// JRException becomes ETLException, and the cause is kept.
			throw new ETLException("Não foi possível gerar o PDF do relatório: " + e.getMessage(), e);
		}
	}
}
