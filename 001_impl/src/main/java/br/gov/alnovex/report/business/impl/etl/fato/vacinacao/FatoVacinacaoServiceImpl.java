/*
 * Loads vaccination facts into two tables. load writes one tb_fat_vacinacao row per attendance,
 * with the header, the citizen and the shift, and returns its key. loadVacina then writes one
 * tb_fat_vacinacao_vacina row per vaccine, linked by that key, so load must run first for each
 * attendance. Vaccine rows are not built from the header: they take only the ficha UUID and, in
 * most cases, the date from it.
 */
package br.gov.alnovex.report.business.impl.etl.fato.vacinacao;

import br.gov.alnovex.report.business.api.etl.ETLException;
import br.gov.alnovex.report.business.api.etl.context.ReportEtlContext;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoImunobiologicoService;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoTempoService;
import br.gov.alnovex.report.business.api.etl.dimensao.estatica.DimensaoDoseImunobiologicoService;
import br.gov.alnovex.report.business.api.etl.dimensao.estatica.DimensaoTurnoService;
import br.gov.alnovex.report.business.impl.etl.fato.common.FatoCabecalhoFichaServiceImpl;
import br.gov.alnovex.report.business.impl.etl.fato.common.FatoCabecalhoFichaServiceImpl.CabecalhoFichaDTO;
import br.gov.bradebex.esus.cds.transport.dto.vacinacao.FichaVacinacaoChildTransport;
import br.gov.bradebex.esus.cds.transport.dto.vacinacao.VacinaRowTransport;
import br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatVacinacao;
import br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatVacinacaoVacina;
import br.gov.bradebex.esus.sql.q4.util.Record;
import br.gov.bradebex.esus.sql.query.QueryDslSqlHelper;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Os fatos da ficha de vacinação: tb_fat_vacinacao (um atendimento, um cidadão) e
 * tb_fat_vacinacao_vacina (uma vacina dele).
 */
@Component
public class FatoVacinacaoServiceImpl {

	@Inject
	private FatoCabecalhoFichaServiceImpl fatoCabecalhoFichaService;

	@Inject
	private DimensaoTurnoService dimensaoTurnoService;

	@Inject
	private DimensaoTempoService dimensaoTempoService;

	@Inject
	private DimensaoImunobiologicoService dimensaoImunobiologicoService;

	@Inject
	private DimensaoDoseImunobiologicoService dimensaoDoseImunobiologicoService;

	/**
	 * Devolve a chave da linha, co_fat_vacinacao das suas vacinas.
	 */
	public Long load(ReportEtlContext reportEtlContext, CabecalhoFichaDTO cabecalho, FichaVacinacaoChildTransport child) throws ETLException {
		QTbFatVacinacao table = QTbFatVacinacao.tbFatVacinacao;
		Record record = fatoCabecalhoFichaService.novaLinha(reportEtlContext, table.coSeqFatVacinacao, cabecalho);
		fatoCabecalhoFichaService.setCidadao(reportEtlContext, record, table.coFatCidadaoPec, table.nuCns, table.nuCpfCidadao,
				child.getCnsCidadao(), child.getCpfCidadao());
		// The shift uses lookup on its static dimension.
		record.set(table.coDimTurno, dimensaoTurnoService.lookup(reportEtlContext, child.getTurno()));
		reportEtlContext.insertBatch(record);
		// novaLinha put the key into the record. The caller passes it back to loadVacina as
		// coFatVacinacao.
		return record.get(table.coSeqFatVacinacao);
	}

	/**
	 * A vacina foi aplicada no dia do atendimento ou, quando é registro anterior, no dia informado
	 * nele.
	 */
	public void loadVacina(ReportEtlContext reportEtlContext, CabecalhoFichaDTO cabecalho, Long coFatVacinacao, VacinaRowTransport vacina)
			throws ETLException {
		QTbFatVacinacaoVacina table = QTbFatVacinacaoVacina.tbFatVacinacaoVacina;
		// Boolean.TRUE.equals treats null like false. With the flag null or false, the vaccine
		// gets the attendance date from the header, and only true switches to
		// getDataRegistroAnterior.
		boolean registroAnterior = Boolean.TRUE.equals(vacina.getStRegistroAnterior());
		// The record is built with new Record and setChave instead of novaLinha, so no header
		// columns are copied except nuUuidFicha below.
		Record record = new Record(table);
		fatoCabecalhoFichaService.setChave(record, table.coSeqFatVacinacaoVacina);
		record.set(table.coFatVacinacao, coFatVacinacao);
		record.set(table.nuUuidFicha, cabecalho.getUuidFicha());
		// The immunobiological uses lookupOrInsert on a dynamic dimension. The dose uses lookup on
		// a static one.
		record.set(table.coDimImunobiologico, dimensaoImunobiologicoService.lookupOrInsert(reportEtlContext, vacina.getImunobiologico()));
		record.set(table.coDimDoseImunobiologico, dimensaoDoseImunobiologicoService.lookup(reportEtlContext, vacina.getDose()));
		record.set(table.coDimTempoVacinaAplicada,
				dimensaoTempoService.lookup(reportEtlContext, registroAnterior ? vacina.getDataRegistroAnterior() : cabecalho.getData()));
		// The column stores the raw flag through booleanExpression, which is separate from the
		// null-as-false date choice above.
		record.set(table.stRegistroAnterior, QueryDslSqlHelper.booleanExpression(vacina.getStRegistroAnterior()));
		reportEtlContext.insertBatch(record);
	}
}
