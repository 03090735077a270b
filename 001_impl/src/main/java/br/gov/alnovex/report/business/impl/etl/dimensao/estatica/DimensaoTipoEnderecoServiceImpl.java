/*
 * Static-dimension Spring service over tbDimTipoEndereco. The constructor passes the table with
 * its sequence key, identifier and description columns to the base class, and the class contains
 * nothing else.
 */
package br.gov.alnovex.report.business.impl.etl.dimensao.estatica;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimTipoEndereco.tbDimTipoEndereco;

import br.gov.alnovex.report.business.api.etl.dimensao.estatica.DimensaoTipoEnderecoService;

import org.springframework.stereotype.Service;

@Service
public class DimensaoTipoEnderecoServiceImpl extends AbstractDimensaoEstaticaService implements DimensaoTipoEnderecoService {

	public DimensaoTipoEnderecoServiceImpl() {
		super(tbDimTipoEndereco, tbDimTipoEndereco.coSeqDimTipoEndereco, tbDimTipoEndereco.nuIdentificador, tbDimTipoEndereco.dsTipoEndereco);
	}
}
