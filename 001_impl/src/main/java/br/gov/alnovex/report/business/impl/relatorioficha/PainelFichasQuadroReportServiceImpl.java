package br.gov.alnovex.report.business.impl.relatorioficha;

import br.gov.alnovex.report.business.api.etl.ETLException;
import br.gov.alnovex.report.common.api.painelquadros.QuadroType;
import br.gov.alnovex.report.common.api.painelquadrosfichas.PainelFichasQuadroTypes;
import br.gov.alnovex.report.common.api.painelquadrosfichas.RelatorioFichaSeletor;

import org.springframework.stereotype.Service;

/**
 * O relatório do painel de um tipo de ficha: os grupos de informação escolhidos, calculados pelos
 * seus quadros. Os quadros e o desenho do relatório vêm com o painel de fichas; até lá o pedido
 * termina com a mensagem abaixo.
 */
@Service
public class PainelFichasQuadroReportServiceImpl {

	public byte[] downloadReport(PainelFichasQuadroTypes type, QuadroType quadroType, RelatorioFichaSeletor selectors) throws ETLException {
		throw new ETLException("O relatório do painel " + type.getName() + " ainda não está disponível.");
	}
}
