package br.gov.alnovex.report.business.impl.relatorioficha.resumoproducao;

import br.gov.alnovex.report.business.api.etl.ETLException;
import br.gov.alnovex.report.common.api.painelquadros.QuadroType;
import br.gov.alnovex.report.common.api.painelquadrosfichas.RelatorioFichaSeletor;

import org.springframework.stereotype.Service;

/**
 * O resumo de produção do período: as fichas de cada tipo. Vem com o painel de fichas; até lá o
 * pedido termina com a mensagem abaixo.
 */
@Service
public class RelatorioFichasResumoProducaoServiceImpl {

	public byte[] downloadReport(QuadroType quadroType, RelatorioFichaSeletor selectors) throws ETLException {
		throw new ETLException("O relatório de resumo de produção ainda não está disponível.");
	}
}
