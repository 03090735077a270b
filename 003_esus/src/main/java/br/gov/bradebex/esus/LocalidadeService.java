/*
 * Looks up a localidade's IBGE code by its id through the SQL query context.
 */
package br.gov.bradebex.esus;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbLocalidade.tbLocalidade;

import br.gov.bradebex.esus.sql.query.SQLContext;

import javax.inject.Inject;

import org.springframework.stereotype.Service;

@Service
public class LocalidadeService {

	@Inject
	private SQLContext sqlContext;

	/**
	 * Código IBGE do município; nulo sem município.
	 */
	public String getCodigoIbgeByLocalidadeId(Long localidadeId) {
		// A null id returns null without running a query, and an id with no row also gives null
		// from fetchFirst.
		return localidadeId == null ? null : sqlContext.newQuery().select(tbLocalidade.coIbge).from(tbLocalidade)
				.where(tbLocalidade.coLocalidade.eq(localidadeId)).fetchFirst();
	}
}
