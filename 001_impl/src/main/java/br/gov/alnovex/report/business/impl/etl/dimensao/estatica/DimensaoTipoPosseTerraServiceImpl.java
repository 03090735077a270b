/*
 * Registers the tbDimTipoPosseTerra static dimension as a Spring service. Its constructor supplies
 * the table with its sequence key, nuIdentificador and description columns to the base class, and
 * there are no other members.
 */
package br.gov.alnovex.report.business.impl.etl.dimensao.estatica;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimTipoPosseTerra.tbDimTipoPosseTerra;

import br.gov.alnovex.report.business.api.etl.dimensao.estatica.DimensaoTipoPosseTerraService;

import org.springframework.stereotype.Service;

@Service
public class DimensaoTipoPosseTerraServiceImpl extends AbstractDimensaoEstaticaService implements DimensaoTipoPosseTerraService {

	public DimensaoTipoPosseTerraServiceImpl() {
		super(tbDimTipoPosseTerra, tbDimTipoPosseTerra.coSeqDimTipoPosseTerra, tbDimTipoPosseTerra.nuIdentificador, tbDimTipoPosseTerra.dsTipoPosseTerra);
	}
}
