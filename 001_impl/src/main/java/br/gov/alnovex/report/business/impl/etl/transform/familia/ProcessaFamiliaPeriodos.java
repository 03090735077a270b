package br.gov.alnovex.report.business.impl.etl.transform.familia;

import static br.gov.alnovex.report.business.impl.etl.transform.familia.ProcessaFichaCadastroDomiciliarFamilias.CO_DIM_TEMPO;
import static br.gov.alnovex.report.business.impl.etl.transform.familia.ProcessaFichaCadastroDomiciliarFamilias.CO_DIM_TEMPO_VALDD_EQUIPE;
import static br.gov.alnovex.report.business.impl.etl.transform.familia.ProcessaFichaCadastroDomiciliarFamilias.CO_SEQ_FAT_CIDADAO;
import static br.gov.alnovex.report.business.impl.etl.transform.familia.ProcessaFichaCadastroDomiciliarFamilias.ST_MUDOU;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatCadDomFamilia.tbFatCadDomFamilia;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatCadDomiciliar.tbFatCadDomiciliar;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatFamilia.tbFatFamilia;
import static br.gov.bradebex.esus.sql.query.QueryDslSqlHelper.isTrue;

import br.gov.alnovex.report.business.api.etl.context.ReportEtlContext;
import br.gov.bradebex.esus.sql.q4.util.Record;

import com.querydsl.core.Tuple;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * Períodos de família de uma versão do cadastro domiciliar: para cada família (não recusada, que
 * não se mudou), o tempo em que a versão vale e o responsável está na mesma unidade e equipe.
 */
@Component
public class ProcessaFamiliaPeriodos {

	/**
	 * As tuplas de uma família trazem, uma por versão, o consolidado do FCI do responsável. Uma
	 * versão de mudança de território termina o período em curso; as demais o abrem ou o estendem.
	 * Os períodos vazios ficam de fora; quem grava os registros é o último passo do cálculo.
	 */
	public List<Record> processaFichaCadastroDomiciliar(ReportEtlContext reportEtlContext, List<Tuple> tuples) {
		// LinkedHashMap keeps families in first-seen order, so the output follows the input order.
		final Map<Long, List<Tuple>> porFamilia = new LinkedHashMap<>();
		for (Tuple tuple : tuples) {
			final Long familia = tuple.get(tbFatCadDomFamilia.coSeqFatCadDomFamilia);
			// Tuples without a family or a responsible cidadão, and tuples marked as refused or
			// moved, are dropped before grouping.
			if (familia != null && tuple.get(CO_SEQ_FAT_CIDADAO) != null
					&& !isTrue(tuple.get(tbFatCadDomFamilia.stRecusaCadastro)) && !isTrue(tuple.get(tbFatCadDomFamilia.stMudou))) {
				porFamilia.computeIfAbsent(familia, chave -> new ArrayList<>()).add(tuple);
			}
		}

		final List<Record> familias = new ArrayList<>();
		for (List<Tuple> versoes : porFamilia.values()) {
			// CO_DIM_TEMPO must be non-null here, because the natural-order comparator throws on
			// null.
			versoes.sort(Comparator.comparing((Tuple versao) -> versao.get(CO_DIM_TEMPO)));
			Record periodo = null;
			for (Tuple versao : versoes) {
				final Long tempo = versao.get(CO_DIM_TEMPO);
				// A move version only cuts the open period back to its own date, never before the
				// period's start, and it never opens a period.
				if (isTrue(versao.get(ST_MUDOU))) {
					if (periodo != null && fim(periodo) > tempo) {
						periodo.set(tbFatFamilia.coDimTempoValidade, Math.max(tempo, inicio(periodo)));
					}
					continue;
				}
				// The period starts once both the domicile version and the responsible's version
				// apply. It ends at the earlier of the family validity and the team validity.
				// Unboxing throws if any of these values is null.
				final long inicio = Math.max(versao.get(tbFatCadDomiciliar.coDimTempo), tempo);
				final long fim = Math.min(versao.get(tbFatCadDomFamilia.coDimTempoValidade), versao.get(CO_DIM_TEMPO_VALDD_EQUIPE));
				// Overlapping or touching periods merge. For example, an open [10,30] followed by
				// [30,50] becomes [10,50], while a following [40,50] would only widen it. A
				// following [35,50] opens a new period.
				if (periodo != null && inicio <= fim(periodo)) {
					periodo.set(tbFatFamilia.coDimTempoValidade, Math.max(fim, fim(periodo)));
				} else {
					periodo = new Record(tbFatFamilia)
							.set(tbFatFamilia.coFatCadDomiciliar, versao.get(tbFatCadDomiciliar.coSeqFatCadDomiciliar))
							.set(tbFatFamilia.coFatCadDomFamilia, versao.get(tbFatCadDomFamilia.coSeqFatCadDomFamilia))
							.set(tbFatFamilia.coFatCidadao, versao.get(CO_SEQ_FAT_CIDADAO))
							.set(tbFatFamilia.nuUuidFichaOrigem, versao.get(tbFatCadDomiciliar.nuUuidFichaOrigem))
							.set(tbFatFamilia.coDimMunicipio, versao.get(tbFatCadDomiciliar.coDimMunicipio))
							.set(tbFatFamilia.coDimUnidadeSaude, versao.get(tbFatCadDomiciliar.coDimUnidadeSaude))
							.set(tbFatFamilia.coDimEquipe, versao.get(tbFatCadDomiciliar.coDimEquipe))
							.set(tbFatFamilia.coDimTempo, inicio)
							.set(tbFatFamilia.coDimTempoValidade, fim);
					familias.add(periodo);
				}
			}
		}
		// Drops empty periods, including those a move cut back to their own start.
		familias.removeIf(periodo -> inicio(periodo) >= fim(periodo));
		return familias;
	}

	static long inicio(Record periodo) {
		return periodo.get(tbFatFamilia.coDimTempo);
	}

	static long fim(Record periodo) {
		return periodo.get(tbFatFamilia.coDimTempoValidade);
	}
}
