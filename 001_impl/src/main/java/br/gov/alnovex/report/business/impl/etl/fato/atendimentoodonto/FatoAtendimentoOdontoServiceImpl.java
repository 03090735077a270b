/*
 * Writes the main fact row of a dental attendance. FatoAtendimentoServiceImpl.novo fills the
 * shared header columns from COLUNAS and the common DTO part. load then sets two dental-only
 * flags, queues the record and returns its AtendimentoGravado for
 * FatoAtendimentoOdontoItensServiceImpl. load must run before any item row of the same attendance
 * is loaded.
 */
package br.gov.alnovex.report.business.impl.etl.fato.atendimentoodonto;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatAtendimentoOdonto.tbFatAtendimentoOdonto;

import br.gov.alnovex.report.business.api.etl.ETLException;
import br.gov.alnovex.report.business.api.etl.context.ReportEtlContext;
import br.gov.alnovex.report.business.impl.etl.fato.common.FatoAtendimentoServiceImpl;
import br.gov.alnovex.report.business.impl.etl.fato.common.FatoAtendimentoServiceImpl.AtendimentoColunas;
import br.gov.alnovex.report.business.impl.etl.fato.common.FatoAtendimentoServiceImpl.AtendimentoGravado;
import br.gov.alnovex.report.business.impl.etl.fato.common.FatoAtendimentoServiceImpl.FatoAtendimentoDTO;
import br.gov.bradebex.esus.sql.q4.util.Record;
import br.gov.bradebex.esus.sql.query.QueryDslSqlHelper;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

import lombok.Getter;
import lombok.Setter;

/**
 * Uma linha de tb_fat_atendimento_odonto por cidadão atendido numa ficha de atendimento
 * odontológico.
 */
@Component
public class FatoAtendimentoOdontoServiceImpl {

	/**
	 * Same column order as the individual attendance map, pointed at the dental table. A change to
	 * the AtendimentoColunas constructor has to be made in both maps.
	 */
	private static final AtendimentoColunas COLUNAS = new AtendimentoColunas(tbFatAtendimentoOdonto, tbFatAtendimentoOdonto.coSeqFatAtdOdnt,
			tbFatAtendimentoOdonto.nuUuidFicha, tbFatAtendimentoOdonto.nuUuidDadoTransp, tbFatAtendimentoOdonto.nuAtendimento,
			tbFatAtendimentoOdonto.coDimTipoFicha, tbFatAtendimentoOdonto.coDimTipoOrigemDadoTransp, tbFatAtendimentoOdonto.coDimCdsTipoOrigem,
			tbFatAtendimentoOdonto.coDimTempo, tbFatAtendimentoOdonto.coDimTurno, tbFatAtendimentoOdonto.coDimMunicipio,
			tbFatAtendimentoOdonto.coDimProfissional1, tbFatAtendimentoOdonto.coDimCbo1, tbFatAtendimentoOdonto.coDimEquipe1,
			tbFatAtendimentoOdonto.coDimUnidadeSaude1, tbFatAtendimentoOdonto.coDimProfissional2, tbFatAtendimentoOdonto.coDimCbo2,
			tbFatAtendimentoOdonto.coDimEquipe2, tbFatAtendimentoOdonto.coDimUnidadeSaude2, tbFatAtendimentoOdonto.coFatCidadaoPec,
			tbFatAtendimentoOdonto.nuCns, tbFatAtendimentoOdonto.nuCpfCidadao, tbFatAtendimentoOdonto.dtFinalAtendimento,
			tbFatAtendimentoOdonto.nuPeso, tbFatAtendimentoOdonto.nuAltura, tbFatAtendimentoOdonto.nuPressaoSistolica,
			tbFatAtendimentoOdonto.nuPressaoDiastolica);

	@Inject
	private FatoAtendimentoServiceImpl fatoAtendimentoService;

	/**
	 * Enfileira a linha e devolve o atendimento gravado, de que as linhas de item copiam a chave,
	 * o cidadão e a data.
	 */
	public AtendimentoGravado load(ReportEtlContext reportEtlContext, FatoAtendimentoOdontoDTO dto) throws ETLException {
		Record record = fatoAtendimentoService.novo(reportEtlContext, COLUNAS, dto);
		// The two flags use different helpers. gestante goes through booleanExpression, and the
		// conclusion flag goes through booleanExpressionNoNull, the helper that the
		// collective-activity themes also use.
		record.set(tbFatAtendimentoOdonto.stGestante, QueryDslSqlHelper.booleanExpression(dto.getGestante()));
		record.set(tbFatAtendimentoOdonto.stCondutaTratamentoConcluid, QueryDslSqlHelper.booleanExpressionNoNull(dto.getTratamentoConcluido()));
		reportEtlContext.insertBatch(record);
		// The handle is built from this record, so the key, citizen and date values that item rows
		// copy are the ones set above.
		return fatoAtendimentoService.gravado(record, COLUNAS);
	}

	/**
	 * Lombok getters feed load. The common header fields come from FatoAtendimentoDTO.
	 */
	@Getter
	@Setter
	public static class FatoAtendimentoOdontoDTO extends FatoAtendimentoDTO {

		private Boolean gestante;

		private Boolean tratamentoConcluido;
	}
}
