/*
 * A plain Lombok holder that carries one problem or condition of a dental attendance, the ficha
 * header fields, the citizen identifiers and the main and shared-attendance allocations. It has no
 * logic, so every rule for these values lives in the code that fills and reads it.
 */
package br.gov.alnovex.report.business.impl.etl.fato.atendimentoodonto.model;

import br.gov.alnovex.report.business.impl.etl.extract.helper.ExtractLotacaoHeaderFicha.LotacaoFicha;
import br.gov.alnovex.report.business.impl.etl.fato.common.ProblemaCondicaoDto;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * Um problema/condição de um atendimento odontológico, com o cabeçalho da ficha.
 */
@Getter
@Setter
public class FatoAtendimentoOdontoProblemasDto {

	private Long coFatAtdOdnt;

	private String uuidFicha;

	private String uuidDadoTransp;

	private Integer atendimento;

	private Long tipoFicha;

	private Long tipoOrigemDadoTransp;

	private Integer cdsTipoOrigem;

	private Date data;

	private String codigoIbgeMunicipio;

	private String cnsCidadao;

	private String cpfCidadao;

	private LotacaoFicha lotacaoPrincipal;

	private LotacaoFicha lotacaoAtendimentoCompartilhado;

	private ProblemaCondicaoDto problemaCondicao;
}
