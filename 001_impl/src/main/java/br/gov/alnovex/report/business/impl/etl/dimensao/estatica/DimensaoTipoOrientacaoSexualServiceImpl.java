/*
 * Spring service for the tbDimTipoOrientacaoSexual static dimension. The class's only code gives
 * the base constructor the table, its coSeq sequence key, its identifier column and its
 * description column.
 */
package br.gov.alnovex.report.business.impl.etl.dimensao.estatica;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimTipoOrientacaoSexual.tbDimTipoOrientacaoSexual;

import br.gov.alnovex.report.business.api.etl.dimensao.estatica.DimensaoTipoOrientacaoSexual;

import org.springframework.stereotype.Service;

@Service
public class DimensaoTipoOrientacaoSexualServiceImpl extends AbstractDimensaoEstaticaService implements DimensaoTipoOrientacaoSexual {

	public DimensaoTipoOrientacaoSexualServiceImpl() {
		super(tbDimTipoOrientacaoSexual, tbDimTipoOrientacaoSexual.coSeqDimTipoOrientacaoSexual, tbDimTipoOrientacaoSexual.nuIdentificador, tbDimTipoOrientacaoSexual.dsTipoOrientacaoSexual);
	}
}
