/*
 * Spring service binding AbstractDimensaoEstaticaService to tbDimTipoLogradouro. The constructor
 * supplies the table, sequence key column, identifier column and description column, and the class
 * declares no other members.
 */
package br.gov.alnovex.report.business.impl.etl.dimensao.estatica;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimTipoLogradouro.tbDimTipoLogradouro;

import br.gov.alnovex.report.business.api.etl.dimensao.estatica.DimensaoTipoLogradouroService;

import org.springframework.stereotype.Service;

@Service
public class DimensaoTipoLogradouroServiceImpl extends AbstractDimensaoEstaticaService implements DimensaoTipoLogradouroService {

	public DimensaoTipoLogradouroServiceImpl() {
		super(tbDimTipoLogradouro, tbDimTipoLogradouro.coSeqDimTipoLogradouro, tbDimTipoLogradouro.nuIdentificador, tbDimTipoLogradouro.dsTipoLogradouro);
	}
}
