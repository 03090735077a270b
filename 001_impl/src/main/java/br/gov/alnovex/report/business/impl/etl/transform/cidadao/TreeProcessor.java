package br.gov.alnovex.report.business.impl.etl.transform.cidadao;

import static br.gov.alnovex.report.business.impl.etl.transform.cidadao.CidadaoControleProcessamentoArvoreConstants.CALCULADO;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatCidadao.tbFatCidadao;

import br.gov.alnovex.report.business.api.etl.ETLException;
import br.gov.alnovex.report.business.api.etl.context.ReportEtlContext;
import br.gov.alnovex.report.business.api.etl.context.UpdateRecord;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoTempoService;
import br.gov.alnovex.report.business.impl.etl.transform.familia.FamiliaControleProcessamentoArvoreConstants;
import br.gov.bradebex.esus.sql.query.QueryDslSqlHelper;
import br.gov.bradebex.esus.sql.query.SQLContext;

import com.querydsl.core.Tuple;
import com.querydsl.core.types.Expression;
import com.querydsl.core.types.dsl.NumberPath;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Stream;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Linha do tempo de um cidadão: todas as versões do consolidado do FCI da mesma pessoa, em ordem
 * de tempo, recebem o fim de cada vigência.
 */
@Component
public class TreeProcessor {

	/**
	 * Vigência da versão, no município, na unidade e na equipe (unidade + equipe): termina na
	 * primeira versão seguinte em que o nível muda (na vigência simples, em qualquer versão
	 * seguinte). Vazia (fim = "sem data") quando nenhuma versão seguinte a termina.
	 */
	private static final List<NumberPath<Long>> VALIDADES = List.of(tbFatCidadao.coDimTempoValidade,
			tbFatCidadao.coDimTempoValddMunicipio, tbFatCidadao.coDimTempoValddUniddSaud, tbFatCidadao.coDimTempoValddEquipe);

	/**
	 * As mesmas vigências na linha do tempo da permanência no território: terminam também na
	 * primeira versão seguinte de saída (mudança ou óbito); a versão de saída termina em si mesma.
	 */
	private static final List<NumberPath<Long>> LINHAS = List.of(tbFatCidadao.coDimLinhaTempoValidade,
			tbFatCidadao.coDimLinhaValddMunicipio, tbFatCidadao.coDimLnhVlddUniddSad, tbFatCidadao.coDimLinhaTempoValddEqup);

	/**
	 * This list is indexed in step with VALIDADES and LINHAS. The first level compares the row id,
	 * so every later version differs from it. The team level compares (unit, team) as a list,
	 * whose equals is element-wise.
	 */
	private static final List<Function<Tuple, Object>> NIVEIS = List.of(
			versao -> versao.get(tbFatCidadao.coSeqFatCidadao),
			versao -> versao.get(tbFatCidadao.coDimMunicipio),
			versao -> versao.get(tbFatCidadao.coDimUnidadeSaude),
			versao -> Arrays.asList(versao.get(tbFatCidadao.coDimUnidadeSaude), versao.get(tbFatCidadao.coDimEquipe)));

	/**
	 * The current vigency columns are selected too, so set can tell whether a value really
	 * changed.
	 */
	private static final Expression<?>[] COLUNAS = Stream.concat(
			Stream.of(tbFatCidadao.coSeqFatCidadao, tbFatCidadao.coDimTempo, tbFatCidadao.coDimMunicipio,
					tbFatCidadao.coDimUnidadeSaude, tbFatCidadao.coDimEquipe, tbFatCidadao.stAtivoTerritorio,
					tbFatCidadao.stProcessoLinhaTempo),
			Stream.concat(VALIDADES.stream(), LINHAS.stream())).toArray(Expression<?>[]::new);

	@Inject
	private SQLContext sqlContext;

	@Inject
	private FatCidadaoQuery fatCidadaoQuery;

	@Inject
	private DimensaoTempoService dimensaoTempoService;

	/**
	 * Recalcula as versões do cidadão da linha coSeqFatCidadao e marca todas como calculadas; as
	 * versões cuja vigência mudou voltam a preparar as famílias. As alterações ficam no lote do
	 * contexto até o flush de quem chama.
	 */
	public void process(ReportEtlContext reportEtlContext, Long coSeqFatCidadao) throws ETLException {
		// Ordering by coDimTempo and then by id gives versions on the same date a fixed order.
		final List<Tuple> versoes = sqlContext.newQuery()
				.from(tbFatCidadao)
				.where(tbFatCidadao.coSeqFatCidadao.in(fatCidadaoQuery.versoesDoCidadao(coSeqFatCidadao)))
				.orderBy(tbFatCidadao.coDimTempo.asc(), tbFatCidadao.coSeqFatCidadao.asc())
				.select(COLUNAS)
				.fetch();

		// The time key for "no date", used as the end of every open vigency.
		final Long semData = dimensaoTempoService.lookup(reportEtlContext, (Long) null);

		for (int i = 0; i < versoes.size(); i++) {
			final Tuple versao = versoes.get(i);
			final UpdateRecord updateRecord = new UpdateRecord(tbFatCidadao);
			boolean mudou = false;
			for (int nivel = 0; nivel < NIVEIS.size(); nivel++) {
				mudou |= set(updateRecord, versao, VALIDADES.get(nivel), fim(versoes, i, NIVEIS.get(nivel), false, semData));
				mudou |= set(updateRecord, versao, LINHAS.get(nivel), fim(versoes, i, NIVEIS.get(nivel), true, semData));
			}
			// An unchanged version already marked as calculated gets no update. Any other version
			// is written.
			if (!mudou && CALCULADO.equals(versao.get(tbFatCidadao.stProcessoLinhaTempo))) {
				continue;
			}
			updateRecord.set(tbFatCidadao.stProcessoLinhaTempo, CALCULADO);
			// Only a changed vigency sends the version back to family preparation; marking it as
			// calculated alone does not.
			if (mudou) {
				updateRecord.set(tbFatCidadao.stProcessoFamilia, FamiliaControleProcessamentoArvoreConstants.PREPARAR_REGISTROS);
			}
			updateRecord.addCondition(tbFatCidadao.coSeqFatCidadao.eq(versao.get(tbFatCidadao.coSeqFatCidadao)));
			// The update is only queued here; the caller's flush writes it.
			reportEtlContext.updateBatch(updateRecord);
		}
	}

	private static boolean set(UpdateRecord updateRecord, Tuple versao, NumberPath<Long> coluna, Long valor) {
		updateRecord.set(coluna, valor);
		// The column is set even when the value is equal, but only a real change returns true.
		return !Objects.equals(valor, versao.get(coluna));
	}

	/**
	 * Example: A at time 10 in unit U1, B at 20 in U1, C at 30 in U2. For the unit level, A and B
	 * end at 30 and C ends at semData. For the simple vigency, A ends at 20 and B at 30.
	 */
	private static Long fim(List<Tuple> versoes, int indice, Function<Tuple, Object> nivel, boolean linha, Long semData) {
		final Tuple versao = versoes.get(indice);
		// In the territory line, an inactive version ends at its own date, which gives an empty
		// vigency.
		if (linha && !ativo(versao)) {
			return versao.get(tbFatCidadao.coDimTempo);
		}
		for (Tuple seguinte : versoes.subList(indice + 1, versoes.size())) {
			// && binds tighter than ||. A later version ends this one if its level differs, or,
			// only in the territory line, if it is inactive.
			if (!Objects.equals(nivel.apply(seguinte), nivel.apply(versao)) || linha && !ativo(seguinte)) {
				return seguinte.get(tbFatCidadao.coDimTempo);
			}
		}
		return semData;
	}

	private static boolean ativo(Tuple versao) {
		return QueryDslSqlHelper.isTrue(versao.get(tbFatCidadao.stAtivoTerritorio));
	}
}
