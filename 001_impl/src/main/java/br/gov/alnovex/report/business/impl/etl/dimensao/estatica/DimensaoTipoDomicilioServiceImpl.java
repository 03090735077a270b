/*
 * Exposes a Spring service for the tbDimTipoDomicilio static dimension. The constructor gives the
 * inherited base the table, sequence key, nuIdentificador and description columns, and the class
 * declares no other member.
 */
package br.gov.alnovex.report.business.impl.etl.dimensao.estatica;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimTipoDomicilio.tbDimTipoDomicilio;

import br.gov.alnovex.report.business.api.etl.dimensao.estatica.DimensaoTipoDomicilioService;

import org.springframework.stereotype.Service;

@Service
public class DimensaoTipoDomicilioServiceImpl extends AbstractDimensaoEstaticaService implements DimensaoTipoDomicilioService {

	public DimensaoTipoDomicilioServiceImpl() {
		super(tbDimTipoDomicilio, tbDimTipoDomicilio.coSeqDimTipoDomicilio, tbDimTipoDomicilio.nuIdentificador, tbDimTipoDomicilio.dsTipoDomicilio);
	}
}
