/*
 * Binds AbstractDimensaoEstaticaService to tbDimTipoSaidaCadastro as a Spring service. The
 * constructor passes the table together with its sequence key, nuIdentificador and description
 * columns, and nothing else is declared.
 */
package br.gov.alnovex.report.business.impl.etl.dimensao.estatica;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimTipoSaidaCadastro.tbDimTipoSaidaCadastro;

import br.gov.alnovex.report.business.api.etl.dimensao.estatica.DimensaoTipoSaidaCadastroService;

import org.springframework.stereotype.Service;

@Service
public class DimensaoTipoSaidaCadastroServiceImpl extends AbstractDimensaoEstaticaService implements DimensaoTipoSaidaCadastroService {

	public DimensaoTipoSaidaCadastroServiceImpl() {
		super(tbDimTipoSaidaCadastro, tbDimTipoSaidaCadastro.coSeqDimTipoSaidaCadastro, tbDimTipoSaidaCadastro.nuIdentificador, tbDimTipoSaidaCadastro.dsTipoSaidaCadastro);
	}
}
