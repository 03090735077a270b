package br.gov.alnovex.report.business.impl.arquivo;

import br.gov.alnovex.report.business.api.etl.ETLValidacaoException;
import br.ufsc.bridge.pec.model.arquivo.ArquivoTemporarioStatusEnum;

/**
 * O estado em que um arquivo fica quando a geração do relatório terminou com a exceção dada.
 */
public final class ArquivoTemporarioExceptionUtils {

	private ArquivoTemporarioExceptionUtils() {
	}

	public static ArquivoTemporarioStatusEnum exceptionToStatus(Exception e) {
		// Only ETLValidacaoException and its subclasses give ERRO_VALIDACAO; any other exception,
		// null included, gives ERRO.
		return e instanceof ETLValidacaoException ? ArquivoTemporarioStatusEnum.ERRO_VALIDACAO : ArquivoTemporarioStatusEnum.ERRO;
	}
}
