/*
 * Loads one tb_fat_complementar row for each zika/microcephaly complementary ficha. The row starts
 * from the ficha header through novaLinha. setCidadao then fills it twice, once for the child and
 * once for the family responsible, each into its own columns. The finished row is handed to the
 * context with insertBatch, and no other field of the ficha is copied.
 */
package br.gov.alnovex.report.business.impl.etl.fato.complementar;

import br.gov.alnovex.report.business.api.etl.ETLException;
import br.gov.alnovex.report.business.api.etl.context.ReportEtlContext;
import br.gov.alnovex.report.business.impl.etl.fato.common.FatoCabecalhoFichaServiceImpl;
import br.gov.alnovex.report.business.impl.etl.fato.common.FatoCabecalhoFichaServiceImpl.CabecalhoFichaDTO;
import br.gov.bradebex.esus.cds.transport.dto.complementarzikamicrocefalia.FichaComplementarZikaMicrocefaliaTransport;
import br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatComplementar;
import br.gov.bradebex.esus.sql.q4.util.Record;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Uma linha de tb_fat_complementar por ficha complementar zika/microcefalia, com a criança e o
 * responsável familiar.
 */
@Component
public class FatoComplementarServiceImpl {

	@Inject
	private FatoCabecalhoFichaServiceImpl fatoCabecalhoFichaService;

	public void load(ReportEtlContext reportEtlContext, CabecalhoFichaDTO cabecalho, FichaComplementarZikaMicrocefaliaTransport ficha)
			throws ETLException {
		QTbFatComplementar table = QTbFatComplementar.tbFatComplementar;
		// Passing the key column lets novaLinha fill the sequence key. Every later step in this
		// method adds to this same record.
		Record record = fatoCabecalhoFichaService.novaLinha(reportEtlContext, table.coSeqFatComplementar, cabecalho);
		fatoCabecalhoFichaService.setCidadao(reportEtlContext, record, table.coFatCidadaoPec, table.nuCns, table.nuCpfCidadao,
				ficha.getCnsCidadao(), ficha.getCpfCidadao());
		// This is the same setCidadao call as above, but it takes the responsible's CNS and CPF
		// and writes them into the coFatCidadaoPecResponsvl, nuCnsResponsavel and nuCpfResponsavel
		// columns. That is how one row carries two citizens.
		fatoCabecalhoFichaService.setCidadao(reportEtlContext, record, table.coFatCidadaoPecResponsvl, table.nuCnsResponsavel,
				table.nuCpfResponsavel, ficha.getCnsResponsavelFamiliar(), ficha.getCpfResponsavelFamiliar());
		reportEtlContext.insertBatch(record);
	}
}
