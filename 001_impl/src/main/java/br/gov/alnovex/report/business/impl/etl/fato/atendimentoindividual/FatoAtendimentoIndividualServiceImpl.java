/*
 * Writes the main fact row of an individual attendance and hands back the AtendimentoGravado that
 * FatoAtendimentoIndividualItensServiceImpl needs for every item row.
 * FatoAtendimentoServiceImpl.novo fills the header columns listed in COLUNAS from the common DTO
 * part. load then sets the columns that only this table has, queues the record and asks gravado
 * for the handle. load must run before any item method for the same attendance.
 */
package br.gov.alnovex.report.business.impl.etl.fato.atendimentoindividual;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatAtendimentoIndividual.tbFatAtendimentoIndividual;

import br.gov.alnovex.report.business.api.etl.ETLException;
import br.gov.alnovex.report.business.api.etl.context.ReportEtlContext;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoTempoService;
import br.gov.alnovex.report.business.api.etl.dimensao.estatica.DimensaoTipoParticipacaoAtendService;
import br.gov.alnovex.report.business.impl.etl.fato.common.FatoAtendimentoServiceImpl;
import br.gov.alnovex.report.business.impl.etl.fato.common.FatoAtendimentoServiceImpl.AtendimentoColunas;
import br.gov.alnovex.report.business.impl.etl.fato.common.FatoAtendimentoServiceImpl.AtendimentoGravado;
import br.gov.alnovex.report.business.impl.etl.fato.common.FatoAtendimentoServiceImpl.FatoAtendimentoDTO;
import br.gov.bradebex.esus.sql.q4.util.Record;
import br.gov.bradebex.esus.sql.query.QueryDslSqlHelper;

import java.util.Date;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

import lombok.Getter;
import lombok.Setter;

/**
 * Uma linha de tb_fat_atendimento_individual por cidadão atendido numa ficha de atendimento
 * individual.
 */
@Component
public class FatoAtendimentoIndividualServiceImpl {

	/**
	 * Maps each common header column to this table, in the order AtendimentoColunas expects: row
	 * key and UUIDs, attendance number, the ficha, origin, time, shift and municipality keys, two
	 * sets of professional, CBO, team and unit keys, citizen identifiers, end date and the vital
	 * signs.
	 */
	private static final AtendimentoColunas COLUNAS = new AtendimentoColunas(tbFatAtendimentoIndividual, tbFatAtendimentoIndividual.coSeqFatAtdInd,
			tbFatAtendimentoIndividual.nuUuidFicha, tbFatAtendimentoIndividual.nuUuidDadoTransp, tbFatAtendimentoIndividual.nuAtendimento,
			tbFatAtendimentoIndividual.coDimTipoFicha, tbFatAtendimentoIndividual.coDimTipoOrigemDadoTransp, tbFatAtendimentoIndividual.coDimCdsTipoOrigem,
			tbFatAtendimentoIndividual.coDimTempo, tbFatAtendimentoIndividual.coDimTurno, tbFatAtendimentoIndividual.coDimMunicipio,
			tbFatAtendimentoIndividual.coDimProfissional1, tbFatAtendimentoIndividual.coDimCbo1, tbFatAtendimentoIndividual.coDimEquipe1,
			tbFatAtendimentoIndividual.coDimUnidadeSaude1, tbFatAtendimentoIndividual.coDimProfissional2, tbFatAtendimentoIndividual.coDimCbo2,
			tbFatAtendimentoIndividual.coDimEquipe2, tbFatAtendimentoIndividual.coDimUnidadeSaude2, tbFatAtendimentoIndividual.coFatCidadaoPec,
			tbFatAtendimentoIndividual.nuCns, tbFatAtendimentoIndividual.nuCpfCidadao, tbFatAtendimentoIndividual.dtFinalAtendimento,
			tbFatAtendimentoIndividual.nuPeso, tbFatAtendimentoIndividual.nuAltura, tbFatAtendimentoIndividual.nuPressaoSistolica,
			tbFatAtendimentoIndividual.nuPressaoDiastolica);

	@Inject
	private FatoAtendimentoServiceImpl fatoAtendimentoService;

	@Inject
	private DimensaoTempoService dimensaoTempoService;

	@Inject
	private DimensaoTipoParticipacaoAtendService dimensaoTipoParticipacaoAtendService;

	/**
	 * Enfileira a linha e devolve o atendimento gravado, de que as linhas de item copiam a chave,
	 * o cidadão e a data. Sem DUM, a chave da DUM é a do "sem data".
	 */
	public AtendimentoGravado load(ReportEtlContext reportEtlContext, FatoAtendimentoIndividualDTO dto) throws ETLException {
		Record record = fatoAtendimentoService.novo(reportEtlContext, COLUNAS, dto);
		// Participation type is resolved with lookup, as the static dimensions are here, rather
		// than lookupOrInsert.
		record.set(tbFatAtendimentoIndividual.coDimTpParticipCidadao,
				dimensaoTipoParticipacaoAtendService.lookup(reportEtlContext, dto.getTipoParticipacaoCidadao()));
		record.set(tbFatAtendimentoIndividual.coDimTempoDum, dimensaoTempoService.lookup(reportEtlContext, dto.getDum()));
		// Gestational age goes into a weeks column, copied as given.
		record.set(tbFatAtendimentoIndividual.nuIdadeGestacionalSemanas, dto.getIdadeGestacional());
		record.set(tbFatAtendimentoIndividual.stVacinacaoEmDia, QueryDslSqlHelper.booleanExpression(dto.getVacinaEmDia()));
		reportEtlContext.insertBatch(record);
		// gravado receives this record and COLUNAS, so the handle is built from the values set
		// above, after the row is queued.
		return fatoAtendimentoService.gravado(record, COLUNAS);
	}

	/**
	 * Adds the individual-only inputs to the common attendance DTO. Lombok generates the getters
	 * that load reads.
	 */
	@Getter
	@Setter
	public static class FatoAtendimentoIndividualDTO extends FatoAtendimentoDTO {

		private Long tipoParticipacaoCidadao;

		/**
		 * Mapped to the time dimension for coDimTempoDum.
		 */
		private Date dum;

		private Integer idadeGestacional;

		private Boolean vacinaEmDia;
	}
}
