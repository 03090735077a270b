package br.gov.alnovex.report.business.impl.etl.dimensao;

import br.gov.alnovex.report.business.api.etl.ETLException;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoDinamicaService;
import br.gov.alnovex.report.business.impl.etl.context.ReportEtlChannelContext;
import br.gov.alnovex.report.business.impl.etl.core.SingleProcessor;

import java.util.List;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Um lote de normalização de cada dimensão dinâmica por passada; o passo se repete enquanto alguma
 * tinha linhas pendentes (uma dimensão pode criar pendências em outra, como aldeia em polo base).
 */
@Component
public class DimensaoNormalizeServiceImpl implements SingleProcessor {

	@Inject
	List<DimensaoDinamicaService> dimensoes;

	@Override
	public boolean process(ReportEtlChannelContext context) throws ETLException {
		boolean semPendencias = true;
		for (DimensaoDinamicaService dimensao : dimensoes) {
			// A true from normalize() means that dimension still had pending rows. The
			// non-short-circuit &= makes every dimension run in each pass, even after one reports
			// pending rows.
			semPendencias &= !dimensao.normalize();
		}
		// True only when no dimension had pending rows; an empty list also gives true and ends the
		// repetition.
		return semPendencias;
	}
}
