/*
 * Spring service for the tbDimTipoSanguineo static dimension. Apart from passing the table,
 * sequence key, identifier and description columns to the base constructor, the class defines no
 * behaviour.
 */
package br.gov.alnovex.report.business.impl.etl.dimensao.estatica;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimTipoSanguineo.tbDimTipoSanguineo;

import br.gov.alnovex.report.business.api.etl.dimensao.estatica.DimensaoTipoSanguineo;

import org.springframework.stereotype.Service;

@Service
public class DimensaoTipoSanguineoServiceImpl extends AbstractDimensaoEstaticaService implements DimensaoTipoSanguineo {

	public DimensaoTipoSanguineoServiceImpl() {
		super(tbDimTipoSanguineo, tbDimTipoSanguineo.coSeqDimTipoSanguineo, tbDimTipoSanguineo.nuIdentificador, tbDimTipoSanguineo.dsTipoSanguineo);
	}
}
