/*
 * Exposes the static dimension held in tbDimTipoMaterialParede as a Spring service. Its
 * constructor passes the table together with its sequence key, nuIdentificador and description
 * columns to the base class, and nothing else is defined.
 */
package br.gov.alnovex.report.business.impl.etl.dimensao.estatica;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimTipoMaterialParede.tbDimTipoMaterialParede;

import br.gov.alnovex.report.business.api.etl.dimensao.estatica.DimensaoTipoMaterialParedeService;

import org.springframework.stereotype.Service;

@Service
public class DimensaoTipoMaterialParedeServiceImpl extends AbstractDimensaoEstaticaService implements DimensaoTipoMaterialParedeService {

	public DimensaoTipoMaterialParedeServiceImpl() {
		super(tbDimTipoMaterialParede, tbDimTipoMaterialParede.coSeqDimTipoMaterialParede, tbDimTipoMaterialParede.nuIdentificador, tbDimTipoMaterialParede.dsTipoMaterialParede);
	}
}
