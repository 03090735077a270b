/*
 * Implements the CNS history lookup with one self-joined query on the professional CNS history
 * table.
 */
package br.gov.bradebex.esus;

import br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbProfHistoricoCns;
import br.gov.bradebex.esus.sql.query.SQLContext;

import java.util.List;

import javax.inject.Inject;

import org.springframework.stereotype.Service;

@Service
public class ProfissionalServiceImpl implements ProfissionalService {

	@Inject
	private SQLContext sqlContext;

	@Override
	public List<String> getHistoricoCnsProfissionalByCns(String cns) {
		// Two aliases of one table are needed: the first finds the rows holding the given cns, and
		// the second lists every cns of those professionals. For example, a professional with A
		// and B gives [A, B] for A or for B.
		QTbProfHistoricoCns informado = new QTbProfHistoricoCns("informado");
		QTbProfHistoricoCns historico = new QTbProfHistoricoCns("historico");
		return sqlContext.newQuery()
				.from(informado)
				.join(historico).on(historico.coProf.eq(informado.coProf))
				.where(informado.nuCns.eq(cns))
				.select(historico.nuCns).distinct()
				.orderBy(historico.nuCns.asc())
				.fetch();
	}
}
