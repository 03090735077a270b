/*
 * Spring service for the static dimension stored in tbDimTipoRendaFamiliar. The class's only code
 * hands the base constructor the table, its sequence key, its identifier column and its
 * description column.
 */
package br.gov.alnovex.report.business.impl.etl.dimensao.estatica;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimTipoRendaFamiliar.tbDimTipoRendaFamiliar;

import br.gov.alnovex.report.business.api.etl.dimensao.estatica.DimensaoTipoRendaFamiliarService;

import org.springframework.stereotype.Service;

@Service
public class DimensaoTipoRendaFamiliarServiceImpl extends AbstractDimensaoEstaticaService implements DimensaoTipoRendaFamiliarService {

	public DimensaoTipoRendaFamiliarServiceImpl() {
		super(tbDimTipoRendaFamiliar, tbDimTipoRendaFamiliar.coSeqDimTipoRendaFamiliar, tbDimTipoRendaFamiliar.nuIdentificador, tbDimTipoRendaFamiliar.dsTipoRendaFamiliar);
	}
}
