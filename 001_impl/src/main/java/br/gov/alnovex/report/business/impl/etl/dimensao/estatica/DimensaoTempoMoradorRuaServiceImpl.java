/*
 * Applies the common static-dimension lookup and paging to tbDimTempoMoradorRua, matching
 * nuIdentificador and returning coSeqDimTempoMoradorRua.
 */
package br.gov.alnovex.report.business.impl.etl.dimensao.estatica;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimTempoMoradorRua.tbDimTempoMoradorRua;

import br.gov.alnovex.report.business.api.etl.dimensao.estatica.DimensaoTempoMoradorRuaService;

import org.springframework.stereotype.Service;

@Service
public class DimensaoTempoMoradorRuaServiceImpl extends AbstractDimensaoEstaticaService implements DimensaoTempoMoradorRuaService {

	/**
	 * dsTempoMoradorRua is the description column shown in searches.
	 */
	public DimensaoTempoMoradorRuaServiceImpl() {
		super(tbDimTempoMoradorRua, tbDimTempoMoradorRua.coSeqDimTempoMoradorRua, tbDimTempoMoradorRua.nuIdentificador, tbDimTempoMoradorRua.dsTempoMoradorRua);
	}
}
