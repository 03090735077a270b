/*
 * Binds AbstractDimensaoEstaticaService to tbDimTipoDestinoLixo and exposes it as a Spring
 * service. The constructor supplies the table with its sequence key, identifier and description
 * columns, and the class adds nothing beyond them.
 */
package br.gov.alnovex.report.business.impl.etl.dimensao.estatica;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimTipoDestinoLixo.tbDimTipoDestinoLixo;

import br.gov.alnovex.report.business.api.etl.dimensao.estatica.DimensaoTipoDestinoLixoService;

import org.springframework.stereotype.Service;

@Service
public class DimensaoTipoDestinoLixoServiceImpl extends AbstractDimensaoEstaticaService implements DimensaoTipoDestinoLixoService {

	public DimensaoTipoDestinoLixoServiceImpl() {
		super(tbDimTipoDestinoLixo, tbDimTipoDestinoLixo.coSeqDimTipoDestinoLixo, tbDimTipoDestinoLixo.nuIdentificador, tbDimTipoDestinoLixo.dsTipoDestinoLixo);
	}
}
