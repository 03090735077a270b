/*
 * Binds the static dimension base to tbDimTipoFicha as a Spring service. The table, its sequence
 * key, identifier and description columns go to the base constructor, and nothing else is declared
 * here.
 */
package br.gov.alnovex.report.business.impl.etl.dimensao.estatica;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimTipoFicha.tbDimTipoFicha;

import br.gov.alnovex.report.business.api.etl.dimensao.estatica.DimensaoTipoFichaService;

import org.springframework.stereotype.Service;

@Service
public class DimensaoTipoFichaServiceImpl extends AbstractDimensaoEstaticaService implements DimensaoTipoFichaService {

	public DimensaoTipoFichaServiceImpl() {
		super(tbDimTipoFicha, tbDimTipoFicha.coSeqDimTipoFicha, tbDimTipoFicha.nuIdentificador, tbDimTipoFicha.dsTipoFicha);
	}
}
