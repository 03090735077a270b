/*
 * Spring service for the tbDimTipoEscolaridade static dimension. Apart from calling the base
 * constructor with the table, sequence key, identifier column and description column, the class
 * declares no other behaviour.
 */
package br.gov.alnovex.report.business.impl.etl.dimensao.estatica;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimTipoEscolaridade.tbDimTipoEscolaridade;

import br.gov.alnovex.report.business.api.etl.dimensao.estatica.DimensaoTipoEscolaridade;

import org.springframework.stereotype.Service;

@Service
public class DimensaoTipoEscolaridadeServiceImpl extends AbstractDimensaoEstaticaService implements DimensaoTipoEscolaridade {

	public DimensaoTipoEscolaridadeServiceImpl() {
		super(tbDimTipoEscolaridade, tbDimTipoEscolaridade.coSeqDimTipoEscolaridade, tbDimTipoEscolaridade.nuIdentificador, tbDimTipoEscolaridade.dsTipoEscolaridade);
	}
}
