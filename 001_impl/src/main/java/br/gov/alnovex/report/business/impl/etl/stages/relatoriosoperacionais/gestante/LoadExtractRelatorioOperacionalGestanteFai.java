/*
 * Loads, for one citizen, every individual attendance that has a time key, and stores them in the
 * shared DTO as ResultDTO values. Four correlated EXISTS subqueries are built once and placed in
 * the select list beside plain columns, so each row carries its own flags. The same expression
 * objects then serve as keys when reading each tuple, which is why they are kept in local
 * variables. Each call replaces resultFai rather than adding to it.
 */
package br.gov.alnovex.report.business.impl.etl.stages.relatoriosoperacionais.gestante;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimCiap.tbDimCiap;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimCid.tbDimCid;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimProcedimento.tbDimProcedimento;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatAtdIndExames.tbFatAtdIndExames;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatAtdIndProblemas.tbFatAtdIndProblemas;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatAtendimentoIndividual.tbFatAtendimentoIndividual;

import br.gov.alnovex.report.business.impl.etl.stages.mart.gestantepuerpera.GestantePuerperaConstants;
import br.gov.bradebex.esus.sql.ReportQueryDslSqlHelper;
import br.gov.bradebex.esus.sql.query.SQLContext;

import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.core.types.dsl.DatePath;

import java.sql.Date;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.Value;

import org.springframework.stereotype.Component;

/**
 * Atendimentos individuais da cidadã: consulta de pré-natal ou de puerpério (pelo CIAP/CID de um
 * problema avaliado), DUM, VDRL solicitado ou avaliado, vacinação em dia e idade gestacional.
 */
@Component
@RequiredArgsConstructor
public class LoadExtractRelatorioOperacionalGestanteFai {

	/**
	 * Procedimento do exame VDRL.
	 */
	private static final String PROCEDIMENTO_VDRL = "0202031179";

	private final SQLContext sqlContext;

	public void load(LoadExtractRelatorioOperacionalGestanteDTO gestanteDTO, Long coFatCidadaoPec) {
		// Each problem subquery matches on a CIAP or on a CID. The left joins let a problem coded
		// by only one of the two still match.
		BooleanExpression preNatal = problema(GestantePuerperaConstants.CIAPS_PRE_NATAL, GestantePuerperaConstants.CIDS_PRE_NATAL);
		BooleanExpression puerperio = problema(GestantePuerperaConstants.CIAPS_DESFECHO_GESTACAO, GestantePuerperaConstants.CIDS_DESFECHO_GESTACAO);
		// A VDRL exam counts as requested when its row has a request date and as evaluated when it
		// has a realisation date. One exam row holding both dates sets both flags.
		BooleanExpression vdrlSolicitado = exameVdrl(tbFatAtdIndExames.dtSolicitacao);
		BooleanExpression vdrlAvaliado = exameVdrl(tbFatAtdIndExames.dtRealizacao);

		Set<ResultDTO> result = sqlContext.newQuery()
				.select(tbFatAtendimentoIndividual.coSeqFatAtdInd, tbFatAtendimentoIndividual.coDimTempo, tbFatAtendimentoIndividual.coDimTempoDum,
						tbFatAtendimentoIndividual.stVacinacaoEmDia, tbFatAtendimentoIndividual.nuIdadeGestacionalSemanas,
						preNatal, puerperio, vdrlSolicitado, vdrlAvaliado)
				.from(tbFatAtendimentoIndividual)
				.where(tbFatAtendimentoIndividual.coFatCidadaoPec.eq(coFatCidadaoPec), tbFatAtendimentoIndividual.coDimTempo.isNotNull())
				.fetch()
				.stream()
				.map(t -> {
					Long dum = t.get(tbFatAtendimentoIndividual.coDimTempoDum);
					// The flag is an integer. Null stays null, 1 becomes true and any other value
					// becomes false; for example, 0 gives false and 2 also gives false.
					Integer vacinacaoEmDia = t.get(tbFatAtendimentoIndividual.stVacinacaoEmDia);
					// The arguments follow the field order of ResultDTO, which puts avaliado
					// before solicitado. Both are Boolean, so swapping the two getters would
					// compile and silently swap the flags.
					return new ResultDTO(t.get(tbFatAtendimentoIndividual.coDimTempo), t.get(tbFatAtendimentoIndividual.coSeqFatAtdInd),
							t.get(preNatal), t.get(puerperio),
							// the "no date" key of the time dimension is no DUM
							ReportQueryDslSqlHelper.MAX_DATE_LONG.equals(dum) ? null : dum,
							t.get(vdrlAvaliado), t.get(vdrlSolicitado),
							vacinacaoEmDia == null ? null : vacinacaoEmDia == 1,
							t.get(tbFatAtendimentoIndividual.nuIdadeGestacionalSemanas));
				})
				.collect(Collectors.toSet());
		// Replaces any set already stored for this citizen.
		gestanteDTO.setResultFai(result);
	}

	/**
	 * The subquery is correlated with the outer attendance through coSeqFatAtdInd. It is only
	 * valid inside a query over tbFatAtendimentoIndividual.
	 */
	private BooleanExpression problema(Set<String> ciaps, Set<String> cids) {
		return sqlContext.subQuery()
				.from(tbFatAtdIndProblemas)
				.leftJoin(tbDimCiap).on(tbDimCiap.coSeqDimCiap.eq(tbFatAtdIndProblemas.coDimCiap))
				.leftJoin(tbDimCid).on(tbDimCid.coSeqDimCid.eq(tbFatAtdIndProblemas.coDimCid))
				.where(tbFatAtdIndProblemas.coFatAtdInd.eq(tbFatAtendimentoIndividual.coSeqFatAtdInd),
						tbDimCiap.nuCiap.in(ciaps).or(tbDimCid.nuCid.in(cids)))
				.exists();
	}

	/**
	 * The inner join means an exam whose procedure key finds no dimension row never counts as
	 * VDRL.
	 */
	private BooleanExpression exameVdrl(DatePath<Date> data) {
		return sqlContext.subQuery()
				.from(tbFatAtdIndExames)
				.join(tbDimProcedimento).on(tbDimProcedimento.coSeqDimProcedimento.eq(tbFatAtdIndExames.coDimProcedimento))
				.where(tbFatAtdIndExames.coFatAtdInd.eq(tbFatAtendimentoIndividual.coSeqFatAtdInd),
						tbDimProcedimento.coProced.eq(PROCEDIMENTO_VDRL), data.isNotNull())
				.exists();
	}

	@Value
	public static class ResultDTO {
		Long coDimTempo;
		Long coSeqFatAtdInd;
		Boolean stConsultaPreNatal;
		Boolean stConsultaPurperio;
		Long coDimTempoDum;
		Boolean stVdrlAvaliado;
		Boolean stVdrlSolicitado;
		Boolean stVacinacaoEmDia;
		Integer nuIdadeGestacionalSemanas;
	}
}
