package br.gov.alnovex.report.business.impl.etl.dimensao;

import br.gov.alnovex.report.business.api.etl.ETLException;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoDinamicaService;
import br.gov.alnovex.report.business.impl.etl.context.ReportEtlChannelContext;
import br.gov.alnovex.report.business.impl.etl.core.SingleProcessor;

import java.util.List;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Torna pendentes as linhas de todas as dimensões dinâmicas, para que a normalização as refaça a
 * partir dos catálogos atuais; a de UF é recarregada aqui mesmo. Cada reset tem sua transação.
 */
@Component
public class DimensaoResetServiceImpl implements SingleProcessor {

	@Inject
	List<DimensaoDinamicaService> dimensoes;

	@Override
	public boolean process(ReportEtlChannelContext context) throws ETLException {
		for (DimensaoDinamicaService dimensao : dimensoes) {
			// Resets run in list order. An exception stops the loop, leaving earlier dimensions
			// reset and later ones untouched.
			dimensao.resetDimensao();
		}
		// Always true, because reset is a single pass with nothing to repeat.
		return true;
	}
}
