/*
 * Spring service binding tbDimTipoParentesco to AbstractDimensaoEstaticaService. The class's only
 * code passes the table, sequence key, nuIdentificador and description column to the base
 * constructor.
 */
package br.gov.alnovex.report.business.impl.etl.dimensao.estatica;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimTipoParentesco.tbDimTipoParentesco;

import br.gov.alnovex.report.business.api.etl.dimensao.estatica.DimensaoTipoParentesco;

import org.springframework.stereotype.Service;

@Service
public class DimensaoTipoParentescoServiceImpl extends AbstractDimensaoEstaticaService implements DimensaoTipoParentesco {

	public DimensaoTipoParentescoServiceImpl() {
		super(tbDimTipoParentesco, tbDimTipoParentesco.coSeqDimTipoParentesco, tbDimTipoParentesco.nuIdentificador, tbDimTipoParentesco.dsTipoParentesco);
	}
}
