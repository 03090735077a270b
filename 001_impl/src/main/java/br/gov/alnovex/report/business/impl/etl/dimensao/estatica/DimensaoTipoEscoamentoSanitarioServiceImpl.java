/*
 * Registers a Spring service for the static dimension stored in tbDimTipoEscoamentoSanitario. The
 * constructor gives AbstractDimensaoEstaticaService the table plus its sequence key,
 * nuIdentificador and description columns, and the class has no further members.
 */
package br.gov.alnovex.report.business.impl.etl.dimensao.estatica;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimTipoEscoamentoSanitario.tbDimTipoEscoamentoSanitario;

import br.gov.alnovex.report.business.api.etl.dimensao.estatica.DimensaoTipoEscoamentoSanitarioService;

import org.springframework.stereotype.Service;

@Service
public class DimensaoTipoEscoamentoSanitarioServiceImpl extends AbstractDimensaoEstaticaService implements DimensaoTipoEscoamentoSanitarioService {

	public DimensaoTipoEscoamentoSanitarioServiceImpl() {
		super(tbDimTipoEscoamentoSanitario, tbDimTipoEscoamentoSanitario.coSeqDimTipoEscoamentoSanitario, tbDimTipoEscoamentoSanitario.nuIdentificador, tbDimTipoEscoamentoSanitario.dsTipoEscoamentoSanitario);
	}
}
