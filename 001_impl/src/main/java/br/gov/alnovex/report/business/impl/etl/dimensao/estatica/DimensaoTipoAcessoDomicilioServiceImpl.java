/*
 * Points the common lookup and paging at tbDimTipoAcessoDomicilio, so a nuIdentificador code
 * resolves to coSeqDimTipoAcessoDomicilio.
 */
package br.gov.alnovex.report.business.impl.etl.dimensao.estatica;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimTipoAcessoDomicilio.tbDimTipoAcessoDomicilio;

import br.gov.alnovex.report.business.api.etl.dimensao.estatica.DimensaoTipoAcessoDomicilioService;

import org.springframework.stereotype.Service;

@Service
public class DimensaoTipoAcessoDomicilioServiceImpl extends AbstractDimensaoEstaticaService implements DimensaoTipoAcessoDomicilioService {

	/**
	 * dsTipoAcessoDomicilio is passed as the description for search results.
	 */
	public DimensaoTipoAcessoDomicilioServiceImpl() {
		super(tbDimTipoAcessoDomicilio, tbDimTipoAcessoDomicilio.coSeqDimTipoAcessoDomicilio, tbDimTipoAcessoDomicilio.nuIdentificador, tbDimTipoAcessoDomicilio.dsTipoAcessoDomicilio);
	}
}
