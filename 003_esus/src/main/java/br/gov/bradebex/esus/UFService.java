/*
 * Looks up a UF's DNE code by its id through the SQL query context.
 */
package br.gov.bradebex.esus;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbUf.tbUf;

import br.gov.bradebex.esus.sql.query.SQLContext;

import javax.inject.Inject;

import org.springframework.stereotype.Service;

@Service
public class UFService {

	@Inject
	private SQLContext sqlContext;

	/**
	 * Código DNE da UF; nulo sem UF.
	 */
	public String getDne(Long ufId) {
		// A null id returns null without a query, and an unknown id gives null too.
		return ufId == null ? null : sqlContext.newQuery().select(tbUf.nuDne).from(tbUf).where(tbUf.coUf.eq(ufId)).fetchFirst();
	}
}
