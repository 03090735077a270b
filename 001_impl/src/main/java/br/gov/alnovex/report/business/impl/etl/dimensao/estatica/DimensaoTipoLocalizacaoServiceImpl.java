/*
 * Registers the tbDimTipoLocalizacao static dimension as a Spring service. The class's only code
 * passes the table with its sequence key, nuIdentificador and description columns to
 * AbstractDimensaoEstaticaService.
 */
package br.gov.alnovex.report.business.impl.etl.dimensao.estatica;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimTipoLocalizacao.tbDimTipoLocalizacao;

import br.gov.alnovex.report.business.api.etl.dimensao.estatica.DimensaoTipoLocalizacaoService;

import org.springframework.stereotype.Service;

@Service
public class DimensaoTipoLocalizacaoServiceImpl extends AbstractDimensaoEstaticaService implements DimensaoTipoLocalizacaoService {

	public DimensaoTipoLocalizacaoServiceImpl() {
		super(tbDimTipoLocalizacao, tbDimTipoLocalizacao.coSeqDimTipoLocalizacao, tbDimTipoLocalizacao.nuIdentificador, tbDimTipoLocalizacao.dsTipoLocalizacao);
	}
}
