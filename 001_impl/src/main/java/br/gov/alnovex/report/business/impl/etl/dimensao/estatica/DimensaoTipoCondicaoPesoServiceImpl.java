/*
 * Registers a Spring service for the static dimension backed by tbDimTipoCondicaoPeso. It hands
 * the base class that table, its sequence key, its nuIdentificador column and its description
 * column, and it defines no members of its own.
 */
package br.gov.alnovex.report.business.impl.etl.dimensao.estatica;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimTipoCondicaoPeso.tbDimTipoCondicaoPeso;

import br.gov.alnovex.report.business.api.etl.dimensao.estatica.DimensaoTipoCondicaoPeso;

import org.springframework.stereotype.Service;

@Service
public class DimensaoTipoCondicaoPesoServiceImpl extends AbstractDimensaoEstaticaService implements DimensaoTipoCondicaoPeso {

	public DimensaoTipoCondicaoPesoServiceImpl() {
		super(tbDimTipoCondicaoPeso, tbDimTipoCondicaoPeso.coSeqDimTipoCondicaoPeso, tbDimTipoCondicaoPeso.nuIdentificador, tbDimTipoCondicaoPeso.dsTipoCondicaoPeso);
	}
}
