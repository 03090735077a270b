/*
 * Binds the static dimension base to tbDimTipoOrigemEnergiaEletrica and registers it as a Spring
 * service. The constructor passes the table plus its sequence key, identifier and description
 * columns, and the class has no other members.
 */
package br.gov.alnovex.report.business.impl.etl.dimensao.estatica;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimTipoOrigemEnergiaEletrica.tbDimTipoOrigemEnergiaEletrica;

import br.gov.alnovex.report.business.api.etl.dimensao.estatica.DimensaoTipoOrigemEnergiaEletricaService;

import org.springframework.stereotype.Service;

@Service
public class DimensaoTipoOrigemEnergiaEletricaServiceImpl extends AbstractDimensaoEstaticaService implements DimensaoTipoOrigemEnergiaEletricaService {

	public DimensaoTipoOrigemEnergiaEletricaServiceImpl() {
		super(tbDimTipoOrigemEnergiaEletrica, tbDimTipoOrigemEnergiaEletrica.coSeqDimTipoOrigemEnergiaEletrica, tbDimTipoOrigemEnergiaEletrica.nuIdentificador, tbDimTipoOrigemEnergiaEletrica.dsTipoOrigemEnergiaEletrica);
	}
}
