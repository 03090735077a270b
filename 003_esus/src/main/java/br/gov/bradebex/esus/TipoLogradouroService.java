/*
 * Looks up the DNE code of a street type by its id through the SQL query context.
 */
package br.gov.bradebex.esus;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbTipoLogradouro.tbTipoLogradouro;

import br.gov.bradebex.esus.sql.query.SQLContext;

import javax.inject.Inject;

import org.springframework.stereotype.Service;

@Service
public class TipoLogradouroService {

	@Inject
	private SQLContext sqlContext;

	/**
	 * Código DNE do tipo de logradouro; nulo sem tipo.
	 */
	public String getDneById(Long tipoLogradouroId) {
		// A null id returns null without querying, and an unknown id also gives null from
		// fetchFirst.
		return tipoLogradouroId == null ? null : sqlContext.newQuery().select(tbTipoLogradouro.nuDne).from(tbTipoLogradouro)
				.where(tbTipoLogradouro.coTipoLogradouro.eq(tipoLogradouroId)).fetchFirst();
	}
}
