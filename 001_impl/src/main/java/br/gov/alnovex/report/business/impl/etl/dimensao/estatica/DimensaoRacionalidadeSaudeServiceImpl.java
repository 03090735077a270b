/*
 * Points the common static-dimension lookup and paging at tbDimRacionalidadeSaude, resolving
 * nuIdentificador codes to coSeqDimRacionalidadeSaude.
 */
package br.gov.alnovex.report.business.impl.etl.dimensao.estatica;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimRacionalidadeSaude.tbDimRacionalidadeSaude;

import br.gov.alnovex.report.business.api.etl.dimensao.estatica.DimensaoRacionalidadeSaudeService;

import org.springframework.stereotype.Service;

@Service
public class DimensaoRacionalidadeSaudeServiceImpl extends AbstractDimensaoEstaticaService implements DimensaoRacionalidadeSaudeService {

	/**
	 * dsRacionalidadeSaude becomes the description in search pages.
	 */
	public DimensaoRacionalidadeSaudeServiceImpl() {
		super(tbDimRacionalidadeSaude, tbDimRacionalidadeSaude.coSeqDimRacionalidadeSaude, tbDimRacionalidadeSaude.nuIdentificador, tbDimRacionalidadeSaude.dsRacionalidadeSaude);
	}
}
