/*
 * Loads one tb_fat_marca_consumo_alimnt row for each food-consumption marker ficha. novaLinha
 * builds the row from the header, and setCidadao resolves the citizen from the ficha's CNS and
 * CPF. The row then goes to insertBatch, and no marker answer of the ficha is written here.
 */
package br.gov.alnovex.report.business.impl.etl.fato.consumoalimentar;

import br.gov.alnovex.report.business.api.etl.ETLException;
import br.gov.alnovex.report.business.api.etl.context.ReportEtlContext;
import br.gov.alnovex.report.business.impl.etl.fato.common.FatoCabecalhoFichaServiceImpl;
import br.gov.alnovex.report.business.impl.etl.fato.common.FatoCabecalhoFichaServiceImpl.CabecalhoFichaDTO;
import br.gov.bradebex.esus.cds.transport.dto.consumoalimentar.FichaConsumoAlimentarTransport;
import br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatMarcaConsumoAlimnt;
import br.gov.bradebex.esus.sql.q4.util.Record;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Uma linha de tb_fat_marca_consumo_alimnt por ficha de marcadores de consumo alimentar.
 */
@Component
public class FatoMarcadoresConsumoAlimentarServiceImpl {

	@Inject
	private FatoCabecalhoFichaServiceImpl fatoCabecalhoFichaService;

	public void load(ReportEtlContext reportEtlContext, CabecalhoFichaDTO cabecalho, FichaConsumoAlimentarTransport ficha) throws ETLException {
		QTbFatMarcaConsumoAlimnt table = QTbFatMarcaConsumoAlimnt.tbFatMarcaConsumoAlimnt;
		// coSeqFatMarcaConAlmnt is the key column novaLinha fills, so the row has its key before
		// the citizen columns are set.
		Record record = fatoCabecalhoFichaService.novaLinha(reportEtlContext, table.coSeqFatMarcaConAlmnt, cabecalho);
		fatoCabecalhoFichaService.setCidadao(reportEtlContext, record, table.coFatCidadaoPec, table.nuCns, table.nuCpfCidadao,
				ficha.getCnsCidadao(), ficha.getCpfCidadao());
		reportEtlContext.insertBatch(record);
	}
}
