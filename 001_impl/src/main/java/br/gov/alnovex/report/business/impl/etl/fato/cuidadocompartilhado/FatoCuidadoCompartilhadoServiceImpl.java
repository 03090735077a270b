/*
 * Loads one tb_fat_cuidado_compartilhado row for each shared care. Unlike the ficha loaders, there
 * is no header here. setChave gives a bare record its key, setCidadao resolves the citizen, the
 * UUID of the sharing evolution is copied, and the row is queued with insertBatch.
 */
package br.gov.alnovex.report.business.impl.etl.fato.cuidadocompartilhado;

import br.gov.alnovex.report.business.api.etl.ETLException;
import br.gov.alnovex.report.business.api.etl.context.ReportEtlContext;
import br.gov.alnovex.report.business.impl.etl.fato.common.FatoCabecalhoFichaServiceImpl;
import br.gov.bradebex.esus.cds.transport.dto.cuidadocompartilhado.CuidadoCompartilhadoTransport;
import br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatCuidadoCompartilhado;
import br.gov.bradebex.esus.sql.q4.util.Record;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Uma linha de tb_fat_cuidado_compartilhado por cuidado compartilhado: o cidadão e a evolução que
 * o compartilhou.
 */
@Component
public class FatoCuidadoCompartilhadoServiceImpl {

	@Inject
	private FatoCabecalhoFichaServiceImpl fatoCabecalhoFichaService;

	public void load(ReportEtlContext reportEtlContext, CuidadoCompartilhadoTransport cuidado) throws ETLException {
		QTbFatCuidadoCompartilhado table = QTbFatCuidadoCompartilhado.tbFatCuidadoCompartilhado;
		// The record is built with new Record instead of novaLinha because no CabecalhoFichaDTO is
		// available. Only the columns set in this method get values.
		Record record = new Record(table);
		fatoCabecalhoFichaService.setChave(record, table.coSeqFatCuidadoCompartilhd);
		fatoCabecalhoFichaService.setCidadao(reportEtlContext, record, table.coFatCidadaoPec, table.nuCnsCidadao, table.nuCpfCidadao,
				cuidado.getCnsCidadao(), cuidado.getCpfCidadao());
		// The evolution that shared the care is linked by its UUID, not by a fact key.
		record.set(table.nuUuidEvolucao, cuidado.getUuidEvolucao());
		reportEtlContext.insertBatch(record);
	}
}
